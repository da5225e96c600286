/*
 * Describes a user profile from the social service. It holds identity, points and coins, avatar,
 * sharing flags, friend and app counts, pending request and message counters, location, device
 * brand and model, and gender. fromJson fills it from a server object and returns null when the
 * object has no user id. writeToParcel and the Parcel constructor move it between Android
 * components and must list the fields in the same order. Many fields are inherited from User and
 * set through setters declared here.
 */
package com.wiyun.game.model.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.wiyun.game.model.User;

import org.json.JSONObject;

public class SocialUser extends User implements Parcelable {

    /**
     * Sharing of location and status is on by default, both for a new object and for JSON that
     * lacks these keys.
     */
    private boolean shareLocation = true;
    private boolean shareStatus = true;
    private boolean usablePassword;
    private int score;
    private int appPoint;
    private String platform;
    /**
     * extra is carried through the Parcel but is never read by fromJson.
     */
    private String extra;
    private String mobile;
    private String email;
    private String brand;
    private String model;

    public SocialUser() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added, removed or moved
     * on one side only shifts every later read; for example, avatarUrl would be read from where an
     * int was written.
     */
    public SocialUser(Parcel in) {
        id = in.readString();
        name = in.readString();
        point = in.readInt();
        coins = in.readInt();
        appPoint = in.readInt();
        avatarUrl = in.readString();
        // Each boolean is carried as an int, where 1 means true.
        shareLocation = in.readInt() == 1;
        shareStatus = in.readInt() == 1;
        usablePassword = in.readInt() == 1;
        friendCount = in.readInt();
        appCount = in.readInt();
        friend = in.readInt() == 1;
        lastAppName = in.readString();
        lastAppId = in.readString();
        status = in.readInt();
        extra = in.readString();
        pendingFriendCount = in.readInt();
        pendingSharingCount = in.readInt();
        pendingChallengeCount = in.readInt();
        pendingCurrentChallengeCount = in.readInt();
        unreadMessageCount = in.readInt();
        noticeCount = in.readInt();
        // Coordinates are read with readDouble to match the writeDouble calls; reading them as
        // ints would misalign everything after them.
        latitude = in.readDouble();
        longitude = in.readDouble();
        score = in.readInt();
        platform = in.readString();
        brand = in.readString();
        model = in.readString();
        female = in.readInt() == 1;
    }

