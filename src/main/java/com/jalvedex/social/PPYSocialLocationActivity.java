/*
 * WebBaseHelper screen whose options menu is built by MenuHelper and whose selections go to
 * SocialManager, always reporting the selection as handled.
 */
package com.jalvedex.social;

import android.view.Menu;
import android.view.MenuItem;

import com.jalvedex.webview.MenuHelper;
import com.jalvedex.webview.SocialManager;
import com.jalvedex.webview.WebBaseHelper;

public class PPYSocialLocationActivity extends WebBaseHelper {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuHelper.createOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		SocialManager.getInstance().onMenuItemSelected(this, item);
		return true;
	}

}
