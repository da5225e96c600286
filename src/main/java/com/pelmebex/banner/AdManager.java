package com.pelmebex.banner;

import android.content.Context;
import android.os.Handler;

import com.pelmebex.banner.animation.BannerHelper;
import com.pelmebex.banner.entity.AdInfo;
import com.pelmebex.banner.tools.HttpPoster;
import com.pelmebex.banner.utils.AdSdk;
import com.pelmebex.banner.utils.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the ad server for the banners: loads their ads and reports their clicks.
 */
public final class AdManager {

    private static AdManager instance = null;

    private Context context;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Asks the ad server for an ad for the banner's app key and hands the answer, or null
     * when there is none, to the banner on the handler's thread.
     */
    public void loadAd(final AdBanner banner, final Handler handler) {
        String appKey = banner.getAppKey();
        AdSdk.setAppKey(context, appKey);
        String json = BannerHelper.buildDeviceInfoJson(context, appKey, AdSdk.getSdkVersion()).toString();
        HttpPoster.PostTask task = new HttpPoster.PostTask();
        task.init(context, ApiConfig.getAdUrl(), appKey, json);
        task.setCallback(new HttpPoster.PostCallback() {
            public void onResult(boolean success, String result) {
                AdInfo ad = null;
                if (success) {
                    try {
                        ad = AdInfo.fromJson(new JSONObject(result));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final AdInfo next = ad;
                handler.post(new Runnable() {
                    public void run() {
                        banner.displayNextAd(next);
                    }
                });
            }
        });
        HttpPoster.getInstance().submit(task);
    }

    /**
     * Reports a click on the banner's ad to the ad server.
     */
    public void addClickResp(AdBanner banner, int type, AdInfo ad, String url) {
        String appKey = banner.getAppKey();
        JSONObject json = new JSONObject();
        try {
            json.put("devid", BannerHelper.getDeviceId(context));
            json.put("appkey", appKey);
            json.put("adid", ad.getAdId());
            json.put("type", type);
            json.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpPoster.PostTask task = new HttpPoster.PostTask();
        task.init(context, ApiConfig.getClickUrl(), appKey, json.toString());
        task.setCallback(new HttpPoster.PostCallback() {
            public void onResult(boolean success, String result) {
            }
        });
        HttpPoster.getInstance().submit(task);
    }
}
