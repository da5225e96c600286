/*
 * Holds two shared string constants, a log tag and a custom MIME type.
 */
package com.soltarel.opensudoku.utils;

public class Const {

	public static final String TAG = "OpenSudoku";

	public static final String MIME_TYPE_OPENSUDOKU =
	"application/x-opensudoku";

}
