/*
 * Stand-in for the game-centre SDK's core (WiGame), whose code and service are not here: only the
 * members the SDK's screens call. Device facts come from Android; the current user is this
 * device's unregistered guest with no coins (a test may change it through getCurrentUser()).
 * Results of the screens go to the handler as messages: what 1011 (bought), 10112 (bought before)
 * or 10111 (failed or cancelled), obj a PurchaseOrder.
 */
package com.wiyun.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.mironix.android.clientapi.impl.MironixCommonData;
import com.wiyun.game.model.dto.SocialUser;

import java.util.UUID;

public class WiGame {
	public enum IAPErrorCode {
		E_OK, E_CANCELLED, E_NO_PRODUCT, E_GENERAL
	}

	public static String coinName = "WiCoins";
	public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/** Setting (system property): the payment app's update-check address; unset for its own. */
	private static final String MIRONIX_UPDATE_PROPERTY = "mironix.update.address";

	private static Context context;
	private static Handler handler;
	private static SocialUser currentUser;

	/**
	 * Called by the game before it starts a screen of the SDK; results arrive at the callback on
	 * the main thread.
	 */
	public static void init(Context ctx, Handler.Callback results) {
		context = ctx.getApplicationContext();
		handler = new Handler(Looper.getMainLooper(), results);
		currentUser = new SocialUser();
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		currentUser.setId(TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id);
	}

	public static Context getContext() {
		return context;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static SocialUser getCurrentUser() {
		return currentUser;
	}

	public static String getMyId() {
		return currentUser.getId();
	}

	public static String getChannel() {
		return "default";
	}

	public static int getDensityDpi() {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	private static Location getLocation() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	public static double getLatitude() {
		Location l = getLocation();
		return l == null ? 0 : l.getLatitude();
	}

	public static double getLongitude() {
		Location l = getLocation();
		return l == null ? 0 : l.getLongitude();
	}

	/** Goes on with signing in after an account was bound: the stand-in has no sign-in to go on with. */
	public static void continueLogin() {
	}

	/** Starts the payment client for a top-up (the charge page's "/mironix" request). */
	public static void startMiroNix(String wicoins, String buttonId, String appSecret) {
		Intent intent = new Intent(context, MiroNix.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("wicoins", wicoins);
		intent.putExtra("button_id", buttonId);
		intent.putExtra("app_sec", appSecret);
		intent.putExtra(MironixCommonData.CommonParamName.RUNNING_TYPE, "LIVE");
		intent.putExtra(MironixCommonData.CommonParamName.WEB_ADDRESS, System.getProperty(MIRONIX_UPDATE_PROPERTY));
		context.startActivity(intent);
	}
}
