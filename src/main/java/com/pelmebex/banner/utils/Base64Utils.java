package com.pelmebex.banner.utils;

import android.util.Base64;

/**
 * Base64 text of the banner protocol's encrypted data.
 */
public final class Base64Utils {

    private Base64Utils() {
    }

    /**
     * @param padding whether the text ends in '=' padding
     */
    public static String encode(byte[] data, boolean padding) {
        int flags = Base64.NO_WRAP;
        if (!padding) {
            flags |= Base64.NO_PADDING;
        }
        return Base64.encodeToString(data, flags);
    }

    /**
     * Decodes text with or without padding.
     */
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
