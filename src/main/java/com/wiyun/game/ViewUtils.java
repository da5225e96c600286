package com.wiyun.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Helpers of the SDK's screens: view states, messages and the text the web pages send.
 */
public class ViewUtils {
	private static void setChildrenEnabled(ViewGroup parent, boolean enabled) {
		for (int i = 0, n = parent.getChildCount(); i < n; i++) {
			final View child = parent.getChildAt(i);
			child.setEnabled(enabled);
			if (child instanceof ViewGroup)
				setChildrenEnabled((ViewGroup) child, enabled);
		}
	}

	/** Disables every view inside the panel while a page or request is loading. */
	public static void disableViews(ViewGroup panel) {
		setChildrenEnabled(panel, false);
	}

	public static void enableViews(ViewGroup panel) {
		setChildrenEnabled(panel, true);
	}

	/** Shows a short message; a failure stays on screen longer. */
	public static void showMessage(Context context, String message, boolean failed) {
		Toast.makeText(context, message, failed ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * Decodes text that a page encoded with JavaScript's escape(): %XX and %uXXXX sequences.
	 */
	public static String unescape(String s) {
		if (s == null)
			return null;
		final StringBuilder b = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			final char c = s.charAt(i);
			if (c == '%' && i + 5 < s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2, 4)) {
				b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && i + 2 < s.length() && isHex(s, i + 1, 2)) {
				b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				b.append(c);
				i++;
			}
		}
		return b.toString();
	}

	private static boolean isHex(String s, int start, int count) {
		for (int i = start; i < start + count; i++) {
			if (Character.digit(s.charAt(i), 16) < 0)
				return false;
		}
		return true;
	}

	/** Decodes a URL-encoded (UTF-8) form value. */
	public static String decodeUrl(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** The receipt of a purchase: the bytes of its transaction id. */
	public static byte[] parseReceipt(String transactionId) {
		try {
			return transactionId.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return transactionId.getBytes();
		}
	}
}
