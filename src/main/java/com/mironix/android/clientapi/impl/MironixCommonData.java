/*
 * Shared constants and helpers for the client library. They cover keys for the client's
 * transaction data, the update-check endpoints and the URLSource running modes, plus turning a
 * returned activity result into an IMironixResult. tempFileName is static state written by
 * FileManager's download and readable by any caller.
 */
package com.mironix.android.clientapi.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mironix.android.clientapi.IMironixResult;
import com.mironix.android.clientapi.MironixClient;
import com.mironix.android.clientapi.MironixStatus;

public class MironixCommonData {
	
	public static String tempFileName = "";
	
	private static URLSource runningType = URLSource.LIVE;
	
	
	
 /**
  * Keys used in the client's transaction map, except URL_UPDATE_PATH, which is the key read from
  * the update-check response.
  */
 public class CommonParamName{
  	    public static final String RUNNING_TYPE = "mironix_running_type";
	    public static final String WEB_ADDRESS 	= "mironix_web_address";
	    public static final String URL_ADDRESS 	= "mironix_url_address";
	    public static final String URL_UPDATE_PATH 	= "UPDATE_PATH";
	    
  };

 	public static class Constants{
   	   
 		//!!!!!! AT THIS POINT THE SPECIFIC HOST TO INVOKE AND DOWNLOAD ONLY USED IN DEVELOPMENT PHASE AND CANNOT BE MODIFIED BY DEVELOPERS
 		public static final String MIRONIX_URL_DEVELOPMENT = "http://203.0.113.20:8049/mid/examplepay/"; 
 		public static final String MIRONIX_URL_STAGING   = "http://staging.examplepay.example/examplepay20/download/android/get/?method=update-check";
 		public static final String MIRONIX_URL_LIVE = "http://api.examplepay.example/download/android/get/?method=update-check";
 		public static final String MIRONIX_TEMP_FILE_NAME = "MironixTemp";
   	   
   	   
 	};
	
	public enum URLSource {
		DEVELOPMENT, STAGING, LIVE;
	}
	
	
	/**
	 * Matches exactly and case-sensitively, so anything else, including null or "live", falls back
	 * to runningType, which starts as LIVE.
	 */
	public static URLSource parseUrlSource(String string) {
		return "DEVELOPMENT".equals(string) ? URLSource.DEVELOPMENT
				: "STAGING".equals(string) ? URLSource.STAGING
						: "LIVE".equals(string) ? URLSource.LIVE : runningType;
	}
	
	
	//protocol that parsing the result intent (the results of the purchase)
	private static MironixResult parseResultIntent(Intent intent) {
		// Reads a positional resultList: 0 guid, 1 status, 2 error code, 3 message, 4 error
		// detail, 5 amount, 6 currency, 7 country, 8 msisdn, so it needs at least nine entries.
		// Numbers are parsed only when non-empty, and a bad one is printed and leaves the default.
		// For example, "12.5" sets amount to 12.5, while "abc" leaves it null.
		MironixResult result = new MironixResult();
		result.setResult(intent.getStringExtra("result"));
		String[] data = intent.getStringArrayExtra("resultList");
		if (data != null) {
			result.setGuid(data[0]);
			result.setStatus(MironixStatus.fromString(data[1]));
			if (!TextUtils.isEmpty(data[2])) {
				try {
					long code = Long.parseLong(data[2]);
					result.setErrorCode(code);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			result.setErrorMessage(data[3]);
			if (!TextUtils.isEmpty(data[4])) {
				try {
					int errorDetail = Integer.parseInt(data[4]);
					result.setErrorDetail(errorDetail);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(data[5])) {
				try {
					double amount = Double.parseDouble(data[5]);
					result.setAmount(amount);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			result.setCurrency(data[6]);
			result.setCountry(data[7]);
			result.setMsisdn(data[8]);
		}
		return result;
	}
	
	/**
	 * Only requestCode REQUEST_CODE together with resultCode 90 is parsed from the intent. Any
	 * other pair gives an ERROR result whose message names the unexpected codes.
	 */
	public static IMironixResult buildActivityResult(int requestCode, int resultCode, Intent data){
		MironixResult activityResult = new MironixResult();

		if (requestCode == MironixClient.REQUEST_CODE) {
			Log.v("requestCode", "" + requestCode);
			if (resultCode == 90) {
				Log.e("resultCode", "" + resultCode);
				
				activityResult = parseResultIntent(data);
			} else {
				Log.v("resultCode", "Unknown activity  resultCode: "
						+ resultCode);
				activityResult.setStatus(MironixStatus.ERROR);
				activityResult.setErrorMessage("Unknown activity resultCode: "
						+ resultCode);
			}
		} else {
			Log.v("requestCode", "Unknown activity requestCode: "
					+ requestCode);
			Log.v("resultCode", "Unknown activity  resultCode: "
					+ resultCode);
			activityResult.setStatus(MironixStatus.ERROR);
			activityResult.setErrorMessage("Unknown activity requestCode: "
					+ requestCode + " and resultCode: " + resultCode);
		}
		return activityResult;
	}
}
