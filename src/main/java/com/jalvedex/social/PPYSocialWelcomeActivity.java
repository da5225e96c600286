/*
 * Opening web screen at "static_welcome". After the inherited onCreate runs, it turns off the
 * backable and displayMenu flags.
 */
package com.jalvedex.social;

import android.os.Bundle;

import com.jalvedex.webview.BaseWebActivity;

public class PPYSocialWelcomeActivity extends BaseWebActivity {

	@Override
	protected String getDefaultInitUrl() {
		return "static_welcome";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backable = false;
		displayMenu = false;
	}
}
