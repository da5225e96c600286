package com.jalvedex.webview;

import android.database.Cursor;

/**
 * Achievements unlocked on the device and not yet taken by the server's achievement page, in a
 * file under SocialManager's database dir.
 */
public final class AchievementDatabase extends SettingDatabase {
	public AchievementDatabase(String fileName) {
		super(fileName);
		update("CREATE TABLE IF NOT EXISTS achievement (id INTEGER PRIMARY KEY)");
	}

	public final void clearAchievements() {
		update("DELETE FROM achievement");
	}

	/**
	 * The unlocked achievement ids as a JSON array, for example [3,7].
	 */
	public final String stringList() {
		JsonArray ids = new JsonArray();
		Cursor cursor = null;
		try {
			cursor = query("SELECT id FROM achievement ORDER BY id", null);
			while (cursor.moveToNext()) {
				ids.put(cursor.getInt(0));
			}
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to list achievements");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids.toString();
	}
}
