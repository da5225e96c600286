/*
 * Keeps one process-wide registry that maps UUIDs to shared objects, and loads plugins into it.
 * createInstance must run before getInstance, because getInstance dereferences the instance. init
 * builds the settings store from a resource bundle and registers it. It then instantiates each
 * configured plugin class by reflection and keeps those whose init accepts the manager, and uninit
 * shuts the kept ones down in load order.
 */
package com.obmerel.core.common;

import android.content.Context;
import android.util.Log;

import com.obmerel.core.idl.IPlugin;
import com.obmerel.core.idl.IPluginManager;
import com.obmerel.core.idl.ISetting;
import com.obmerel.core.idl.IUnknown;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.Vector;

public class CPluginManager implements IPluginManager {

	private final String TAG = "CPluginManager";
	/**
	 * Set only by createInstance, so a second call replaces the manager along with its interface
	 * map and plugin list.
	 */
	private static CPluginManager mInstance = null;
	private HashMap<UUID, IUnknown> mInterfaces = new HashMap<UUID, IUnknown>();
	private Vector<IPlugin> mPlugins = new Vector<IPlugin>();
	private Context mContext = null;
	private ISetting mSetting = null;
	
	private final String PLUGIN_COUNT = "PLUGIN_COUNT";
	private final String PLUGIN_BASE = "PLUGIN_";

	private CPluginManager(Context base) {
		mContext = base;
	}

	public static void createInstance(Context base) {
		mInstance = new CPluginManager(base);
	}

	public static CPluginManager getInstance() {
		Log.d("CPluginManager", "CPluginManager getInstance" + mInstance.toString());
		return mInstance;
	}

	
	@Override
	public boolean registerInstance(UUID riid, IUnknown obj) {
		boolean ret = false;

		// Returns false only when an object equal to obj is already stored under riid; a different
		// object silently replaces the old one and the call returns true.
		if (!mInterfaces.containsKey(riid) || !mInterfaces.get(riid).equals(obj)) { //Prevent duplication registration from same instance.
			mInterfaces.put(riid, obj);
			ret = true;
		}

		return ret;
	}
	
	@Override
	public boolean unregisterInstance(UUID riid) {
		boolean ret = false;

		if (mInterfaces.containsKey(riid)) {
			mInterfaces.remove(riid);
			ret = true;
		}
		
		return ret;	
	}	

	@Override
	public IUnknown queryInterface(UUID riid) {
		Log.d("CPluginManager", "queryInterface: " + riid.toString());
		IUnknown ret = null;
		if (mInterfaces.containsKey(riid)) {
			ret = mInterfaces.get(riid);
		}

		return ret;
	}

	public int init() {
		// Clearing first means a repeated init keeps no plugins from an earlier run, though
		// entries in the interface map stay until they are unregistered.
		mPlugins.clear();
		
		loadCriticalPlugin();
		// A non-numeric PLUGIN_COUNT value makes getValueInt throw NumberFormatException out of
		// init.
		int pCount = mSetting.getValueInt(PLUGIN_COUNT, 0);
		// Plugin keys are numbered from 1, e.g. PLUGIN_COUNT=2 reads PLUGIN_1 and PLUGIN_2. Empty
		// names are skipped; a failed load or init is logged, left out, and the rest still load.
		for (int i = 1; i <= pCount; i++) {
			boolean ret = false;
			String pluginName = mSetting.getValueStr(PLUGIN_BASE + i, "");
			try {
				if (!"".equals(pluginName)) {
					// The name must be a fully qualified class with an accessible no-argument
					// constructor. Only the three reflection exceptions below are caught, so
					// anything else, such as a failed cast or an exception from p.init, ends init.
					IPlugin p = (IPlugin) Class.forName(pluginName)
							.newInstance();
					ret = p.init(this);
					if (ret) {
						mPlugins.add(p);
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			if (!ret && !"".equals(pluginName)) {
				Log.e("CPluginManager", "Loading Plugin \"" + pluginName
						+ "\" Failed! ");
			}
		}

		return 0;
	}

	private void loadCriticalPlugin() {
		// initialize setting first since setting data may be necessary
		mSetting = new CSetting();
		registerInstance(ISetting.IID, mSetting);
	}

	public int uninit() {
		for (int i=0;i<mPlugins.size();i++) {
			IPlugin p = mPlugins.get(i);
			p.uninit();
		}
		
		mPlugins.clear();
		return 0;
	}
	
	@Override
	public Context getMainContext(){
		return mContext;
	}

	/**
	 * Stores every value in one map keyed by name; values from the bundle and from the typed
	 * setters are strings, while setObject can store any object.
	 */
	private class CSetting implements ISetting {
		
		private final String TAG = "CSetting";
		private HashMap<String, Object> mObjs = new HashMap<String, Object>();
		
		public CSetting() {
			Log.d(TAG, "Create Instance of CSetting");
			// getBundle throws MissingResourceException when the config bundle is absent, which
			// aborts CSetting construction and so init.
			ResourceBundle config = ResourceBundle.getBundle("com.obmerel.core.common/config");
			Enumeration<String> it = config.getKeys();
			while (it.hasMoreElements()) {
				String key = it.nextElement();
				try {
					String value = config.getString(key);
					setValueStr(key, value);
				} catch (Exception e) {
					
				}
			}
		}
		
		@Override
		public int getValueInt(String key, int defaultVal) {
			if ( mObjs.containsKey(key) ) {
				// The cast assumes a string, so a key last written with setObject to a non-string
				// fails here with ClassCastException.
				String str = (String) mObjs.get(key);
				defaultVal = Integer.valueOf(str);
			}
			
			return defaultVal;
		}

		@Override
		public void setValueInt(String key, int val) {
			setValueStr(key, String.valueOf(val));
		}

		@Override
		public boolean getValueBool(String key, boolean defaultVal) {
			if ( mObjs.containsKey(key) ) {
				String str = (String) mObjs.get(key);
				// Boolean.valueOf yields true only for "true" in any letter case; any other text
				// gives false, not the default.
				defaultVal = Boolean.valueOf(str);
			}
			
			return defaultVal;
		}

		@Override
		public void setValueBool(String key, boolean val) {
			setValueStr(key, String.valueOf(val));
		}

		@Override
		public String getValueStr(String key, String defaultVal) {
			return mObjs.containsKey(key) ? (String) mObjs.get(key) : defaultVal;
		}

		@Override
		public void setValueStr(String key, String val) {
			mObjs.put(key, val);
		}
		
		

		@Override
		public Object getObject(String key, Object defaultVal) {
			return mObjs.containsKey(key) ? mObjs.get(key) : defaultVal;
		}

		@Override
		public void setObject(String key, Object val) {
			mObjs.put(key, val);
		}

		@Override
		public void clear() {
			mObjs.clear();
		}
		
		
	}
}
