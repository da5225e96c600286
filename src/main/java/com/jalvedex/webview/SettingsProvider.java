/*
 * Keeps one registry of SettingDatabase objects, keyed first by scope and then by id, shared
 * through a lazily created singleton. openDatabase returns the registered database, or has
 * createDatabase open and register one: in memory for scopes up to 3, as a file otherwise. Scope-3
 * databases are dropped on connection loss, and server pushes run statement updates against named
 * databases. dispose closes everything, deletes session files and resets the singleton, which also
 * happens when the last resource consumer unregisters.
 */
package com.jalvedex.webview;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class SettingsProvider implements Disposable
{
	private static SettingsProvider instance;
	private ConsumerRegistry resourceConsumers = new ConsumerRegistry();
	private HashMap<Integer, HashMap<String, SettingDatabase>> databasesByScope;

	private SettingsProvider()
	{
		this.databasesByScope = new HashMap();
	}

	public static synchronized SettingsProvider getInstance()
	{
		if (instance == null) instance = new SettingsProvider();
		return instance;
	}

	public final synchronized void addDatabase(SettingDatabase database)
	{
		if ((database == null) || (database.getDbId() == null)) {
			Codec.Logger.e("db or db name is null %s", new Object[] { database });
		} else
		{
			HashMap<String, SettingDatabase> scopeMap = ensureMap(database.getScope());
			// The first database registered for an id wins. A later one with the same id and scope
			// is not stored, though createDatabase still returns it.
			if (!scopeMap.containsKey(database.getDbId()))
				scopeMap.put(database.getDbId(), database);
		}
	}

	// Session databases are stored as files named "4.<...>.db"
	public final void clearSessionDB()
	{
        try
        {
            // Exceptions, such as listFiles returning null for a missing directory, are swallowed
            // so dispose can finish.
            File[] files = SocialManager.getInstance().getDatabaseDir().listFiles();
            for (int i = 0; i < files.length; ++i)
            {
                File file = files[i];
                String fileName = file.getName();
                if (fileName.startsWith("4.") && fileName.endsWith(".db"))
                                file.delete();
            }
        }
		catch(Exception e)
		{
		}
	}

	public final SettingDatabase connectionDB()
	{
		return openDatabase("__connection__", 3);
	}

	// Scopes up to 3 are kept in memory, higher scopes are backed by files
	protected final SettingDatabase createDatabase(String name, int scope)
	{
		SettingDatabase database = null;
		if (scope <= 3)
		{
			database = SettingDatabase.openMemoryDatabase();
			database.setDbId(name);
			database.setScope(scope);
		}
		else
		{
			String hashedName = Codec.md5(name);
			String fileName;
            // Scope 6 files are named only by scope and the MD5 of the id, as in "6.<md5>.db".
            // Other scopes add the user id, as in "4.<uid>.<md5>.db", so each user gets separate
            // files.
            if (scope == 6)
            {
                fileName = StringUtils.format("%d.%s.db", new Object[]{Integer.valueOf(scope), hashedName});
            }
			else
            {
                fileName = StringUtils.format("%d.%d.%s.db", new Object[]{Integer.valueOf(scope), Integer.valueOf(FriendManager.getInstance().getUID()), hashedName});
            }
            database = SettingDatabase.openFileDatabase(fileName);
            database.setDbId(name);
            database.setScope(scope);
            if (scope < 4)
            {
                database.setSynchronousLevel(0);
            }
		}
		// Registering here lets later openDatabase calls find this instance instead of opening
		// another.
		addDatabase(database);
        return database;
	}

	@Override
	public final synchronized void dispose()
	{
		Iterator<HashMap<String, SettingDatabase>> scopeIterator = this.databasesByScope.values().iterator();
		while (scopeIterator.hasNext())
		{
			Iterator<SettingDatabase> dbIterator = scopeIterator.next().values().iterator();
			while (dbIterator.hasNext())
				dbIterator.next().close();
		}
		this.databasesByScope.clear();
		clearSessionDB();
		instance = null;
	}

	/**
	 * Creates the per-scope map on first use. It is not synchronized itself and is called from
	 * addDatabase, which is.
	 */
	protected final HashMap<String, SettingDatabase> ensureMap(int scope)
	{
		HashMap<String, SettingDatabase> scopeMap = this.databasesByScope.get(Integer.valueOf(scope));
        if (scopeMap == null)
        {
            scopeMap = new HashMap<String, SettingDatabase>();
            this.databasesByScope.put(Integer.valueOf(scope), scopeMap);
        }
        return scopeMap;
	}

	public final synchronized SettingDatabase findDatabase(String id, int scope)
	{
		HashMap<String, SettingDatabase> scopeMap = this.databasesByScope.get(Integer.valueOf(scope));
        if (scopeMap != null)
        {
            return scopeMap.get(id);
        }
        return null;
	}

	public final void onConnectionEstablished()
	{
	}

	public final synchronized void onConnectionLost()
	{
		// Removing the scope-3 map means the next connectionDB call opens a new, empty in-memory
		// database.
		HashMap<String, SettingDatabase> connectionDbs = this.databasesByScope.get(Integer.valueOf(3));
		if (connectionDbs != null) {
			Iterator<SettingDatabase> dbIterator = connectionDbs.values().iterator();
			while (dbIterator.hasNext())
				dbIterator.next().close();
			this.databasesByScope.remove(Integer.valueOf(3));
		}
	}

	public final synchronized SettingDatabase openDatabase(String id, int scope)
	{
		SettingDatabase db = findDatabase(id, scope);
		if (db == null)	db = createDatabase(id, scope);
		return db;

	}

	public final synchronized void registerResourceConsumer(PageListener listener)
	{
		this.resourceConsumers.registerResourceConsumer(listener);
	}

	public final synchronized void serverPushedUpdate(ArrayList list)
	{
		// Message layout: [1] database id, [2] scope, [3] statement, and an optional [5] parameter
		// list. Scopes below 3 are ignored.
		String dbName = (String)list.get(1);
		int scope = StringUtils.intValue(list.get(2));
		if (scope < 3) return;
		SettingDatabase db = openDatabase(dbName, scope);
		Object[] params = null;
		if (list.size() > 5)
		{
			ArrayList pushedParams = (ArrayList)list.get(5);
			params = pushedParams.toArray(new Object[pushedParams.size()]);
		}
		db.update((String)list.get(3), params);
	}

	public final SettingDatabase sessionDB()
	{
		return openDatabase("__session__", 4);
	}

	public final SettingDatabase settingDB()
	{
		return openDatabase("__setting__", 6);
	}

	public final synchronized void unregisterResourceConsumer(PageListener listener)
	{
		this.resourceConsumers.unregisterResourceConsumer(listener);
		try
		{
			// Disposing when the last consumer leaves closes all databases, and any failure in
			// doing so is ignored.
			if (this.resourceConsumers.size() == 0)
				dispose();
		}
		catch (Exception e)
		{
		}
	}

	public final synchronized void updateFeatureVisible(ArrayList list)
	{
		// list[1] holds feature/value pairs read two at a time. For example, ["chat", 1] stores 1
		// under "k_visible_chat" in the session database, and an odd length would fail on the
		// missing value.
		ArrayList features = (ArrayList)list.get(1);
		SettingDatabase sessionDb = sessionDB();
		int i = 0;
		while (i < features.size())
		{
			String feature = (String)features.get(i);
			int visible = StringUtils.intValue(features.get(i + 1), 0);
			sessionDb.kvSaveInt("k_visible_" + feature, visible, -1);
			i += 2;
		}
	}
}
