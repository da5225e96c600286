/*
 * Web screen that starts at "static_moreapps" instead of the inherited default URL.
 */
package com.jalvedex.social;

import com.jalvedex.webview.BaseWebActivity;

public class PPYSocialAppsActivity extends BaseWebActivity {

	@Override
	protected String getDefaultInitUrl() {
		return "static_moreapps";
	}

}
