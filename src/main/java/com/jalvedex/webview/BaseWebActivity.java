/*
 * Hosts a WebController inside the "webbase" layout and drives it through the activity lifecycle.
 * onCreate reads the intent extras backable, init_url, display_menu and online, and then builds
 * the controller. onResume restarts location tracking and opens either the target_url extra or the
 * initial URL. onPause and finish stop location, and finish and onDestroy both dispose the
 * controller. The back key reaches the controller first, and connection callbacks hide its loading
 * indicator.
 */
package com.jalvedex.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

public abstract class BaseWebActivity extends BaseActivity implements WebTab {
	private WebController webViewController;
	private String initUrl;
	protected boolean backable = true;
	protected boolean displayMenu = true;

	/**
	 * The field is cleared even when removal or dispose throws. A second call, such as onDestroy
	 * after finish, then finds null and does nothing.
	 */
	private void disposeController() {
		try {
			if (this.webViewController != null) {
				ViewUtils.removeFromSuperView(this.webViewController.getMainView());
				this.webViewController.dispose();
			}
		} catch (Exception e) {
		}
		this.webViewController = null;
	}

	public void connectionFailed(Connection connection, int errorCode) {
		this.webViewController.hideLoading();
		ViewUtils.toast(this, LocalStrings.getString("tip.fail.upload.photo"), false);
	}

	public void connectionFinished(Connection connection) {
		this.webViewController.hideLoading();
	}

	/**
	 * onCreate can call finish before any controller exists, so stopLocation may throw here; the
	 * exception is swallowed so disposal and super.finish still run.
	 */
	public void finish() {
		try {
			webViewController.stopLocation(true);
		} catch (Exception e) {}
		disposeController();
		super.finish();
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * Used by onCreate when the init_url extra is missing or empty.
	 */
	protected String getDefaultInitUrl() {
		return "static_home";
	}

	protected String getInitUrl() {
		return this.initUrl;
	}

	public String getTabName() {
		return "";
	}

	public String getWebServerPrefix() {
		return Config.webServerPrefix;
	}

	public WebController getWebViewController() {
		return this.webViewController;
	}

	protected View myLayout() {
		return ResourceUtils.layout(this, "webbase");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		ActivityManager.onActivityResult(this, requestCode, resultCode,
				intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			if (this.webViewController != null) {
				this.webViewController.onOrientationChanged(newConfig.orientation);
			}
		} catch (Exception exception) {
			Codec.Logger.dw("Failed to react to orientation change: " + exception);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Leaves early with no controller created when the social SDK is not initialized.
		if (!SocialManager.getInstance().isInitialized()) {
			ViewUtils.toast(this, LocalStrings.getString("tip.sdk.not.initialized"), false);
			finish();
			return;
		}
		// The backable and display_menu extras default to true when absent.
		this.backable = getIntent().getBooleanExtra("backable", true);
		this.initUrl = getIntent().getStringExtra("init_url");
		this.displayMenu = getIntent().getBooleanExtra("display_menu", true);
		if (StringUtils.isEmpty(this.initUrl)) {
			this.initUrl = getDefaultInitUrl();
		}
		// This must follow the initUrl fallback, because prepareWebViewController reads
		// getInitUrl() when it builds the controller.
		this.webViewController = prepareWebViewController();
		webViewController.setDefaultTitle(title());
		this.webViewController.setActivityContext(this);

		// The "online" extra defaults to true and is passed to the controller as its requireSid
		// flag.
		boolean onlineRequired = getIntent().getBooleanExtra("online", true);
		webViewController.setRequireSid(onlineRequired);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		if (!this.displayMenu)
			return false;
		MenuHelper.createOptionsMenu(menu);
		return true;
	}

	public void onDestroy() {
		this.disposeController();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		default:
			flag = super.onKeyDown(keyCode, event);
			break;

		// Key code 4 is the back key. If the controller does not consume it and the activity is
		// backable, the default handling runs. Otherwise the key is swallowed: with backable false
		// and onBackClicked returning false, flag is true and nothing else happens.
		case 4:
			if ((this.webViewController == null || !this.webViewController
					.onBackClicked()) && this.backable)
				flag = super.onKeyDown(keyCode, event);
			else
				flag = true;
			break;
		}
		return flag;
	}

	/**
	 * Every selection is forwarded to SocialManager and always reported as handled.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		SocialManager.getInstance().onMenuItemSelected(this, item);
		return true;
	}

	protected void onPause() {
		super.onPause();
		try {
			this.webViewController.stopLocation(false);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String targetUrl = getIntent().getStringExtra("target_url");
		// LocationTracker re-registers the controller only if an earlier pause moved it to the
		// paused list.
		LocationTracker.getInstance().resume(webViewController);
		// The initial URL is reopened when target_url is empty or equals the fixed prefix plus
		// initUrl. With initUrl "static_home", a target of that prefix followed by "static_home"
		// opens the init URL instead of navigating.
		if ((!StringUtils.isNotEmpty(targetUrl)) || (targetUrl.equals("papaya://slidenewpage?" + this.initUrl))) {
			this.webViewController.openInitUrlIfPossible();
			return;
		}
		this.openUrl(targetUrl);
	}

	public void openUrl(String url) {
		this.webViewController.openUrl(url);
	}

	/**
	 * The view found by resource id "webbase" must be a RelativeLayout, or the cast throws.
	 */
	protected WebController prepareWebViewController() {
		return new WebController((RelativeLayout) findViewById(ResourceUtils.id("webbase")), getInitUrl());
	}

	public void showInfo(String info) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}
}
