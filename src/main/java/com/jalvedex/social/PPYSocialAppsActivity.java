package com.jalvedex.social;

import com.jalvedex.webview.BaseRequest;

public class PPYSocialAppsActivity extends BaseRequest {

	@Override
	protected String getDefaultInitUrl() {
		return "static_moreapps";
	}

}
