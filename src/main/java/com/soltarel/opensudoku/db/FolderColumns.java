/*
 * Column name constants for folder rows, plus _ID and _COUNT from BaseColumns.
 */
package com.soltarel.opensudoku.db;

import android.provider.BaseColumns;

abstract public class FolderColumns implements BaseColumns {
	public static final String NAME = "name";
	public static final String CREATED = "created";
}
