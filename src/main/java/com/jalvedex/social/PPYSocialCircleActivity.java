package com.jalvedex.social;

import com.jalvedex.webview.BaseWebActivity;

public class PPYSocialCircleActivity extends BaseWebActivity {

	@Override
	protected String getDefaultInitUrl() {
		// Starts from "static_mycircles" instead of BaseWebActivity's default init URL.
		return "static_mycircles";
	}

}
