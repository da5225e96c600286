package com.pelmebex.banner.utils;

import android.content.Context;

import com.pelmebex.banner.animation.BannerHelper;

/**
 * The banner SDK's state: its version and the app key AdReceiver reports installs under.
 */
public final class AdSdk {

    /** The preferences, key and password AdReceiver reads the app key with. */
    private static final String PREFS = "mango";
    private static final String KEY_NAME = "appkey";
    private static final String KEY_PASSWORD = "12345678";

    private static int version = 3;

    private AdSdk() {
    }

    /**
     * @param sdkVersion the SDK's major version, sent to the ad server as "&lt;version&gt;.0A"
     */
    public static void init(Context context, int sdkVersion) {
        version = sdkVersion;
    }

    public static String getSdkVersion() {
        return version + ".0A";
    }

    /**
     * Keeps the app key, encrypted, where AdReceiver reads it.
     */
    public static void setAppKey(Context context, String appKey) {
        context.getSharedPreferences(PREFS, 0).edit()
                .putString(BannerHelper.encryptToString(KEY_NAME, KEY_PASSWORD, true),
                        BannerHelper.encryptToString(appKey, KEY_PASSWORD, true))
                .commit();
    }
}
