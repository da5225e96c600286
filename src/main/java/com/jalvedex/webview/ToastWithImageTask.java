package com.jalvedex.webview;

import android.content.Context;

final class ToastWithImageTask implements Runnable {
    private String imageUrl;
    private String message;

    ToastWithImageTask(String str, String str2) {
        this.imageUrl = str;
        this.message = str2;
    }

    @Override
    public final void run() {
        Context applicationContext = SocialManager.getInstance().getApplicationContext();
        if (applicationContext != null) {
            ImageTextRow imageTextRow = new ImageTextRow(applicationContext, new NetworkImageView(applicationContext));
            ((NetworkImageView) imageTextRow.getImageView()).setImageUrl(this.imageUrl);
            imageTextRow.getTextView().setText(this.message);
            ViewUtils.toast(imageTextRow, false);
        }
    }
}
