package com.pelmebex.banner.entity;

import android.content.Context;

import com.pelmebex.banner.animation.BannerHelper;

/**
 * Width and height of the screen in pixels.
 */
public class DeviceMetrics {

    private int width;
    private int height;

    public static DeviceMetrics from(Context context) {
        return BannerHelper.getScreenSize(context);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
