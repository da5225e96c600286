package com.soltarel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cc.miratia.R;

import com.obmerel.facade.CMainApp;
import com.obmerel.facade.RemoteConfigStarts;

import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityRemoteConfigTest {

	private ConfigServer mServer;

	@After
	public void stopServer() {
		if (mServer != null)
			mServer.stop();
	}

	private int appAdsRequests() {
		int n = 0;
		for (String uri : mServer.getRequests())
			if (uri.contains("/app_ads?"))
				n++;
		return n;
	}

	@Test
	public void adsConfigCachedAndAppliedOnNextStart() throws Exception {
		mServer = RemoteConfigStarts.serve("{'app_ads': {'enable_doozii_ads': true, 'enable_doozii_jctj': true,"
				+ " 'social_type': '', 'adview_hide_interval': 12, 'adview_tips': 'Tap for a hint'}}");
		MainActivity act = RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();
		assertTrue(CMainApp.mStats.getValueStr("K_RESP_CONTENT_ADS", "").length() > 0);
		assertEquals(View.INVISIBLE, act.findViewById(R.id.about).getVisibility());

		mServer.setAnswers("{}");
		act = RemoteConfigStarts.start();
		assertEquals(View.VISIBLE, act.findViewById(R.id.about).getVisibility());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.gameCenter).getVisibility());
		WebView doozii = (WebView) act.findViewById(R.id.wv_doozii_ads);
		assertEquals(View.VISIBLE, doozii.getVisibility());
		assertEquals(CMainApp.getRemoteConfigUrl(CMainApp.RCU_MAIN_HEADER), shadowOf(doozii).getLastLoadedUrl());
		assertEquals(12, CMainApp.mSetting.getValueInt("adview_hide_interval", -1));
		assertEquals("Tap for a hint", CMainApp.mSetting.getValueStr("adview_tips", ""));
	}

	@Test
	public void newerOptionalUpdateOffersItsLink() throws Exception {
		mServer = RemoteConfigStarts.serve("{'app_ads': {'update_node': {'un_code': 1, 'un_version': 99,"
				+ " 'un_tips': 'Version 99 is out', 'un_link': 'http://mobile.vendor.example/sudoku.apk'}}}");
		RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();

		MainActivity act = RemoteConfigStarts.start();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 99 is out", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://mobile.vendor.example/sudoku.apk", opened.getDataString());
		assertFalse(act.isFinishing());

		// an update no newer than the app's version offers nothing
		mServer.setAnswers("{'app_ads': {'update_node': {'un_code': 1, 'un_version': " + CMainApp.getVersionCode() + ","
				+ " 'un_tips': 'Same version', 'un_link': 'http://mobile.vendor.example/sudoku.apk'}}}");
		RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		RemoteConfigStarts.start();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void forcedUpdateComesFirstOnNextStartAndEndsTheApp() throws Exception {
		mServer = RemoteConfigStarts.serve("{'app_ads': {'update_node': {'un_code': 2, 'un_version': 99,"
				+ " 'un_tips': 'Update now', 'un_link': 'http://mobile.vendor.example/sudoku.apk'}}}");
		RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();
		// the cached config applies: the forced update is stored
		RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();
		assertEquals(99, CMainApp.mStats.getValueInt("K_FORCE_UN_VERSION", 0));

		int asked = appAdsRequests();
		MainActivity act = RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();
		assertEquals(asked, appAdsRequests());
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update now", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(act.isFinishing());

		act = RemoteConfigStarts.start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://mobile.vendor.example/sudoku.apk", shadowOf(act).getNextStartedActivity().getDataString());
		assertTrue(act.isFinishing());
	}
}
