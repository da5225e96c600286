package com.obmerel.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.soltarel.demo.MainActivity;

import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class CMainAppRemoteConfigTest {

	private ConfigServer mServer;

	@After
	public void stopServer() {
		if (mServer != null)
			mServer.stop();
	}

	@Test
	public void urlTableFromServerReplacesDefaults() throws Exception {
		mServer = RemoteConfigStarts.serve("{'config_rcus': {'K_RCU_ADS': 'http://mobile.vendor.example/app_ads_v2',"
				+ " 'K_RCU_RECOMMAND': 'http://mobile.vendor.example/app_recommand_v2'}}");
		RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();

		assertEquals("http://mobile.vendor.example/app_ads_v2", CMainApp.getRemoteConfigUrl(CMainApp.RCU_ADS));
		assertEquals("http://mobile.vendor.example/app_recommand_v2", CMainApp.getRemoteConfigUrl(CMainApp.RCU_RECOMMAND));
		// a key the table leaves out keeps its default
		assertEquals("http://mobile.vendor.example/app_admob_interstitial", CMainApp.getRemoteConfigUrl(CMainApp.RCU_AD_INTERSTITIAL));

		// the next start asks the new addresses
		RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();
		assertTrue(mServer.getRequests().toString().contains("http://mobile.vendor.example/app_ads_v2?"));
		assertTrue(mServer.getRequests().toString().contains("http://mobile.vendor.example/app_recommand_v2?"));
	}

	@Test
	public void interstitialIdLandsInStats() throws Exception {
		mServer = RemoteConfigStarts.serve("{'app_admob_interstitial': {'rai_id': 'unit-42'}}");
		RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();

		assertEquals("unit-42", CMainApp.mStats.getValueStr("rai_id", ""));
	}

	@Test
	public void recommendedAppOfferedUnlessInstalled() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.chess";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		mServer = RemoteConfigStarts.serve("{'app_recommand': {'recommand_nodes': ["
				+ "{'rn_package': 'com.example.chess', 'rn_tips': 'Play chess', 'rn_link': 'http://mobile.vendor.example/chess.apk'},"
				+ "{'rn_package': 'com.example.go', 'rn_tips': 'Play go & win', 'rn_link': 'http://mobile.vendor.example/go.apk?x=1'}]}}");
		MainActivity act = RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();

		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		assertEquals("Play go & win", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://mobile.vendor.example/go.apk?x=1", opened.getDataString());
	}

	@Test
	public void failedOrUnparsableAnswersKeepDefaults() throws Exception {
		// no answer (404) for the interstitial id and the recommended apps; text that does not parse for the rest
		mServer = RemoteConfigStarts.serve("{'config_rcus': 'not hex', 'app_ads': '7B7B'}");
		MainActivity act = RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();

		// each start request reached the server (a late request of an earlier test may come too)
		for (String path : new String[] { "/config_rcus?", "/app_ads?", "/app_recommand?", "/app_admob_interstitial?" })
			assertTrue(path, mServer.getRequests().toString().contains(path));
		assertEquals("http://mobile.vendor.example/app_ads", CMainApp.getRemoteConfigUrl(CMainApp.RCU_ADS));
		assertEquals("", CMainApp.mStats.getValueStr("rai_id", ""));
		assertEquals("", CMainApp.mStats.getValueStr("K_RESP_CONTENT_ADS", ""));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(act.isFinishing());

		// the next start runs on the defaults
		act = RemoteConfigStarts.start();
		RemoteConfigStarts.awaitAnswers();
		assertFalse(act.isFinishing());
	}
}
