package com.pelmebex.banner.configs;

/**
 * Screen size the banner lays its ads out by; AdBanner sets it from the display.
 */
public final class ScreenConfig {

    public static int width = 320;

    private ScreenConfig() {
    }
}
