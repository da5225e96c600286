package com.jalvedex.social;

import com.jalvedex.webview.BaseWebActivity;

public class PPYSocialMoreActivity extends BaseWebActivity {

	@Override
	protected String getDefaultInitUrl() {
		// Starts from "static_more" instead of BaseWebActivity's default init URL.
		return "static_more";
	}

}
