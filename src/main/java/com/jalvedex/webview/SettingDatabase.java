package com.jalvedex.webview;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A SQLite database that pages reach through the bridge (db_scope_*). It lives in memory or in a
 * file under SocialManager's database dir, carries the id and scope it was opened for, and holds
 * the kv table (key, value, life). A positive life given to kvSave is a lifetime in seconds and is
 * stored as the epoch second the entry expires; zero or less never expires. Expired entries read
 * as missing.
 */
public class SettingDatabase {
	private static final String[] SYNCHRONOUS_LEVELS = { "OFF", "NORMAL", "FULL", "EXTRA" };

	protected SQLiteDatabase db;
	private String dbId;
	private int scope;

	/**
	 * Opens fileName under SocialManager's database dir, or a memory database for null.
	 */
	protected SettingDatabase(String fileName) {
		if (fileName == null) {
			this.db = SQLiteDatabase.create(null);
		} else {
			File dir = SocialManager.getInstance().getDatabaseDir();
			this.db = SQLiteDatabase.openOrCreateDatabase(new File(dir, fileName), null);
		}
	}

	public static SettingDatabase openMemoryDatabase() {
		SettingDatabase database = new SettingDatabase(null);
		database.createKVTable();
		return database;
	}

	public static SettingDatabase openFileDatabase(String fileName) {
		SettingDatabase database = new SettingDatabase(fileName);
		database.createKVTable();
		return database;
	}

	private void createKVTable() {
		this.db.execSQL("CREATE TABLE IF NOT EXISTS kv (key TEXT PRIMARY KEY, value TEXT, life INTEGER)");
	}

	public void close() {
		this.db.close();
	}

	public final String getDbId() {
		return this.dbId;
	}

	public final void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public final int getScope() {
		return this.scope;
	}

	public final void setScope(int scope) {
		this.scope = scope;
	}

	/**
	 * 0 is OFF, 1 NORMAL, 2 FULL, 3 EXTRA; other levels are ignored.
	 */
	public final void setSynchronousLevel(int level) {
		if (level >= 0 && level < SYNCHRONOUS_LEVELS.length) {
			// PRAGMA takes no bound parameters, so the level is one of the fixed names.
			this.db.execSQL("PRAGMA synchronous=" + SYNCHRONOUS_LEVELS[level]);
		}
	}

	/**
	 * The value of key, or null when it is missing or expired.
	 */
	public final String newKV(String key) {
		String value = null;
		Cursor cursor = null;
		try {
			cursor = query("SELECT value FROM kv WHERE key=? AND (life<=0 OR life>?)", new Object[] { key,
					Long.valueOf(System.currentTimeMillis() / 1000L) });
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to read kv %s", key);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	public final int kvInt(String key, int def) {
		return StringUtils.intValue(newKV(key), def);
	}

	public final void kvSave(String key, String value, int life) {
		long expiry = life > 0 ? System.currentTimeMillis() / 1000L + life : life;
		update("INSERT OR REPLACE INTO kv (key, value, life) VALUES (?, ?, ?)", key, value, Long.valueOf(expiry));
	}

	public final void kvSaveInt(String key, int value, int life) {
		kvSave(key, String.valueOf(value), life);
	}

	/**
	 * Runs a query with its arguments bound by type and returns every row; each column is a Long,
	 * Double, String, byte[] or null. A failing query gives no rows.
	 */
	public final Object[][] newQueryResult(String sql, Object[] args) {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		Cursor cursor = null;
		try {
			cursor = query(sql, args);
			int columns = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++) {
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						row[i] = Long.valueOf(cursor.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						row[i] = Double.valueOf(cursor.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_STRING:
						row[i] = cursor.getString(i);
						break;
					case Cursor.FIELD_TYPE_BLOB:
						row[i] = cursor.getBlob(i);
						break;
					default:
						row[i] = null;
					}
				}
				rows.add(row);
			}
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to query %s", sql);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rows.toArray(new Object[rows.size()][]);
	}

	/**
	 * Executes one statement with its arguments; false when it fails.
	 */
	public final boolean update(String sql, Object... args) {
		try {
			if (args == null || args.length == 0) {
				this.db.execSQL(sql);
			} else {
				Object[] bindArgs = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					bindArgs[i] = bindable(args[i]);
				}
				this.db.execSQL(sql, bindArgs);
			}
			return true;
		} catch (Exception e) {
			Codec.Logger.e(e, "Failed to execute %s", sql);
			return false;
		}
	}

	/**
	 * JSON null becomes SQL NULL, numbers, text, booleans and bytes stay, anything else is bound as
	 * its text.
	 */
	private static Object bindable(Object arg) {
		if (arg == null || arg == JSONObject.NULL) {
			return null;
		}
		if (arg instanceof Number || arg instanceof String || arg instanceof Boolean || arg instanceof byte[]) {
			return arg;
		}
		return arg.toString();
	}

	/**
	 * A cursor over sql with args bound by their types (rawQuery would bind them all as text).
	 */
	protected final Cursor query(String sql, final Object[] args) {
		return this.db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable,
					SQLiteQuery query) {
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						Object arg = bindable(args[i]);
						int index = i + 1;
						if (arg == null) {
							query.bindNull(index);
						} else if (arg instanceof Double || arg instanceof Float) {
							query.bindDouble(index, ((Number) arg).doubleValue());
						} else if (arg instanceof Number) {
							query.bindLong(index, ((Number) arg).longValue());
						} else if (arg instanceof Boolean) {
							query.bindLong(index, ((Boolean) arg).booleanValue() ? 1 : 0);
						} else if (arg instanceof byte[]) {
							query.bindBlob(index, (byte[]) arg);
						} else {
							query.bindString(index, (String) arg);
						}
					}
				}
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
	}
}
