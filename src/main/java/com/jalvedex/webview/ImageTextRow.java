/*
 * Lays out a horizontal row on the "toast_bg" background: a caller-supplied image in a 24-by-24
 * slot, bold white text, and a "right_down" accessory image in an 11-by-20 slot, each vertically
 * centred. Sizes and margins pass through ViewUtils.rp. The type parameter lets callers get their
 * own image view back with its full type, as MessagePopup does to call setImageUrl on a
 * NetworkImageView. The accessory is visible by default; MessagePopup shows or hides it depending
 * on whether a URL was given.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ImageTextRow<IV extends ImageView> extends LinearLayout {

  private TextView textView;
  private IV imageView;
  private ImageView accessoryView;

  /**
   * The image view is adopted rather than created, so the caller's instance becomes the row's
   * first child and gets its scale type overwritten to FIT_CENTER.
   */
  @SuppressWarnings({ "deprecation" })
  public ImageTextRow(Context context, IV imgView) {
    super(context);
    imageView = imgView;
    this.setBackgroundDrawable(ResourceUtils.drawable("toast_bg"));
    this.setOrientation(HORIZONTAL);
    imageView.setScaleType(ScaleType.FIT_CENTER);
    LinearLayout.LayoutParams laph = new LinearLayout.LayoutParams(ViewUtils.rp(context, 24), ViewUtils.rp(context, 24));
    laph.gravity = Gravity.CENTER_VERTICAL;
    laph.topMargin = ViewUtils.rp(5);
    laph.bottomMargin = ViewUtils.rp(5);
    laph.leftMargin = ViewUtils.rp(5);
    laph.rightMargin = ViewUtils.rp(5);
    addView(imageView, laph);
    textView = new TextView(context);
    textView.setTextColor(0xFFFFFFFF);
    textView.setTypeface(Typeface.DEFAULT_BOLD);
    // The text has no left margin because the image's right margin already separates them.
    LinearLayout.LayoutParams vlaph = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    vlaph.gravity = Gravity.CENTER_VERTICAL;
    vlaph.topMargin = ViewUtils.rp(5);
    vlaph.bottomMargin = ViewUtils.rp(5);
    vlaph.rightMargin = ViewUtils.rp(5);
    addView(textView, vlaph);
    accessoryView = new ImageView(context);
    accessoryView.setImageDrawable(ResourceUtils.drawable("right_down"));
    LinearLayout.LayoutParams alaph = new LinearLayout.LayoutParams(ViewUtils.rp(context, 11), ViewUtils.rp(context, 20));
    alaph.gravity = Gravity.CENTER_VERTICAL;
    alaph.topMargin = ViewUtils.rp(5);
    alaph.bottomMargin = ViewUtils.rp(5);
    alaph.leftMargin = ViewUtils.rp(5);
    alaph.rightMargin = ViewUtils.rp(5);
    addView(accessoryView, alaph);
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
}
