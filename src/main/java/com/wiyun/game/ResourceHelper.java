package com.wiyun.game;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the resources of the game that holds it.
 */
public class ResourceHelper {
	private static int getIdentifier(String name, String type) {
		final Context context = WiGame.getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(String name) {
		return getIdentifier(name, "id");
	}

	public static int getLayout(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getStringId(String name) {
		return getIdentifier(name, "string");
	}

	public static String getString(String name) {
		return WiGame.getContext().getString(getStringId(name));
	}
}
