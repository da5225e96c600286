package com.jalvedex.social;

import com.jalvedex.webview.BaseRequest;

public class PPYSocialMoreActivity extends BaseRequest {

	@Override
	protected String getDefaultInitUrl() {
		// Starts from "static_more" instead of BaseRequest's default init URL.
		return "static_more";
	}

}
