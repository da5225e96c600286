package com.pelmebex.banner.entity;

import org.json.JSONObject;

/**
 * One banner ad as the ad server answers it: its text, image, landing page and
 * the seconds it stays before the banner loads the next one.
 */
public class AdInfo {

    private int adId;
    private int type;
    private String text;
    private String imageUrl;
    private String clickUrl;
    private int refreshCount;

    /**
     * The ad in the server's answer, or null when it holds none.
     */
    public static AdInfo fromJson(JSONObject json) {
        JSONObject ad = json.optJSONObject("ad");
        if (ad == null) {
            return null;
        }
        AdInfo info = new AdInfo();
        info.adId = ad.optInt("adid");
        info.type = ad.optInt("type");
        info.text = ad.optString("text", "");
        info.imageUrl = ad.optString("imageurl", "");
        info.clickUrl = ad.optString("clickurl", "");
        info.refreshCount = ad.optInt("refresh");
        return info;
    }

    public int getAdId() {
        return adId;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public void setRefreshCount(int refreshCount) {
        this.refreshCount = refreshCount;
    }
}
