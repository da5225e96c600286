/*
 * A BitmapDrawable whose reported intrinsic width and height are each passed through ViewUtils.rp,
 * so layout code sizing this drawable sees those converted values rather than the bitmap's own
 * dimensions.
 */
package com.jalvedex.webview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public final class DensityBitmapDrawable extends BitmapDrawable {
    public DensityBitmapDrawable() {
    }

    public DensityBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public DensityBitmapDrawable(InputStream is) {
        super(is);
    }

    public DensityBitmapDrawable(String filepath) {
        super(filepath);
    }

    @Override
    public final int getIntrinsicHeight() {
        return ViewUtils.rp(super.getIntrinsicHeight());
    }

    @Override
    public final int getIntrinsicWidth() {
        return ViewUtils.rp(super.getIntrinsicWidth());
    }
}
