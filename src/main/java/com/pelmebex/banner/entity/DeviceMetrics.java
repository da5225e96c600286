package com.pelmebex.banner.entity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Width and height of the screen in pixels.
 */
public class DeviceMetrics {

    private int width;
    private int height;

    public static DeviceMetrics from(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        DeviceMetrics metrics = new DeviceMetrics();
        metrics.setWidth(dm.widthPixels);
        metrics.setHeight(dm.heightPixels);
        return metrics;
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
