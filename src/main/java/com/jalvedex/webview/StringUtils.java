package com.jalvedex.webview;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * String, number and weak-reference list helpers shared by the SDK.
 */
public final class StringUtils {
	private StringUtils() {
	}

	/**
	 * Adds item to the weakly held list unless it is already there.
	 */
	public static <T> void add(List<WeakReference<T>> list, T item) {
		if (item == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get() == item) {
				return;
			}
		}
		list.add(new WeakReference<T>(item));
	}

	@SuppressWarnings("unchecked")
	public static <T> T cast(Object obj) {
		return (T) obj;
	}

	/**
	 * Drops the entries whose referents have been collected.
	 */
	public static <T> void clearReferences(List<WeakReference<T>> list) {
		Iterator<WeakReference<T>> iterator = list.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().get() == null) {
				iterator.remove();
			}
		}
	}

	/**
	 * Joins the parts with the separator; null parts are written as empty text.
	 */
	public static String concatStrings(String separator, String[] parts) {
		StringBuilder builder = new StringBuilder();
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					builder.append(separator);
				}
				if (parts[i] != null) {
					builder.append(parts[i]);
				}
			}
		}
		return builder.toString();
	}

	public static String format(String format, Object... args) {
		return String.format(format, args);
	}

	public static int intValue(Object value) {
		return intValue(value, 0);
	}

	/**
	 * Numbers are truncated, text is parsed; null, other types and unparsable text give def.
	 */
	public static int intValue(Object value, int def) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof CharSequence) {
			try {
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence text) {
		return !isEmpty(text);
	}

	public static String nonNullString(String text, String def) {
		return text != null ? text : def;
	}

	/**
	 * Removes item and, on the way, every entry whose referent has been collected.
	 */
	public static <T> void remove(List<WeakReference<T>> list, T item) {
		Iterator<WeakReference<T>> iterator = list.iterator();
		while (iterator.hasNext()) {
			T referent = iterator.next().get();
			if (referent == null || referent == item) {
				iterator.remove();
			}
		}
	}

	public static String toString(Object obj, String def) {
		return obj != null ? obj.toString() : def;
	}

	public static byte[] utf8Bytes(String text) {
		if (text == null) {
			return null;
		}
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	/**
	 * Decodes UTF-8 bytes; null bytes give def.
	 */
	public static String utf8String(byte[] data, String def) {
		if (data == null) {
			return def;
		}
		return Codec.decodeData(data, "UTF-8");
	}
}
