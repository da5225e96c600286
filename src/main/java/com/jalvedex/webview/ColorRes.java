package com.jalvedex.webview;

/**
 * The SDK's colour palette, by index: 1 is the page background, 2 the text colour.
 */
public final class ColorRes {
	private static final int[] colors = { 0x00000000, 0xFFFFFFFF, 0xFF000000 };

	private ColorRes() {
	}

	/**
	 * Unknown indices give transparent.
	 */
	public static int color(int index) {
		return index > 0 && index < colors.length ? colors[index] : colors[0];
	}
}
