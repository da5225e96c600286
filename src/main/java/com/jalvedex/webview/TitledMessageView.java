/*
 * Builds a transparent vertical layout with a title strip on "message_title_bg" above a body row
 * on "message_body_bg". The body holds the same image, text and "right_down" accessory trio as
 * ImageTextRow but uses black text and no vertical margins. Both strips have a minimum width of
 * 200 after ViewUtils.rp, so short messages still line up under the title.
 * MessagePopup.showTitleMessage fills in the title, image URL and text and toggles the accessory.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TitledMessageView<IV extends ImageView> extends LinearLayout {

  private TextView titleView;
  private TextView textView;
  private IV imageView;
  private ImageView accessoryView;

  public TitledMessageView(Context context, IV imgView) {
    super(context);
    imageView = imgView;
    this.setBackgroundColor(Color.TRANSPARENT);
    this.setOrientation(VERTICAL);

    titleView = new TextView(context);
    titleView.setBackgroundDrawable(ResourceUtils.drawable("message_title_bg"));
    titleView.setTextColor(0xFF000000);
    // The title stays on one line and long titles are cut in the middle with an ellipsis, so both
    // ends remain readable.
    titleView.setTextSize(12f);
    titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    titleView.setSingleLine(true);
    titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    // The larger top padding leaves room for the title background's upper part, with only a small
    // gap before the body.
    titleView.setPadding(0, ViewUtils.rp(20), 0, ViewUtils.rp(3));
    titleView.setMinimumWidth(ViewUtils.rp(200));
    // The title fills the layout width while the body below only wraps its content and is centred
    // under it.
    addView(titleView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

    LinearLayout msgLayout = new LinearLayout(context);
    msgLayout.setBackgroundDrawable(ResourceUtils.drawable("message_body_bg"));
    // Keeps the horizontal padding that setBackgroundDrawable took from the body background and
    // overrides only the top (0) and bottom (18).
    msgLayout.setPadding(msgLayout.getPaddingLeft(), ViewUtils.rp(0), msgLayout.getPaddingRight(), ViewUtils.rp(18));
    msgLayout.setMinimumWidth(ViewUtils.rp(200));
    LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    bodyParams.gravity = Gravity.CENTER;
    addView(msgLayout, bodyParams);

    imageView.setScaleType(ScaleType.FIT_CENTER);
    // The image view is the caller's instance, so its scale type is overwritten to FIT_CENTER and
    // it is given a 24-by-24 slot.
    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewUtils.rp(context, 24), ViewUtils.rp(context, 24));
    imageParams.gravity = Gravity.CENTER_VERTICAL;
    imageParams.leftMargin = ViewUtils.rp(5);
    imageParams.rightMargin = ViewUtils.rp(5);
    msgLayout.addView(imageView, imageParams);
    textView = new TextView(context);
    textView.setTextColor(0xFF000000);
    textView.setTypeface(Typeface.DEFAULT_BOLD);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    textParams.gravity = Gravity.CENTER_VERTICAL;
    textParams.rightMargin = ViewUtils.rp(5);
    msgLayout.addView(textView, textParams);
    accessoryView = new ImageView(context);
    accessoryView.setImageDrawable(ResourceUtils.drawable("right_down"));
    LinearLayout.LayoutParams accessoryParams = new LinearLayout.LayoutParams(ViewUtils.rp(context, 11), ViewUtils.rp(context, 20));
    accessoryParams.gravity = Gravity.CENTER_VERTICAL;
    accessoryParams.leftMargin = ViewUtils.rp(5);
    accessoryParams.rightMargin = ViewUtils.rp(5);
    msgLayout.addView(accessoryView, accessoryParams);
  }

  public final ImageView getAccessoryView() {
    return accessoryView;
  }

  public final IV getImageView() {
    return imageView;
  }

  public final TextView getTextView() {
    return textView;
  }

  public final TextView getTitleView() {
    return titleView;
  }
}
