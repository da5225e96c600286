/*
 * Loads an AdMob interstitial on the current activity's UI thread and shows it as soon as it
 * arrives. make builds an instance, and the constructor starts the load at once using the unit id
 * stored in the stats store. updateAdmobInterstitialId separately fetches a remote config, decodes
 * it and saves the unit id under the same key. A later make then picks up the new id; until one is
 * saved, the placeholder default is used.
 */
package com.obmerel.facade;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IHttpService;

import java.net.URLDecoder;

import org.json.JSONObject;

public class AdInterstitial {
	
	private static final String TAG = "AdInterstitial";
	
	public static AdInterstitial make() {
		return new AdInterstitial();
	}
	private InterstitialAd mAd = null; 
	private AdInterstitial() {
		requestAd();
	}
	
	private void requestAd() {
		// With no current activity, nothing is loaded and the instance stays empty.
		final Activity act = (Activity)CMainApp.getCurActivity();
		if (null != act) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Reads the id saved by updateAdmobInterstitialId, or the placeholder
						// default when none was stored.
						String unitId = CMainApp.mStats.getValueStr(K_ID_ADMOB_INTERSTITIAL, V_ID_ADMOB_INTERSTITIAL_DEFAULT);
						mAd = new InterstitialAd(act, unitId);
						AdRequest adRequest = new AdRequest();
						mAd.loadAd(adRequest);
						mAd.setAdListener(new AdListener() {
							@Override
							public void onDismissScreen(Ad ad) {
								MyLog.e(TAG, "onDismissScreen");
							} 
							@Override
							public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
								MyLog.e(TAG, "onFailedToReceiveAd");
							}
							@Override
							public void onLeaveApplication(Ad ad) {
								MyLog.e(TAG, "onLeaveApplication");
							}
							@Override
							public void onPresentScreen(Ad ad) {
								MyLog.e(TAG, "onPresentScreen");
							}
							@Override
							public void onReceiveAd(Ad ad) {
								// Shows the ad only when the callback refers to the ad held in
								// mAd.
								if (ad != mAd) {
									return;
								}
								mAd.show();
							}
						});
					}
					catch (NoClassDefFoundError ex) {
						// Catching NoClassDefFoundError keeps the app running when the AdMob
						// classes are absent at runtime.
						ex.printStackTrace();
					}
				}
			});
		}		
	}
	
	private static final String K_ID_ADMOB_INTERSTITIAL = "rai_id"; 
	private static final String V_ID_ADMOB_INTERSTITIAL_DEFAULT = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static void updateAdmobInterstitialId() {
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		// These fixed params go with the config request: the IMSI prefix, the package id and the
		// version code.
		ihr.addFixedParam("iprefix", CMainApp.getIMSIPrefix());
		ihr.addFixedParam("ipackage", CMainApp.getPackageId());
		ihr.addFixedParam("iversion", String.valueOf(CMainApp.getVersionCode()));
		ihr.requestUrl(CMainApp.getRemoteConfigUrl(CMainApp.RCU_AD_INTERSTITIAL), "", IHttpService.IHttpRequest.METHOD_GET, new IHttpService.IHttpRequestEvent() {
			// Failures are ignored, so the previously stored id stays in effect.
			@Override
			public void onHttpRequestFail(int errorCode) {
			}
			@Override
			public void onHttpRequestSucc(final String resp) {
				try {
					// The response is URL-decoded as GBK and then hex-decoded into JSON text. Any
					// exception along the way leaves the stored id unchanged.
					String content = CUtility.fromHex(URLDecoder.decode(resp, "gbk"));
					MyLog.i(TAG, content);
					JSONObject jsonObj = new JSONObject(content);
					// If the JSON has no rai_id, the placeholder default is written, replacing any
					// id saved earlier.
					CMainApp.mStats.setValueStr(K_ID_ADMOB_INTERSTITIAL, jsonObj.optString(K_ID_ADMOB_INTERSTITIAL, V_ID_ADMOB_INTERSTITIAL_DEFAULT));
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
