package com.jalvedex.webview;

import android.database.Cursor;

import com.jalvedex.social.PPYLocalScore;

import java.util.ArrayList;
import java.util.List;

/**
 * Scores kept on the device, one row per score with the epoch second it was made, in a file under
 * SocialManager's database dir.
 */
public final class ScoreDatabase extends SettingDatabase {
	public ScoreDatabase(String fileName) {
		super(fileName);
		update("CREATE TABLE IF NOT EXISTS score (id INTEGER PRIMARY KEY AUTOINCREMENT, score INTEGER, time INTEGER)");
	}

	public final void addScore(int score) {
		update("INSERT INTO score (score, time) VALUES (?, ?)", Integer.valueOf(score),
				Long.valueOf(System.currentTimeMillis() / 1000L));
	}

	/**
	 * The best max scores, highest first; equal scores in the order they were made.
	 */
	public final List<PPYLocalScore> listScores(int max) {
		ArrayList<PPYLocalScore> scores = new ArrayList<PPYLocalScore>();
		Cursor cursor = null;
		try {
			cursor = query("SELECT score, time FROM score ORDER BY score DESC, id ASC LIMIT ?",
					new Object[] { Integer.valueOf(max) });
			while (cursor.moveToNext()) {
				scores.add(new PPYLocalScore(cursor.getInt(0), cursor.getInt(1)));
			}
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to list scores");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return scores;
	}
}
