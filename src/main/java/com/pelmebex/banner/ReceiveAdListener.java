package com.pelmebex.banner;

public interface ReceiveAdListener {
    public void onFailedToReceiveAd(AdBanner adBanner);

    public void onSucceededToReceiveAd(AdBanner adBanner);
}
