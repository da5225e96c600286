/*
 * Shows a spinner followed by the "web_loading" text on a toast background, in a horizontal row;
 * the getters expose both children so callers can change them.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class LoadingToast extends LinearLayout {
   private TextView textView;
   private ProgressBar progressBar;

   public LoadingToast(Context context) {
      super(context);
      this.setupViews(context);
   }

   private void setupViews(Context context) {
      this.progressBar = new ProgressBar(context);
      // The medium text appearance comes from the platform attribute passed as the default style.
      this.textView = new TextView(context, null, android.R.attr.textAppearanceMedium);
      // A transparent text background lets the toast background show through.
      this.textView.setBackgroundColor(0);
      this.textView.setTextColor(Color.WHITE);
      this.textView.setText(ResourceUtils.string("web_loading"));
      this.textView.setGravity(Gravity.CENTER);
      this.setBackgroundDrawable(ResourceUtils.drawable("toast_bg"));
      // The spinner is 28 px square with 5 px margins; both children are centred vertically.
      LayoutParams params = new LayoutParams(ViewUtils.rp(28), ViewUtils.rp(28));
      params.setMargins(ViewUtils.rp(5), ViewUtils.rp(5), ViewUtils.rp(5), ViewUtils.rp(5));
      params.gravity = Gravity.CENTER_VERTICAL;
      this.addView(this.progressBar, params);
      params = new LayoutParams(-2, -2);
      params.setMargins(ViewUtils.rp(5), ViewUtils.rp(5), ViewUtils.rp(5), ViewUtils.rp(5));
      params.gravity = Gravity.CENTER_VERTICAL;
      this.addView(this.textView, params);
   }

   public final ProgressBar getProgressBar() {
      return this.progressBar;
   }

   public final TextView getTextView() {
      return this.textView;
   }
}
