package com.obmerel.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmerel.core.idl.IStats;
import com.obmerel.facade.CMainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** stats are signed with the HMAC keyset from the assets, survive a restart, and reject tampering. */
@RunWith(RobolectricTestRunner.class)
public class CStats3Test {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("cc.miratia.stats", Context.MODE_PRIVATE);
	}

	/** Waits for the one-time re-signing pass that CStats3 starts on a fresh install. */
	private static void awaitResign() throws InterruptedException {
		for (int i = 0; i < 200 && !CMainApp.mStats.getValueBool("K_UPDATA_FLAG_VER_3", false); i++) {
			Thread.sleep(25);
		}
		assertTrue(CMainApp.mStats.getValueBool("K_UPDATA_FLAG_VER_3", false));
	}

	@Test
	public void signedValuesSurviveRestartAndTamperedOnesReadDefault() throws Exception {
		awaitResign();
		IStats stats = CMainApp.mStats;
		stats.setValueInt("score", 1234);
		stats.setValueStr("name", "abc");
		stats.setValueBool("sound", false);
		String sign = prefs().getString("MD5_score", "");
		assertFalse(sign.length() == 0);

		// a restart of the app builds the stats anew from the stored preferences
		((CMainApp) RuntimeEnvironment.getApplication()).onCreate();
		assertNotSame(stats, CMainApp.mStats);
		assertEquals(1234, CMainApp.mStats.getValueInt("score", 0));
		assertEquals("abc", CMainApp.mStats.getValueStr("name", ""));
		assertFalse(CMainApp.mStats.getValueBool("sound", true));

		// a value changed behind the app's back, or a signature moved to another key, reads the default
		prefs().edit().putString("score", "999999").commit();
		assertEquals(7, CMainApp.mStats.getValueInt("score", 7));
		prefs().edit().putString("MD5_name", sign).commit();
		assertEquals("dflt", CMainApp.mStats.getValueStr("name", "dflt"));
		// a value never written reads the default too
		assertEquals(5, CMainApp.mStats.getValueInt("never_written", 5));
	}
}
