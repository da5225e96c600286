/*
 * Column name constants for puzzle rows: owning folder id, data, state, time, creation and
 * last-played times and a note, plus _ID and _COUNT from BaseColumns.
 */
package com.soltarel.opensudoku.db;

import android.provider.BaseColumns;

abstract public class SudokuColumns implements BaseColumns {
	public static final String FOLDER_ID = "folder_id";
	public static final String DATA = "data";
	public static final String STATE = "state";
	public static final String TIME = "time";
	public static final String CREATED = "created";
	public static final String LAST_PLAYED = "last_played";
	public static final String PUZZLE_NOTE = "puzzle_note";
}
