package com.pelmebex.banner.utils;

/**
 * The ad server's URLs. The system property "pelmebex.ad.server" (e.g. "http://127.0.0.1:8080")
 * points them at another server.
 */
public final class ApiConfig {

    public static final String SERVER_PROPERTY = "pelmebex.ad.server";
    private static final String DEFAULT_SERVER = "http://ads.pelmebex.example";

    private ApiConfig() {
    }

    private static String getServer() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /** Where the banner asks for its next ad. */
    public static String getAdUrl() {
        return getServer() + "/api/ad";
    }

    /** Where a click on an ad is reported. */
    public static String getClickUrl() {
        return getServer() + "/api/click";
    }

    /** Where the packages installed after an ad are reported. */
    public static String getInstallListUrl() {
        return getServer() + "/api/installlist";
    }
}