    public static SocialUser fromJson(JSONObject dict) {
        SocialUser user = new SocialUser();

        // The profile key is "user_id", not "id". An empty or missing value yields null instead of
        // a user.
        String id = dict.optString("user_id");
        if (TextUtils.isEmpty(id)) {
            // id does not exist
            user = null;
        } else {
            user.setId(id);
            // optString and optInt turn missing string keys into empty strings and missing numbers
            // into 0.
            user.setName(dict.optString("username"));
            user.setPoint(dict.optInt("point"));
            user.setCoins(dict.optInt("coins"));
            user.setAppPoint(dict.optInt("app_point"));
            user.setAvatar(dict.optString("avatar"));
            user.setShareLocation(dict.optBoolean("share_location", true));
            user.setShareStatus(dict.optBoolean("share_status", true));
            user.setAppCount(dict.optInt("app_count"));
            user.setFriendCount(dict.optInt("friends_count"));
            user.setFriend(dict.optBoolean("is_my_friend"));
            user.setLastAppName(dict.optString("last_app_name"));
            user.setLastAppId(dict.optString("last_app_id"));
            user.setStatus(dict.optInt("status"));
            user.setPendingFriendCount(dict.optInt("pending_friend_count"));
            user.setPendingSharingCount(dict.optInt("pending_sharing_count"));
            user.setPendingChallengeCount(dict.optInt("pending_challenge_count"));
            user.setPendingCurrentChallengeCount(dict.optInt("pending_current_challenge_count"));
            user.setUnreadMessageCount(dict.optInt("unread_message_count"));
            user.setNoticeCount(dict.optInt("notice_count"));
            // Reads the "has_usable_password" key; when it is absent the value is false.
            user.setUsablePassword(dict.optBoolean("has_usable_password"));
            // Absent coordinates default to 0.0, which hasLocation treats as no location.
            user.setLatitude(dict.optDouble("lat", 0.0D));
            user.setLongitude(dict.optDouble("lon", 0.0D));
            user.setScore(dict.optInt("score"));
            user.setPlatform(dict.optString("platform"));
            // Brand and model read "unknown" when not supplied.
            user.setBrand(dict.optString("brand", "unknown"));
            user.setModel(dict.optString("model", "unknown"));
            // Gender "F" or "f" marks the user female; "M", an empty string or a missing key all
            // give false.
            user.setFemale("F".equalsIgnoreCase(dict.optString("gender")));
        }
        return user;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * Neither fromJson nor the Parcel methods touch timestamp, so it holds only what this setter
     * stores.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAvatar(String mAvatarUrl) {
        this.avatarUrl = mAvatarUrl;
    }

    public void setShareLocation(boolean shareLocation) {
        this.shareLocation = shareLocation;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public void setLastAppName(String lastAppName) {
        this.lastAppName = lastAppName;
    }

    public void setShareStatus(boolean shareStatus) {
        this.shareStatus = shareStatus;
    }

    public boolean isShareStatus() {
        return shareStatus;
    }

    public int getStatus() {
        return this.status;
    }

    public void setAppCount(int appCount) {
        this.appCount = appCount;
    }

    public void setLastAppId(String lastAppId) {
        this.lastAppId = lastAppId;
    }

    public void setFriend(boolean isFriend) {
        this.friend = isFriend;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUsablePassword(boolean usablePassword) {
        this.usablePassword = usablePassword;
    }

    public boolean hasUsablePassword() {
        return usablePassword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getScore() {
        return this.score;
    }

    public void setAppPoint(int appPoint) {
        this.appPoint = appPoint;
    }

    /**
     * Email, like mobile, is filled only through its setter; neither fromJson nor the Parcel
     * methods carry it.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setFemale(boolean female) {
        this.female = female;
    }

    public String getEmail() {
        return this.email;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public boolean hasLocation() {
        // Both coordinates must be non-zero. A user at latitude 0.0 and longitude 120.5 reports no
        // location, as does the default of 0.0 and 0.0.
        return latitude != 0.0 && longitude != 0.0;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPendingChallengeCount(int pendingChallengeCount) {
        this.pendingChallengeCount = pendingChallengeCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPendingCurrentChallengeCount(int pendingCurrentChallengeCount) {
        this.pendingCurrentChallengeCount = pendingCurrentChallengeCount;
    }

    public void setPendingFriendCount(int pendingFriendCount) {
        this.pendingFriendCount = pendingFriendCount;
    }

    public void setPendingSharingCount(int pendingSharingCount) {
        this.pendingSharingCount = pendingSharingCount;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the Parcel layout and must match the constructor read for read.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(point);
        dest.writeInt(coins);
        dest.writeInt(appPoint);
        dest.writeString(avatarUrl);
        dest.writeInt(shareLocation ? 1 : 0);
        dest.writeInt(shareStatus ? 1 : 0);
        dest.writeInt(usablePassword ? 1 : 0);
        dest.writeInt(friendCount);
        dest.writeInt(appCount);
        dest.writeInt(friend ? 1 : 0);
        dest.writeString(lastAppName);
        dest.writeString(lastAppId);
        dest.writeInt(status);
        dest.writeString(extra);
        dest.writeInt(pendingFriendCount);
        dest.writeInt(pendingSharingCount);
        dest.writeInt(pendingChallengeCount);
        dest.writeInt(pendingCurrentChallengeCount);
        dest.writeInt(unreadMessageCount);
        dest.writeInt(noticeCount);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(score);
        dest.writeString(platform);
        dest.writeString(brand);
        dest.writeString(model);
        // female is written last, matching its position as the last read in the Parcel
        // constructor.
        dest.writeInt(female ? 1 : 0);
    }

    /**
     * Android looks up this static field by name to rebuild a SocialUser from a Parcel.
     */
    public static final Parcelable.Creator<SocialUser> CREATOR = new UserParcelCreator();
}
