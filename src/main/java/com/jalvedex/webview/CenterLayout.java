/*
 * Provides a ViewGroup that places each child at a pixel offset stored in its CenterLayoutParams,
 * with helpers that read or move a child by its center point. onMeasure measures every child first
 * and sizes the layout to the furthest child edge plus padding. onLayout then places each child
 * that is not GONE at padding plus x/y, using the measured size. Moving a child through setCenter
 * rewrites x/y in its params and sets them again, which triggers a new measure and layout pass.
 */
package com.jalvedex.webview;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * Places each child at the x/y offset stored in its layout params.
 */
public final class CenterLayout extends ViewGroup {

  /**
   * Holds the top-left offset of a child inside CenterLayout; the center helpers use the params'
   * width and height, not the measured size, so they are meaningful only when those hold pixel
   * sizes rather than WRAP_CONTENT or MATCH_PARENT.
   */
  public static final class CenterLayoutParams extends LayoutParams {

    public int x;
    public int y;

    public CenterLayoutParams(int width, int height, int x, int y) {
      super(width, height);
      this.x = x;
      this.y = y;
    }

    /**
     * Leaves x and y at their default of 0, so a converted child starts at the top-left corner.
     */
    public CenterLayoutParams(LayoutParams params) {
      super(params);
    }

    public final float centerX() {
      return x + width / 2.0f;
    }

    public final float centerY() {
      return y + height / 2.0f;
    }

    public final PointF getCenter() {
      return new PointF(x + width / 2.0f, y + height / 2.0f);
    }

    /**
     * Turns a center into a top-left corner, for example center (100, 50) with width 40 and height
     * 20 gives x = 80 and y = 40; with an odd width of 41, 100 - 20.5 = 79.5 rounds to 80.
     */
    public final void setCenter(float cx, float cy) {
      x = Math.round(cx - width / 2.0f);
      y = Math.round(cy - height / 2.0f);
    }

    public final void setCenter(PointF pf) {
      setCenter(pf.x, pf.y);
    }
  }

  /**
   * Returns null for params of any other type, so callers must check before using the point.
   */
  public static PointF getCenter(LayoutParams params) {
    return (params instanceof CenterLayoutParams) ? ((CenterLayoutParams) params).getCenter() : null;
  }

  /**
   * Re-setting the same params object is what requests a new layout; views whose params are not
   * CenterLayoutParams are left untouched.
   */
  public static void setCenter(View view, PointF pf) {
    LayoutParams params = view.getLayoutParams();
    if (params instanceof CenterLayoutParams) {
      ((CenterLayoutParams) params).setCenter(pf);
      view.setLayoutParams(params);
    }
  }

  public CenterLayout(Context context) {
    super(context);
  }

  protected final boolean checkLayoutParams(LayoutParams params) {
    return params instanceof CenterLayoutParams;
  }

  protected final LayoutParams generateDefaultLayoutParams() {
    return new CenterLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
  }

  /**
   * AbsoluteLayout params keep their x/y offsets; every other kind keeps only width and height and
   * starts at 0, 0.
   */
  protected final LayoutParams generateLayoutParams(LayoutParams params) {
    return (params instanceof AbsoluteLayout.LayoutParams) ? new CenterLayoutParams(params.width, params.height, ((AbsoluteLayout.LayoutParams) params).x, ((AbsoluteLayout.LayoutParams) params).y)
        : new CenterLayoutParams(params);
  }

  protected final void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        CenterLayoutParams params = (CenterLayoutParams) child.getLayoutParams();
        int childl = getPaddingLeft() + params.x;
        int childt = getPaddingTop() + params.y;
        child.layout(childl, childt, childl + child.getMeasuredWidth(), childt + child.getMeasuredHeight());
      }
    }
  }

  /**
   * Example: a child at x = 10 measured 50 wide ends at 60; with padding of 4 on each side the
   * wanted width is 68, raised to the suggested minimum and then fitted to the parent's measure
   * spec by resolveSize.
   */
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int count = getChildCount();
    int maxWidth = 0;
    int maxHeight = 0;
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        CenterLayoutParams params = (CenterLayoutParams) child.getLayoutParams();
        int childRight = params.x + child.getMeasuredWidth();
        int childBottom = params.y + child.getMeasuredHeight();
        maxWidth = Math.max(maxWidth, childRight);
        maxHeight = Math.max(maxHeight, childBottom);
      }
    }
    maxWidth += getPaddingLeft() + getPaddingRight();
    maxHeight += getPaddingTop() + getPaddingBottom();
    maxHeight = Math.max(maxHeight, super.getSuggestedMinimumHeight());
    setMeasuredDimension(resolveSize(Math.max(maxWidth, super.getSuggestedMinimumWidth()), widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
  }

}
