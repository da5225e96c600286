/*
 * A transparent, clickable layer that fills its parent and holds a single LoadingToast. The toast
 * is centered, or pinned to the top or bottom, and is added to or removed from a parent through
 * the ViewPanel methods. Because the layer is clickable, it catches touches meant for the views
 * beneath it while shown. The one-argument constructor gives a wrap-content width at the bottom.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public final class LoadingOverlay extends RelativeLayout implements ViewPanel {
  // 0 centers the loading view, 2 aligns it to the bottom, anything else to the top
  private int position;
  // 0 lets the loading view fill the width
  private int widthMode;
  private LoadingToast loadingView;
  
  public LoadingOverlay(Context context) {
    this(context, 1, 2);
  }
  
  public LoadingOverlay(Context context, int widthMode, int position) {
    super(context);
    setBackgroundColor(Color.TRANSPARENT);
    setClickable(true);
    this.position = position;
    this.widthMode = widthMode;
    setupViews();
  }
  
  private void setupViews() {
    loadingView = new LoadingToast(getContext());
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
      (widthMode == 0 ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT), LayoutParams.WRAP_CONTENT);
    if (position == 0) {
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      lp.addRule(RelativeLayout.CENTER_VERTICAL);
    } else {
      lp.addRule(position == 2 ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }
    // The 20-pixel bottom margin applies in every position, so it keeps a bottom-aligned toast off
    // the lower edge and shifts a centered one slightly upward.
    lp.setMargins(0, 0, 0, 20);
    addView(loadingView, lp);
  }
  
  public final LoadingToast getLoadingView() {
    return loadingView;
  }
  
  @Override
  public final void hide(boolean animated) {
    // animated is ignored; the overlay is removed at once.
    ViewUtils.removeFromSuperView(this);
  }

  public final void setText(String text) {
    loadingView.getTextView().setText(text);
  }
  
  @Override
  public final void showInView(ViewGroup parentView, boolean animated) {
    // Only AbsoluteLayout and RelativeLayout parents get full-size params here; any other parent
    // keeps whatever params this view already has.
    if (parentView instanceof AbsoluteLayout) {
      setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
    } else if (parentView instanceof RelativeLayout) {
      setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    ViewUtils.addView(parentView, this, true);
    // restart the progress bar
    ProgressBar pbar = loadingView.getProgressBar();
    pbar.setVisibility(View.GONE);
    pbar.setVisibility(View.VISIBLE);
  }
}
