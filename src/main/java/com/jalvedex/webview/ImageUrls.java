/*
 * An avatar image view whose URL comes from a user id, with a default picture until an image is
 * set.
 */
package com.jalvedex.webview;

import android.content.Context;

public final class ImageUrls extends NetworkImageView {
    private int userID;

    public ImageUrls(Context context, int userID) {
        super(context);
        setDefaultDrawable(ResourceUtils.drawable("avatar_default"));
        setUserID(userID);
    }

    public static String composeImageUrl(int userID) {
        String url = null;
        if (userID > 0)
            url = "getavatarhead?uid=" + userID;
        return url;
    }

    public final int getUserID() {
        return this.userID;
    }

    public final void setUserID(int userID) {
        // Reloads only on change; since userID starts at 0, constructing with 0 sets no URL, and
        // negative ids pass null.
        if (userID != this.userID)
            setImageUrl(composeImageUrl(userID));
        this.userID = userID;
    }
}
