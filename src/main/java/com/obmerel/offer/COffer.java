/*
 * Keeps an offer points balance in the app's stats store and clamps it to a range held in the same
 * store, with defaults 0 and 100000. updatePoints adds a delta and clamps the total. obtainPoints
 * registers COfferReceiver for the offer broadcast and shows the offer dialog. The receiver then
 * credits points when a matching broadcast arrives.
 */
package com.obmerel.offer;

import android.content.Context;
import android.content.IntentFilter;

import com.obmerel.core.idl.IOffer;
import com.obmerel.facade.CMainApp;

class COffer implements IOffer {
	private final static String TAG = "COffer";
	/**
	 * Static so a receiver registered by an earlier obtainPoints call can be unregistered before
	 * it is registered again.
	 */
	private static COfferReceiver mReceiver = null;
	
	protected static final String K_DZ_OFFER_PACKAGE = "K_DZ_OFFER_PACKAGE";
	protected static final  String K_DZ_OFFER_POINTS = "K_DZ_OFFER_POINTS";
	protected static final  String K_DZ_OFFER_POINTS_MAX = "K_DZ_OFFER_POINTS_MAX";
	protected static final String K_DZ_OFFER_POINTS_MIN = "K_DZ_OFFER_POINTS_MIN";
	protected static final int V_DZ_OFFER_POINTS_MAX_DEFAULT = 100000;
	protected static final int V_DZ_OFFER_POINTS_MIN_DEFAULT = 0;


	@Override
	public int queryPoints() {
		return CMainApp.mStats.getValueInt(K_DZ_OFFER_POINTS, 0);
	}

	@Override
	public void updatePoints(int nPoints) {
		// Clamp example with the default bounds: a balance of 99980 plus 50 gives 100030, stored
		// as 100000; a balance of 10 minus 30 gives -20, stored as 0.
		int val = CMainApp.mStats.getValueInt(K_DZ_OFFER_POINTS, 0);
		val += nPoints;
		int minPoints = CMainApp.mStats.getValueInt(K_DZ_OFFER_POINTS_MIN, V_DZ_OFFER_POINTS_MIN_DEFAULT);
		int maxPoints = CMainApp.mStats.getValueInt(K_DZ_OFFER_POINTS_MAX, V_DZ_OFFER_POINTS_MAX_DEFAULT);
		if (val<minPoints) {
			val = minPoints;
		} else if (val>maxPoints) {
			val = maxPoints;
		}
		CMainApp.mStats.setValueInt(K_DZ_OFFER_POINTS, val);
		
	}

	@Override
	public void obtainPoints() {
		tryObtainPoints();
	}
	
	private void tryObtainPoints() {
		if (mReceiver==null) {
			mReceiver = new COfferReceiver();
		} else {
			try {
				CPlugin.getPluginManager().getMainContext().unregisterReceiver(mReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    IntentFilter filter = new IntentFilter();  
	    filter.addAction(INTENT_DZ_OFFER_BROADCAST);
        CPlugin.getPluginManager().getMainContext().registerReceiver(mReceiver, filter);
        
        
        // The dialog uses the current activity as its context, while the receiver stays registered
        // on the main context independently of the dialog.
        COfferDlg dlg  = new COfferDlg((Context)CMainApp.getCurActivity( ), android.R.style.Theme_Light_NoTitleBar) ;
        dlg.show();
	}

	/**
	 * Stores the bounds only; the current balance is not re-clamped until the next updatePoints.
	 */
	@Override
	public void setPointsRange(int minPoints, int maxPoints) {
		CMainApp.mStats.setValueInt(K_DZ_OFFER_POINTS_MIN, minPoints);
		CMainApp.mStats.setValueInt(K_DZ_OFFER_POINTS_MAX, maxPoints);
	}

	/**
	 * Uses <= against the minimum, just as isFull uses >= against the maximum, so a balance
	 * sitting exactly on a bound counts as empty or full.
	 */
	@Override
	public boolean isEmpty() {
		return queryPoints() <= CMainApp.mStats.getValueInt(K_DZ_OFFER_POINTS_MIN, V_DZ_OFFER_POINTS_MIN_DEFAULT);
	}

	@Override
	public boolean isFull() {
		return queryPoints() >= CMainApp.mStats.getValueInt(K_DZ_OFFER_POINTS_MAX, V_DZ_OFFER_POINTS_MAX_DEFAULT);
	}

}
