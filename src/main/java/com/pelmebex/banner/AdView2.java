package com.pelmebex.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.banner.configs.ScreenConfig;
import com.pelmebex.banner.entity.AdInfo;
import com.pelmebex.banner.tools.ImageLoader;

/**
 * Shows one ad of a banner: its image and text. A click reports the ad and opens its
 * landing page in WebViewActivity.
 */
public final class AdView2 extends LinearLayout {

    private ImageView image;
    private TextView text;

    private AdView2(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.BLACK);
        image = new ImageView(context);
        addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static AdView2 create(Context context) {
        if (context == null) {
            return null;
        }
        return new AdView2(context);
    }

    public void bind(final AdBanner banner, final AdInfo ad) {
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenConfig.width * 50 / 320));
        text.setText(ad.getText());
        ImageLoader.getInstance().loadDrawable(getContext(), ad.getImageUrl(),
                new ImageLoader.DrawableCallback() {
                    public void onLoaded(Drawable drawable) {
                        image.setImageDrawable(drawable);
                    }
                });
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                banner.reportClick(ad.getType(), ad, ad.getClickUrl());
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", ad.getClickUrl());
                getContext().startActivity(intent);
            }
        });
    }

    public void release() {
        setOnClickListener(null);
        image.setImageDrawable(null);
    }
}
