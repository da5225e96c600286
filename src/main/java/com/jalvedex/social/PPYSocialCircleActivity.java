package com.jalvedex.social;

import com.jalvedex.webview.BaseRequest;

public class PPYSocialCircleActivity extends BaseRequest {

	@Override
	protected String getDefaultInitUrl() {
		// Starts from "static_mycircles" instead of BaseRequest's default init URL.
		return "static_mycircles";
	}

}
