/*
 * Receives the offer broadcast, maps the sender's package name to a reward, credits it through the
 * offer service and then unregisters itself, so each obtainPoints registration credits at most
 * once.
 */
package com.obmerel.offer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmerel.core.common.MyLog;
import com.obmerel.facade.CMainApp;

class COfferReceiver extends BroadcastReceiver {
	private final String TAG = "COfferReceiver";

	@Override
	public void onReceive(Context context, Intent intent) { 
		String packageName= intent.getStringExtra(COffer.K_DZ_OFFER_PACKAGE);
		int val = 0;
		if (packageName!=null) {
			if (packageName.equals("com.soltarel.bubble")) {
				val = 50;
			}else if (packageName.equals("com.soltarel.bubble2")) {
				val = 50;
			} else if (packageName.equals("com.soltarel.linker")) {
				val = 50;
			}
		}
		// A missing extra or an unlisted package leaves val at 0. The receiver then returns
		// without unregistering and keeps listening.
		if (val==0) {
			return;
		}
		CMainApp.mOffer.updatePoints(val);
        MyLog.i(TAG, "onReceived  "+val+" points!");
        CPlugin.getPluginManager().getMainContext().unregisterReceiver(this);
	}
}
