package com.obmerel.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.obmerel.core.idl.IOffer;
import com.obmerel.facade.CBaseActivity;
import com.obmerel.facade.CMainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class COfferTest {

	/** obtainPoints shows the offer dialog; a sibling app's broadcast adds 50 points, kept within min and max. */
	@Test
	public void siblingBroadcastAddsPointsWithinRange() {
		Activity activity = Robolectric.buildActivity(CBaseActivity.class).setup().get();
		IOffer offer = CMainApp.mOffer;
		offer.setPointsRange(0, 80);
		assertEquals(0, offer.queryPoints());
		assertTrue(offer.isEmpty());

		offer.obtainPoints();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof COfferDlg);
		assertTrue(dlg.isShowing());
		activity.sendBroadcast(offerBroadcast("com.soltarel.bubble"));
		ShadowLooper.idleMainLooper();
		assertEquals(50, offer.queryPoints());

		// the receiver went away after one broadcast until points are asked for again
		activity.sendBroadcast(offerBroadcast("com.soltarel.linker"));
		ShadowLooper.idleMainLooper();
		assertEquals(50, offer.queryPoints());

		offer.obtainPoints();
		activity.sendBroadcast(offerBroadcast("com.example.other"));
		ShadowLooper.idleMainLooper();
		assertEquals(50, offer.queryPoints());

		offer.obtainPoints();
		activity.sendBroadcast(offerBroadcast("com.soltarel.linker"));
		ShadowLooper.idleMainLooper();
		assertEquals(80, offer.queryPoints());
		assertTrue(offer.isFull());
		assertFalse(offer.isEmpty());
	}

	private static Intent offerBroadcast(String packageName) {
		return new Intent(IOffer.INTENT_DZ_OFFER_BROADCAST).putExtra("K_DZ_OFFER_PACKAGE", packageName);
	}
}
