/*
 * Represents a friend or chat entry for the social list. It supplies the nickname, avatar URL and
 * default drawable, and builds a relative label of how long ago the user was last active. Presence
 * is tracked as a counter that drives gray-scaling, the state field from BaseItem and optional
 * online and offline system messages.
 */
package com.jalvedex.webview;

import android.graphics.drawable.Drawable;

import com.jalvedex.social.PPYUser;

public final class SocialUser extends BaseItem implements PPYUser {
    public long lastActiveTime;
    public String nickname;
    public int onlineCount;
    public String subtitle;
    public int userId;
    /** When set, going online or offline is noted in this user's chat as a system message. */
    public boolean showSystemMessages;

    public SocialUser(int userId, String nickname) {
        // The empty default is overwritten at once by the nickname argument.
        this.nickname = "";
        this.lastActiveTime = 0L;
        this.userId = userId;
        this.nickname = nickname;
    }

    @Override
    public final Drawable getDefaultDrawable() {
        return ResourceUtils.drawable("avatar_default");
    }

    @Override
    public final String getImageUrl() {
        return ImageUrls.composeImageUrl(this.userId);
    }

    @Override
    public final String getNickname() {
        return this.nickname;
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.subtitle;
    }

    /**
     * lastActiveTime is in seconds, compared with currentTimeMillis divided by 1000; zero or less
     * gives null. With 7300 seconds elapsed, the hour branch gives hours 2 and the label is "2",
     * the hour string, the plural suffix and the ago string.
     */
    @Override
    public final String getTimeLabel() {
        String label;
        if (this.lastActiveTime <= 0L) {
            label = null;
        } else {
            long elapsed = System.currentTimeMillis() / 1000L - this.lastActiveTime;
            if (elapsed < 1L) {
                label = ResourceUtils.string("currently");
            } else if (elapsed < 60L) {
                label = ResourceUtils.string("moment");
            } else if (elapsed < 3600L) {
                // The cast happens before division; elapsed is below 3600 here, so the int conversion
                // cannot overflow.
                int minutes = (int) elapsed / 60;
                label = String.valueOf(minutes) + ' ' + ResourceUtils.string("minute") +  ( (minutes == 1 ? "" : LocalStrings.getString("plural"))) + ' ' + ResourceUtils.string("ago");
            } else if (elapsed < 86400L) {
                int hours = (int) elapsed / 3600;
                label = String.valueOf(hours) + ' ' + ResourceUtils.string("hour") + ( (hours == 1 ? "" : LocalStrings.getString("plural"))) + ' ' + ResourceUtils.string("ago");
            } else if (elapsed < 2592000L) {
                // Days are whole hours divided by 24, so 200000 seconds gives 55 hours and then 2
                // days.
                int days = (int) elapsed / 3600 / 24;
                label = String.valueOf(days) + ' ' + ResourceUtils.string("day") + ( (days == 1 ? "" : LocalStrings.getString("plural"))) + ' ' + ResourceUtils.string("ago");
            } else {
                // Months are counted as 30-day blocks.
                int months = (int) elapsed / 3600 / 24 / 30;
                label = String.valueOf(months) + ' ' + ResourceUtils.string("month") + ( (months == 1 ? "" : LocalStrings.getString("plural"))) + ' ' + ResourceUtils.string("ago");
            }
        }
        return label;
    }

    @Override
    public final String getTitle() {
        return this.nickname;
    }

    @Override
    public final int getUserID() {
        return this.userId;
    }

    @Override
    public final boolean isGrayScaled() {
        // A count of zero or less shows the user grayed out.
        return this.onlineCount <= 0;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setUserID(int userId) {
        this.userId = userId;
    }

    /**
     * Each online event adds one and each offline event subtracts one. With two online events and
     * one offline, the count is 1 and nothing changes. A second offline event brings the count to
     * 0, sets state 0 and adds the offline message when showSystemMessages is on.
     */
    public final void updateOnline(boolean online) {
        if (online)
            this.onlineCount = (1 + this.onlineCount);
        else
            this.onlineCount = (-1 + this.onlineCount);
        if ((this.onlineCount > 0) && (this.state != 1)) {
            this.state = 1;
            if (this.showSystemMessages)
                addSystemMessage(this.nickname + " " + LocalStrings
                        .getString("chat.msg.sys.online"));
        }
        if (this.onlineCount == 0) {
            this.state = 0;
            if (this.showSystemMessages)
                addSystemMessage(this.nickname + " " + LocalStrings
                        .getString("chat.msg.sys.offline"));
        }
    }
}
