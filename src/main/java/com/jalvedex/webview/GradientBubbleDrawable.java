package com.jalvedex.webview;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Chat bubble background: the gradient in a rounded rectangle with a thin grey outline, and
 * padding so the text keeps clear of the edge.
 */
public final class GradientBubbleDrawable extends GradientDrawable {

	public GradientBubbleDrawable(Orientation orientation, int[] colors) {
		super(orientation, colors);
		setShape(RECTANGLE);
		setCornerRadius(ViewUtils.rp(8));
		setStroke(1, Color.parseColor("#a0a0a0"));
	}

	@Override
	public final boolean getPadding(android.graphics.Rect padding) {
		int h = ViewUtils.rp(10);
		int v = ViewUtils.rp(6);
		padding.set(h, v, h, v);
		return true;
	}
}
