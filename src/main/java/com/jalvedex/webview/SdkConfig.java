/*
 * Provides one eagerly created shared instance through getInstance, whose init takes a
 * PPYSocial.Config.
 */
package com.jalvedex.webview;

import com.jalvedex.social.PPYSocial;

public final class SdkConfig
{
	private static final SdkConfig instance = new SdkConfig();

	public static SdkConfig getInstance()
	{
		return instance;
	}

	public final void init(PPYSocial.Config config)
	{
	}
}
