/*
 * Plugin entry point that shares the plugin manager statically and registers a CStats3 instance as
 * the IStats service. Uninit drops and unregisters that instance.
 */
package com.obmerel.stats;

import com.obmerel.core.idl.IPlugin;
import com.obmerel.core.idl.IPluginManager;
import com.obmerel.core.idl.IStats;

public class CPlugin implements IPlugin {

	private static IPluginManager mPluginManager = null;
	public static IPluginManager getPluginManager() {
		return CPlugin.mPluginManager;
	}

	IStats mStats = null;

	@Override
	public boolean init(IPluginManager pPluginManager) {
		// This must be assigned before CStats3 is built, because its constructor gets the context
		// through getPluginManager().
		mPluginManager = pPluginManager;
		
		mStats = new CStats3();		
		mPluginManager.registerInstance(IStats.IID, mStats);

		return true;
	}

	@Override
	public boolean uninit() {
		mStats = null;		
		mPluginManager.unregisterInstance(IStats.IID);
		return true;
	}

}
