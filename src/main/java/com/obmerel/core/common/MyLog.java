package com.obmerel.core.common;

import android.util.Log;

/**
 * The app's log: writes to android.util.Log while printing is on.
 */
public class MyLog {
	private static boolean mPrintLog = true;

	public static void setPrintLog(boolean printLog) {
		mPrintLog = printLog;
	}

	public static void i(String tag, String msg) {
		if (mPrintLog) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (mPrintLog) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (mPrintLog) {
			Log.e(tag, msg);
		}
	}
}
