package com.jalvedex.webview;

import android.view.Menu;

/**
 * The options menu the SDK's screens share. Item ids are the ones SocialManager.onMenuItemSelected
 * dispatches on.
 */
public final class MenuHelper {
	private static final String[] itemNames = { "menu.home", "menu.apps", "menu.friends", "menu.more", "menu.lbs", "menu.circle" };

	private MenuHelper() {
	}

	public static void createOptionsMenu(Menu menu) {
		menu.clear();
		for (int i = 0; i < itemNames.length; i++) {
			menu.add(0, i, i, LocalStrings.getString(itemNames[i]));
		}
	}
}
