package com.pelmebex.banner;

public interface RecevieAdListener {
    public void onFailedToRecevieAd(AdBanner adBanner);

    public void onSucessedRecevieAd(AdBanner adBanner);
}
