/*
 * Builds a list row in code, with a 60 by 60 network image on the left. Beside it sits a vertical
 * stack of a bold black title at size 18 over a subtitle. The three child views are public fields
 * so an adapter can fill them for each row.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ListRowView extends LinearLayout {
    public NetworkImageView icon;
    public TextView titleView;
    public TextView subtitleView;

    public ListRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setMinimumHeight(60);
        icon = new NetworkImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60, 60);
        icon.setLayoutParams(params);
        addView(icon);
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        textLayout.setPadding(3, 0, 0, 0);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        textLayout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subtitleView = new TextView(context);
        textLayout.addView(subtitleView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // Weight 1 lets the text column take all the width left after the fixed-size icon.
        addView(textLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
    }
}
