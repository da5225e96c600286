/*
 * Stores ints, booleans and strings in a SharedPreferences file named after the package. Beside
 * each value it keeps a CUtility.getMD5 digest of the value's text plus a verify code, under the
 * same key prefixed "MD5_". Each read recomputes that digest and returns the caller's default when
 * the stored digest differs or is absent. The constructor builds the verify code once, from a
 * first-login millisecond tick kept in the same store, so later digests are tied to that tick.
 */
package com.obmerel.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obmerel.core.common.CUtility;
import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IStats;

class CStats implements IStats{

	private final String TAG = "CStats";
	
	private final String VERIFY_BASE = "MD5_";
	private final String VERIFY_CODE_BASE = "f8284ca0-190f-11e1-bddb-0800200c9a66-";
	private String VERIFY_CODE = "";
	/**
	 * Store key that holds the first-login tick used to complete VERIFY_CODE.
	 */
	private String VERIFY_CODE_TICK = "FIRST_LOGIN";
	
	private SharedPreferences mSharedPref;
	
	public CStats() {
		super();
		
		Log.d(TAG, "Create Instance of CStats");

		// Preferences file name; for example, package "a.b" gives the file "a.b.stats".
		String sName = CPlugin.getPluginManager().getMainContext().getPackageName() + ".stats"; 
		MyLog.i(TAG, "sName = " + sName);
		
		mSharedPref = CPlugin.getPluginManager().getMainContext().getSharedPreferences(sName, Context.MODE_PRIVATE);

		// generateVerifyCode reads and writes through getValueStr and setValueStr, which hash with
		// VERIFY_CODE while it still holds its initial value. The tick's own digest therefore does
		// not include the tick-based code.
		VERIFY_CODE = generateVerifyCode();
	}

	// Builds the verify code from the stored first-login tick, storing the current time on first use
	private String generateVerifyCode() {
		String verifyCode = "";
		String verifyCodeTick = getValueStr(VERIFY_CODE_TICK, "");

		// No verified tick is present, either on a first run or because its digest did not match.
		// The current time becomes the tick and is saved.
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
		int val = mSharedPref.getInt(key, defaultVal);
			
		String storedHash = mSharedPref.getString(VERIFY_BASE+key, "");
		String expectedHash = CUtility.getMD5( String.valueOf(val) + VERIFY_CODE );

		// The comparison ignores case. A missing digest reads as "" and never matches, so a value
		// written without setValueInt reads back as defaultVal.
		if(!storedHash.equalsIgnoreCase(expectedHash)) {
			//verify failed
			val = defaultVal;
		}
		
		return val;
	}

	@Override
	public void setValueInt(String key, int val) {
		// The value and its digest are written in two separate commits.
		mSharedPref.edit().putInt(key, val).commit();
		mSharedPref.edit().putString(VERIFY_BASE+key, CUtility.getMD5(String.valueOf(val) + VERIFY_CODE)).commit();
	}

	@Override
	public boolean getValueBool(String key, boolean defaultVal) {
		boolean val =  mSharedPref.getBoolean(key, defaultVal);
		
		String storedHash = mSharedPref.getString(VERIFY_BASE+key, "");
		String expectedHash = CUtility.getMD5( String.valueOf(val) + VERIFY_CODE );
		if(!storedHash.equalsIgnoreCase(expectedHash)) {
			//verify failed
			val = defaultVal;
		}
		
		return val;
	}

	@Override
	public void setValueBool(String key, boolean val) {
		mSharedPref.edit().putBoolean(key, val).commit();
		mSharedPref.edit().putString(VERIFY_BASE+key, CUtility.getMD5( String.valueOf(val) + VERIFY_CODE) ).commit();
	}

	@Override
	public String getValueStr(String key, String defaultVal) {
		String val = mSharedPref.getString(key, defaultVal);

		String storedHash = mSharedPref.getString(VERIFY_BASE+key, "");
		String expectedHash = CUtility.getMD5( val + VERIFY_CODE );
		if(!storedHash.equalsIgnoreCase(expectedHash)) {
			//verify failed
			val = defaultVal;
		}
		
		return val;
	}

	@Override
	public void setValueStr(String key, String val) {
		mSharedPref.edit().putString(key, val).commit();
		mSharedPref.edit().putString(VERIFY_BASE+key, CUtility.getMD5( val + VERIFY_CODE) ).commit();
	}

	@Override
	public int getValueInt(String key, int defaultVal, boolean isDebug) {
		// Debug reads return the raw stored int without checking its digest.
		if (isDebug) {
			return mSharedPref.getInt(key, defaultVal);
		}
		else {
			return getValueInt(key, defaultVal);
		}
	}

}
