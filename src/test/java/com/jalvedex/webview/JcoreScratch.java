package com.jalvedex.webview;

import static org.junit.Assert.*;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JcoreScratch {
	@Test
	public void scratch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Field f = SocialManager.class.getDeclaredField("databaseDir");
		f.setAccessible(true);
		f.set(SocialManager.getInstance(), app.getDir("ppy_db", 0));
		SettingDatabase db = SettingDatabase.openMemoryDatabase();
		db.kvSave("a", "1", 0);
		db.kvSave("b", "x", -1);
		db.kvSaveInt("c", 7, 100);
		assertEquals(1, db.kvInt("a", 5));
		assertEquals("x", db.newKV("b"));
		assertEquals(7, db.kvInt("c", 0));
		assertTrue(db.update("update kv set value=? where key=?", "9", "a"));
		assertEquals(9, db.kvInt("a", 0));
		db.update("insert into kv (key, value, life) values (?, ?, ?)", "old", "z", Integer.valueOf(5));
		assertNull(db.newKV("old"));
		Object[][] rows = db.newQueryResult("select key, value, life from kv where life<=? order by key", JsonUtil.parseJsonAsArray("[0, 2]"));
		System.out.println(java.util.Arrays.deepToString(rows));
		assertFalse(db.update("bogus sql"));
		db.setSynchronousLevel(0);
		db.close();
		SettingDatabase fdb = SettingDatabase.openFileDatabase("6.x.db");
		fdb.kvSave("k", "v", 0);
		fdb.close();
		assertEquals("v", SettingDatabase.openFileDatabase("6.x.db").newKV("k"));
		PageDatabase pages = new PageDatabase("pages.db");
		pages.update("BEGIN TRANSACTION");
		pages.savePage("static_home", "<html/>", 0, 3);
		pages.update("END TRANSACTION");
		pages.setVersion(12);
		assertEquals(12, pages.getVersion());
		assertEquals("<html/>", pages.newPageContent("static_home"));
		assertNull(pages.newPageContent("nope"));
		ScoreDatabase scores = new ScoreDatabase("s");
		scores.addScore(5); scores.addScore(9); scores.addScore(7);
		assertEquals(2, scores.listScores(2).size());
		assertEquals(9, scores.listScores(2).get(0).score);
		AchievementDatabase ach = new AchievementDatabase("a");
		ach.update("insert into achievement (id) values (?)", 4);
		assertEquals("[4]", ach.stringList());
		ach.clearAchievements();
		assertEquals("[]", ach.stringList());
		JsonObject o = JsonUtil.parseJsonObject("{\"a\":{\"b\":[1,2]}}");
		assertTrue(JsonUtil.getJsonValue(o, "a") instanceof JsonObject);
		assertEquals("{}", JsonUtil.parseJsonObject(null).toString());
		assertEquals("[1,\"x\",null]", JsonUtil.object2JSONString(java.util.Arrays.asList(1, "x", null)));
		System.out.println(Config.baseUrl + " " + Config.apiBaseUrl + " " + new LoginRequest().getUrl());
	}
}
