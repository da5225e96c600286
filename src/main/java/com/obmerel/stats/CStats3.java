/*
 * Keeps every value as a string in a SharedPreferences file named after the package, with a
 * Keyczar Signer signature under the key prefixed "MD5_". Ints and booleans are converted to and
 * from text around getValueStr and setValueStr. A read returns the caller's default whenever the
 * signature is missing or fails to verify. On construction, a background thread re-signs all
 * existing entries once, guarded by a signed flag.
 */
package com.obmerel.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obmerel.core.common.MyLog;
import com.obmerel.core.idl.IStats;
import com.obmerel.facade.CMainApp;

import java.util.Iterator;
import java.util.Map;

import org.keyczar.Signer;
import org.keyczar.exceptions.KeyczarException;

class CStats3 implements IStats{
	private final String TAG = "CStats3";
	private final String K_UPDATA_FLAG = "K_UPDATA_FLAG_VER_3";
	private SharedPreferences mSharedPref = null;
	
	private final static String VERIFY_BASE = "MD5_";
	
	public CStats3() {
		super();
		
		Log.d(TAG, "Create Instance of CStats");

		Context context = CPlugin.getPluginManager().getMainContext();
		String sName = context.getPackageName() + ".stats"; 
		MyLog.i(TAG, "sName = " + sName);
		
		mSharedPref = CPlugin.getPluginManager().getMainContext().getSharedPreferences(sName, Context.MODE_PRIVATE);
		try {
			// If loading the keys throws, mSigner stays null. The later sign and verify calls then
			// throw inside their try blocks, so reads return defaults and writes store no new
			// signature.
			mSigner = new Signer(new KeyczarAssetsReader(CMainApp.getCommonResPath() + "hmackeys"));
		} catch (KeyczarException e) {
			e.printStackTrace();
		}
		
		// This runs after mSigner is set, because it reads the flag through the signature-checked
		// getValueBool.
		updateStats();
	}
	
	// Re-signs all stored values with the HMAC signer once, in the background
	private void updateStats() {
		boolean isUpdated = getValueBool(K_UPDATA_FLAG, false);
		if (!isUpdated) {
			Thread t = new Thread(){
				@Override
				public void run() {
					// The thread takes a snapshot of every entry and skips the signature keys.
					// Every other value, whatever its stored type, is rewritten as its
					// String.valueOf text with a fresh signature.
					Map <String, ?> allKeys = mSharedPref.getAll();
					
					for(Iterator<?> it = allKeys.entrySet().iterator(); it.hasNext();) {
					    Map.Entry entry = (Map.Entry)it.next();
					    String key = (String)entry.getKey();
					    Object value = entry.getValue();
					    if (key.startsWith(VERIFY_BASE) == false) {
					    	setValueStr(key, String.valueOf(value));
					    }
					}
					MyLog.w(TAG, "updateStats successful");
					// The flag is set only after the loop finishes, so if the process dies midway
					// the update runs again at the next construction.
					setValueBool(K_UPDATA_FLAG, true);
				}
			};
			t.start();
		}
	}
	
	@Override
	public int getValueInt(String key, int defaultVal) {
		// The default passes through as text. For example, defaultVal 5 becomes "5" and parses
		// back to 5 when the signature check fails.
		String val = getValueStr(key, String.valueOf(defaultVal));
		return Integer.valueOf(val);
	}

	@Override
	public void setValueInt(String key, int val) {
		setValueStr(key, String.valueOf(val));
	}

	@Override
	public boolean getValueBool(String key, boolean defaultVal) {
		String val = getValueStr(key, String.valueOf(defaultVal));
		return Boolean.valueOf(val);
	}

	@Override
	public void setValueBool(String key, boolean val) {
		setValueStr(key, String.valueOf(val));
	}
	
	Signer mSigner = null;
	@Override
	public String getValueStr(String key, String defaultVal) {
		String val = mSharedPref.getString(key, defaultVal);
		String valSign = mSharedPref.getString(VERIFY_BASE + key, "");
		
		try {
			// Any exception from verify, including one from a null signer, also ends at
			// defaultVal.
			if (mSigner.verify(val, valSign)) {
				return val;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultVal;
	}
	
	@Override
	public void setValueStr(String key, String val) {
		// The value is committed before its signature, each in its own commit.
		mSharedPref.edit().putString(key, val).commit();
		try {
			mSharedPref.edit().putString(VERIFY_BASE + key, mSigner.sign(val)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getValueInt(String key, int defaultVal, boolean isDebug) {
		// isDebug is ignored, so every int read is signature-checked.
		return getValueInt(key, defaultVal);
	}

}
