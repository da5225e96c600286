/*
 * Plugin entry point: init creates and registers the offer service, then sends the offer broadcast
 * carrying this app's own package name, so a receiver elsewhere can match the sender by package.
 * uninit unregisters the service.
 */
package com.obmerel.offer;

import android.content.Context;
import android.content.Intent;

import com.obmerel.core.idl.IOffer;
import com.obmerel.core.idl.IPlugin;
import com.obmerel.core.idl.IPluginManager;

public class CPlugin implements IPlugin {
	/**
	 * Static so COffer and COfferReceiver can reach the main context through getPluginManager once
	 * init has run.
	 */
	private static IPluginManager mPluginManager = null;
	IOffer mOffer = null;
	public static IPluginManager getPluginManager() {
		return mPluginManager;
	}
	@Override
	public boolean init(IPluginManager pm) {
		mPluginManager = pm;
		mOffer = new COffer();
		mPluginManager.registerInstance(IOffer.IID, mOffer);
		
		Context context = pm.getMainContext();
		Intent intent = new Intent(IOffer.INTENT_DZ_OFFER_BROADCAST);
		intent.putExtra(COffer.K_DZ_OFFER_PACKAGE, context.getPackageName());
		context.sendBroadcast(intent);
		return true;
	}
	@Override
	public boolean uninit() {
		mOffer = null;
		mPluginManager.unregisterInstance(IOffer.IID);
		return true;
	}
}
