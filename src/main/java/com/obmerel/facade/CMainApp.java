/*
 * Application entry point that puts the plugin services into static fields, then starts the
 * remote-config, recommendation and interstitial-id refreshes. Other classes reach the services
 * through these statics, so onCreate must run before any of them. Remote endpoints are addressed
 * by RCU_ ids: getRemoteConfigUrl maps each id to a string kept in mStats, and
 * updateRemoteConfigUrl overwrites those strings from a downloaded JSON config. The class also
 * derives device identifiers: the IMSI prefix, an MD5 of the package name, the version code and a
 * persisted device id.
 */
package com.obmerel.facade;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.obmerel.core.common.CPluginManager;
import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IHttpService;
import com.obmerel.core.idl.IOffer;
import com.obmerel.core.idl.ISetting;
import com.obmerel.core.idl.IStats;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class CMainApp extends Application {

	/**
	 * The ids run from 1001 to 1011 and have meaning only as switch cases in getRemoteConfigUrl.
	 */
	private static final int RCU_BASE = 1000;
	public static final int RCU_ADS = RCU_BASE + 1;
	public static final int RCU_ADS_TEST = RCU_BASE + 2;
	public static final int RCU_REQUEST_PUSH = RCU_BASE + 3;
	public static final int RCU_MQTT = RCU_BASE + 4;
	public static final int RCU_MAIN_HEADER = RCU_BASE + 5;
	public static final int RCU_NOADS = RCU_BASE + 6;
	public static final int RCU_RECOMMAND = RCU_BASE + 7;
	public static final int RCU_SOCIAL = RCU_BASE + 8;
	public static final int RCU_PAYMENT_NOTIFY_URL = RCU_BASE + 9;
	public static final int RCU_PAYMENT_NOTIFY_URL_TENPAY = RCU_BASE + 10;
	public static final int RCU_AD_INTERSTITIAL = RCU_BASE + 11;
	
	/**
	 * Each K_ key names both the JSON field read from the config response and the mStats entry it
	 * is saved under. The matching V_ value is the fallback when either one is absent.
	 */
	private static final String K_RCU_ADS = "K_RCU_ADS";
	private static final String V_RCU_ADS_DEFAULT = "http://mobile.vendor.example/app_ads";
	private static final String K_RCU_ADS_TEST = "K_RCU_ADS_TEST";
	private static final String V_RCU_ADS_TEST_DEFAULT = "http://mobile.vendor.example/app_ads/test";
	private static final String K_RCU_REQUEST_PUSH = "K_RCU_REQUEST_PUSH";
	private static final String V_RCU_REQUEST_PUSH_DEFAULT = "http://mobile.vendor.example/app_push/request_push.php";
	private static final String K_RCU_MQTT = "K_RCU_MQTT";
	private static final String V_RCU_MQTT_DEFAULT = "mqtt.vendor.example";
	private static final String K_RCU_MAIN_HEADER = "K_RCU_MAIN_HEADER";
	private static final String V_RCU_MAIN_HEADER_DEFAULT = "http://mobile.vendor.example/app_about/ads.html";
	private static final String K_RCU_NOADS = "K_RCU_NOADS";
	private static final String V_RCU_NOADS_DEFAULT = "http://mobile.vendor.example/app_noads";
	private static final String K_RCU_RECOMMAND = "K_RCU_RECOMMAND";
	private static final String V_RCU_RECOMMAND_DEFAULT = "http://mobile.vendor.example/app_recommand";
	private static final String K_RCU_SOCIAL = "K_RCU_SOCIAL";
	private static final String V_RCU_SOCIAL_DEFAULT = "http://social.vendor.example:8090/";
	private static final String K_RCU_PAYMENT_NOTIFY_URL = "K_RCU_PAYMENT_NOTIFY_URL";
	private static final String V_RCU_PAYMENT_NOTIFY_URL_DEFAULT = "http://social.vendor.example:8090/as/notify_url.php";
	private static final String K_RCU_PAYMENT_NOTIFY_URL_TENPAY = "K_RCU_PAYMENT_NOTIFY_URL_TENPAY";
	private static final String V_RCU_PAYMENT_NOTIFY_URL_TENPAY_DEFAULT = "http://social.vendor.example:8090/tp/payNotifyUrl.php";
	private static final String K_RCU_AD_INTERSTITIAL = "K_RCU_AD_INTERSTITIAL";
	private static final String V_RCU_AD_INTERSTITIAL_DEFAULT = "http://mobile.vendor.example/app_admob_interstitial";
	/**
	 * Fixed address of the config document itself; unlike the values above, it is not read from
	 * mStats.
	 */
	private static final String V_RCU_URL = "http://rcus.vendor.example/config_rcus";
	public static final String TAG = "CMainApp";

	public static GoogleAnalyticsTracker GA_TRACKER = null;
	static {
		MyLog.setPrintLog(false);
	}
	/**
	 * Assigned in onCreate from the plugin manager; null until then.
	 */
	public static ISetting mSetting = null;
	public static IStats mStats = null;
	public static IHttpService mHttpService = null;
	public static IOffer mOffer = null;
	/**
	 * called to track a page
	 */
	public static void trackPageView(String pageDesc) {
		// Does nothing while GA_TRACKER has not been assigned.
		if (GA_TRACKER != null) {
			GA_TRACKER.trackPageView(pageDesc);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The plugin manager must be created and initialised before queryInterface can return the
		// services. mHttpService and mStats must be set before the three update calls below, which
		// use them.
		CPluginManager.createInstance(this);
		CPluginManager.getInstance().init();
		mSetting = (ISetting) CPluginManager.getInstance().queryInterface(
				ISetting.IID);
		mStats = (IStats) CPluginManager.getInstance().queryInterface(
				IStats.IID);
		mHttpService = (IHttpService) CPluginManager.getInstance()
				.queryInterface(IHttpService.IID);
		mOffer = (IOffer) CPluginManager.getInstance().queryInterface(
				IOffer.IID);
		updateRemoteConfigUrl();
		CInitItems.updateRecommandList();
		AdInterstitial.updateAdmobInterstitialId();
	}

	public static void gotoDestroy() {
		AdLayout.uninit();
		AdLayoutEx.uninit();
		CPluginManager.getInstance().uninit();
	}

	/**
	 * The current activity is stored as an untyped object in mSetting under K_CUR_ACTIVITY.
	 * CInitItems casts it to Activity and returns early when it is null.
	 */
	public static Object getCurActivity() {
		return mSetting.getObject(Constant.K_CUR_ACTIVITY, null);
	}

	public static void setCurActivity(Object val) {
		mSetting.setObject(Constant.K_CUR_ACTIVITY, val);
	}

	/**
	 * Returns the first three characters of the subscriber id when it is longer than three, so
	 * 310260000000000 gives 310; otherwise it returns 000. If reading the id throws, the result is
	 * 460 when the default locale's country is CN, else 000.
	 */
	public static String getIMSIPrefix() {
		Context context = CPluginManager.getInstance().getMainContext();
		String phoneInfo = "000";
		if (context != null)
			try {
				TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				String imsi = telManager.getSubscriberId();
				if (null != imsi && imsi.length() > 3)
					phoneInfo = imsi.substring(0, 3);
				
			} catch (Exception e) {
				e.printStackTrace();
				if (Locale.getDefault().getCountry().equalsIgnoreCase("cn")) 
					phoneInfo = "460";
			}
		
		return phoneInfo;
	}

	/**
	 * Returns CUtility.getMD5 of the package name, hashing an empty string when no context is
	 * available.
	 */
	public static String getPackageId() {
		Context context = CPluginManager.getInstance().getMainContext();
		String packageName = "";
		if (context != null) {
			packageName = context.getPackageName();
		}
		Log.i(TAG, "packageName=" + packageName);
		return CUtility.getMD5(packageName);

	}

	/**
	 * Yields 0 when there is no context or the package lookup fails.
	 */
	public static int getVersionCode() {
		int versionCode = 0;
		Context context = CPluginManager.getInstance().getMainContext();
		if (context != null)
			try {
				versionCode = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		return versionCode;
	}

	/**
	 * Computes the id once and persists it in mStats under K_DEVICE_IMEI, so later calls return
	 * the stored value. Sources are tried in order: the telephony device id, then the first 15
	 * characters of the MD5 of the wifi MAC address. If the wifi step throws, the first 15
	 * characters of the MD5 of a random UUID are used instead.
	 */
	public static String getIMEI() {
		String deviceId = mStats.getValueStr(Constant.K_DEVICE_IMEI, "");
		if (deviceId.length() <= 0) {
			Context context = CPluginManager.getInstance().getMainContext();
			if (context != null)
				try {
					TelephonyManager tm = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					deviceId = tm.getDeviceId();
				} catch (Exception e) {
					e.printStackTrace();
					deviceId = null;
				}
		
			// A failed or absent telephony id becomes empty, so the length check below can choose
			// the wifi fallback.
			if (deviceId == null)
				deviceId = "";
			
			// fall back to a hash of the wifi MAC, then to a random id
			try {
				// With a null context this step throws, and the id falls back to the random UUID
				// hash.
				if (deviceId.length() <= 0) {
					WifiManager wifi = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifi.getConnectionInfo();
					deviceId = CUtility.getMD5(info.getMacAddress()).substring(
							0, 15);
				}
			} catch (Exception e) {
				e.printStackTrace();
				String fakeImei = CUtility.getMD5(UUID.randomUUID().toString()).substring(
						0, 15);
				deviceId = fakeImei;
			}
			mStats.setValueStr(Constant.K_DEVICE_IMEI, deviceId);
		}
		return deviceId;
	}

	/**
	 * Returns the stored override or the built-in default for a known id, and an empty string for
	 * any other id; getRemoteConfigUrl(999) gives "".
	 */
	public static String getRemoteConfigUrl(int rcu) {
		String url = "";
		switch (rcu) {
		case RCU_ADS:
			url = mStats.getValueStr(K_RCU_ADS, V_RCU_ADS_DEFAULT);
			break;
		case RCU_ADS_TEST:
			url = mStats.getValueStr(K_RCU_ADS_TEST, V_RCU_ADS_TEST_DEFAULT);
			break;
		case RCU_REQUEST_PUSH:
			url = mStats.getValueStr(K_RCU_REQUEST_PUSH, V_RCU_REQUEST_PUSH_DEFAULT);
			break;
		case RCU_MQTT:
			url = mStats.getValueStr(K_RCU_MQTT, V_RCU_MQTT_DEFAULT);
			break;
		case RCU_MAIN_HEADER:
			url = mStats.getValueStr(K_RCU_MAIN_HEADER, V_RCU_MAIN_HEADER_DEFAULT);
			break;
		case RCU_NOADS:
			url = mStats.getValueStr(K_RCU_NOADS, V_RCU_NOADS_DEFAULT);
			break;
		case RCU_RECOMMAND:
			url = mStats.getValueStr(K_RCU_RECOMMAND, V_RCU_RECOMMAND_DEFAULT);
			break;
		case RCU_SOCIAL:
			url = mStats.getValueStr(K_RCU_SOCIAL, V_RCU_SOCIAL_DEFAULT);
			break;
		case RCU_PAYMENT_NOTIFY_URL:
			url = mStats.getValueStr(K_RCU_PAYMENT_NOTIFY_URL, V_RCU_PAYMENT_NOTIFY_URL_DEFAULT);
			break;
		case RCU_PAYMENT_NOTIFY_URL_TENPAY:
			url = mStats.getValueStr(K_RCU_PAYMENT_NOTIFY_URL_TENPAY, V_RCU_PAYMENT_NOTIFY_URL_TENPAY_DEFAULT);
			break;
		case RCU_AD_INTERSTITIAL:
			url = mStats.getValueStr(K_RCU_AD_INTERSTITIAL, V_RCU_AD_INTERSTITIAL_DEFAULT);
			break;
		default:
		}
		return url;
	}

	/**
	 * Fetches the config document and decodes it the same way as the recommendation list: GBK
	 * URL-decode, CUtility.fromHex, then JSON. Every key is written back, so a key missing from
	 * the response resets its stored value to the default instead of keeping an earlier override.
	 * A decode or parse failure leaves all stored values untouched, and a failed request is
	 * ignored.
	 */
	void updateRemoteConfigUrl() {
		IHttpService.IHttpRequest ihr = mHttpService.createHttpRequest();
		ihr.requestUrl(V_RCU_URL, "", IHttpService.IHttpRequest.METHOD_GET, new IHttpService.IHttpRequestEvent() {

			@Override
			public void onHttpRequestSucc(String resp) {
				try {
					String content = CUtility.fromHex(URLDecoder.decode(resp, "gbk"));
					MyLog.i(TAG, content);
					JSONObject jsonObj = new JSONObject(content);
					mStats.setValueStr(K_RCU_ADS, jsonObj.optString(K_RCU_ADS,
							V_RCU_ADS_DEFAULT));
					mStats.setValueStr(K_RCU_ADS_TEST, jsonObj.optString(K_RCU_ADS_TEST,
							V_RCU_ADS_TEST_DEFAULT));
					mStats.setValueStr(K_RCU_REQUEST_PUSH, jsonObj.optString(K_RCU_REQUEST_PUSH,
							V_RCU_REQUEST_PUSH_DEFAULT));
					mStats.setValueStr(K_RCU_MQTT, jsonObj.optString(K_RCU_MQTT,
							V_RCU_MQTT_DEFAULT));
					mStats.setValueStr(K_RCU_MAIN_HEADER, jsonObj.optString(K_RCU_MAIN_HEADER,
							V_RCU_MAIN_HEADER_DEFAULT));
					mStats.setValueStr(K_RCU_NOADS,	jsonObj.optString(K_RCU_NOADS,
							V_RCU_NOADS_DEFAULT));
					mStats.setValueStr(K_RCU_RECOMMAND,	jsonObj.optString(K_RCU_RECOMMAND,
							V_RCU_RECOMMAND_DEFAULT));
					mStats.setValueStr(K_RCU_SOCIAL,	jsonObj.optString(K_RCU_SOCIAL,
							V_RCU_SOCIAL_DEFAULT));
					mStats.setValueStr(K_RCU_PAYMENT_NOTIFY_URL,	jsonObj.optString(K_RCU_PAYMENT_NOTIFY_URL,
							V_RCU_PAYMENT_NOTIFY_URL_DEFAULT));
					mStats.setValueStr(K_RCU_PAYMENT_NOTIFY_URL_TENPAY,	jsonObj.optString(K_RCU_PAYMENT_NOTIFY_URL_TENPAY,
							V_RCU_PAYMENT_NOTIFY_URL_TENPAY_DEFAULT));
					mStats.setValueStr(K_RCU_AD_INTERSTITIAL,	jsonObj.optString(K_RCU_AD_INTERSTITIAL,
							V_RCU_AD_INTERSTITIAL_DEFAULT));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpRequestFail(int errorCode) {

			}
		});
	}

	/**
	 * Returns the fixed prefix from Constant; it is not read from remote config.
	 */
	public static String getCommonResPath() {
		return Constant.V_RES_PATH;
	}
}
