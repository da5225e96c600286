/*
 * Plugin entry point: init looks up the settings interface, creates the HTTP service, registers it
 * with the plugin manager and applies a proxy from stored settings; uninit unregisters the
 * service.
 */
package com.obmerel.httpservice;

import com.obmerel.core.idl.IHttpService;
import com.obmerel.core.idl.IPlugin;
import com.obmerel.core.idl.IPluginManager;
import com.obmerel.core.idl.ISetting;

public class CPlugin implements IPlugin {
	/**
	 * Static so other classes in the package can reach the manager through getPluginManager once
	 * init has run.
	 */
	private static IPluginManager mPluginManager = null;
	private static ISetting mSetting =null; 
	CHttpService mHttpService = null;
	public static IPluginManager getPluginManager() {
		return mPluginManager;
	}
	@Override
	public boolean init(IPluginManager pm) {
		mPluginManager = pm;
		mSetting = (ISetting)mPluginManager.queryInterface(ISetting.IID);
		mHttpService = new CHttpService();
		mPluginManager.registerInstance(IHttpService.IID, mHttpService);
		
		String proxyHost = mSetting.getValueStr("http_proxy_host", "");
		int proxyPort = mSetting.getValueInt("http_proxy_port", 0);
		// The proxy is set only when both a non-empty host and a nonzero port are stored; the
		// defaults "" and 0 mean no proxy.
		if (!"".equals(proxyHost) && proxyPort != 0) {
			mHttpService.setProxy(proxyHost, proxyPort);
		}
		return true;
	}

	@Override
	public boolean uninit() {
		mHttpService = null;
		mPluginManager.unregisterInstance(IHttpService.IID);
		return true;
	}
}
