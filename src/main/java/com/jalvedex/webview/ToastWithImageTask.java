/*
 * Runnable that shows a toast holding an image, loaded from a URL by NetworkImageView, beside a
 * line of text. It builds the row from the application context held by SocialManager.
 */
package com.jalvedex.webview;

import android.content.Context;

final class ToastWithImageTask implements Runnable {
    private String imageUrl;
    private String message;

    ToastWithImageTask(String imageUrl, String message) {
        this.imageUrl = imageUrl;
        this.message = message;
    }

    @Override
    public final void run() {
        Context applicationContext = SocialManager.getInstance().getApplicationContext();
        // Without an application context nothing is shown and no error is raised.
        if (applicationContext != null) {
            ImageTextRow imageTextRow = new ImageTextRow(applicationContext, new NetworkImageView(applicationContext));
            ((NetworkImageView) imageTextRow.getImageView()).setImageUrl(this.imageUrl);
            imageTextRow.getTextView().setText(this.message);
            // The custom row goes to ViewUtils.toast with the false flag, unlike the text-only
            // ToastTask.
            ViewUtils.toast(imageTextRow, false);
        }
    }
}
