/*
 * Writes values as text rows in DatabaseHelper's SQLite key/value table and reads them from there
 * first. When a key has no row with a non-null value, the getters fall back to the same
 * SharedPreferences layout and digest check that CStats uses. Values already held in preferences
 * therefore still read back until the key is rewritten. The setters only write to the database.
 */
package com.obmerel.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IStats;

class CStats2 implements IStats{

	private final String TAG = "CStats";
	
	private final String VERIFY_BASE = "MD5_";
	private final String VERIFY_CODE_BASE = "f8284ca0-190f-11e1-bddb-0800200c9a66-";
	private String VERIFY_CODE = "";
	private String VERIFY_CODE_TICK = "FIRST_LOGIN";
	
	private SharedPreferences mSharedPref;
	private DatabaseHelper mOpenHelper;
	
	public CStats2() {
		super();
		
		Log.d(TAG, "Create Instance of CStats");

		String sName = CPlugin.getPluginManager().getMainContext().getPackageName() + ".stats"; 
		MyLog.i(TAG, "sName = " + sName);
		
		Context context = CPlugin.getPluginManager().getMainContext();
		mOpenHelper = new DatabaseHelper(context);
		mSharedPref = context.getSharedPreferences(sName, Context.MODE_PRIVATE);

		// generateVerifyCode looks up the tick in the database first, and a new tick is saved only
		// as a database row.
		VERIFY_CODE = generateVerifyCode();
	}

	// Builds the verify code from the stored first-login tick, storing the current time on first use
	private String generateVerifyCode() {
		String verifyCode = "";
		String verifyCodeTick = getValueStr(VERIFY_CODE_TICK, "");

		if (verifyCodeTick.length() <= 0) {
			verifyCodeTick = "" + System.currentTimeMillis();
			verifyCode = VERIFY_CODE_BASE + verifyCodeTick;
			
	        setValueStr(VERIFY_CODE_TICK, verifyCodeTick);
		} else {
			verifyCode =  VERIFY_CODE_BASE + verifyCodeTick;
		}
		
		return verifyCode;
	}

	@Override
	public int getValueInt(String key, int defaultVal) {
		DatabaseHelper.ValueObject valueObj = new DatabaseHelper.ValueObject();
		boolean ret = mOpenHelper.getKeyValue(key, valueObj);
		int val;
		if (ret) {
			// setValueInt wrote this row text with String.valueOf(int), so it parses back. Any
			// other row text would throw NumberFormatException here.
			val = Integer.valueOf(valueObj.value);
		} else {
			// There is no database row, so the preferences value is read and accepted only if its
			// stored digest matches.
			val = mSharedPref.getInt(key, defaultVal);
			
			String storedHash = mSharedPref.getString(VERIFY_BASE+key, "");
			String expectedHash = CUtility.getMD5( String.valueOf(val) + VERIFY_CODE );
	
			if(!storedHash.equalsIgnoreCase(expectedHash)) {
				//verify failed
				val = defaultVal;			
			}
		}
		
		return val;
	}

	@Override
	public void setValueInt(String key, int val) {
		mOpenHelper.setKeyValue(key, String.valueOf(val));
	}

	@Override
	public boolean getValueBool(String key, boolean defaultVal) {
		DatabaseHelper.ValueObject valueObj = new DatabaseHelper.ValueObject();
		boolean ret = mOpenHelper.getKeyValue(key, valueObj);
		boolean val;

		if (ret) {
			// Boolean.valueOf yields true only for "true", ignoring case. Any other row text reads
			// as false, not as defaultVal.
			val = Boolean.valueOf(valueObj.value);
		} else {
			val =  mSharedPref.getBoolean(key, defaultVal);
			
			String storedHash = mSharedPref.getString(VERIFY_BASE+key, "");
			String expectedHash = CUtility.getMD5( String.valueOf(val) + VERIFY_CODE );
			if(!storedHash.equalsIgnoreCase(expectedHash)) {
				//verify failed
				val = defaultVal;			
			}
		}
		
		return val;
	}

	@Override
	public void setValueBool(String key, boolean val) {
		mOpenHelper.setKeyValue(key, String.valueOf(val));
	}

	@Override
	public String getValueStr(String key, String defaultVal) {
		DatabaseHelper.ValueObject valueObj = new DatabaseHelper.ValueObject();
		boolean ret = mOpenHelper.getKeyValue(key, valueObj);
		String val;

		if (ret) {
			val = valueObj.value;
		} else {
			val = mSharedPref.getString(key, defaultVal);
			
			String storedHash = mSharedPref.getString(VERIFY_BASE+key, "");
			String expectedHash = CUtility.getMD5( val + VERIFY_CODE );
			if(!storedHash.equalsIgnoreCase(expectedHash)) {
				//verify failed
				val = defaultVal;			
			}
		}
		
		return val;
	}

	@Override
	public void setValueStr(String key, String val) {
		// DatabaseHelper.setKeyValue replaces rows by key, so the latest write wins. A null val is
		// stored as the text "null".
		mOpenHelper.setKeyValue(key, val);
	}
	
	@Override
	public int getValueInt(String key, int defaultVal, boolean isDebug) {
		DatabaseHelper.ValueObject valueObj = new DatabaseHelper.ValueObject();
		boolean ret = mOpenHelper.getKeyValue(key, valueObj);
		
		// The lookup order is the database row first. In debug mode it then reads the unchecked
		// preferences int; otherwise it uses the digest-checked path of getValueInt, which queries
		// the database again.
		return ret?
				Integer.valueOf(valueObj.value):
				isDebug?
					mSharedPref.getInt(key, defaultVal):
					getValueInt(key, defaultVal);
	}
}
