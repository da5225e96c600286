package com.jalvedex.webview;

import android.database.Cursor;

/**
 * The page content database, a file under SocialManager's database dir: table page (name, content,
 * type, data) and the content version in the database's user_version.
 */
public final class PageDatabase extends SettingDatabase {
	public PageDatabase(String fileName) {
		super(fileName);
		update("CREATE TABLE IF NOT EXISTS page (name TEXT PRIMARY KEY, content TEXT, type INTEGER, data INTEGER)");
	}

	public final int getVersion() {
		return this.db.getVersion();
	}

	public final void setVersion(int version) {
		this.db.setVersion(version);
	}

	/**
	 * The stored content of the named page, or null.
	 */
	public final String newPageContent(String name) {
		String content = null;
		Cursor cursor = null;
		try {
			cursor = query("SELECT content FROM page WHERE name=?", new Object[] { name });
			if (cursor.moveToFirst()) {
				content = cursor.getString(0);
			}
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to read page %s", name);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return content;
	}

	public final void savePage(String name, String content, int type, int data) {
		update("INSERT OR REPLACE INTO page (name, content, type, data) VALUES (?, ?, ?, ?)", name, content,
				Integer.valueOf(type), Integer.valueOf(data));
	}
}
