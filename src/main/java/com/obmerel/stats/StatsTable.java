/*
 * Names the stats table and its columns; the _ID column comes from BaseColumns.
 */
package com.obmerel.stats;

import android.provider.BaseColumns;

public abstract class StatsTable implements BaseColumns {
	public final static String TABLE_NAME = "table_stats";
	
	public final static String TC_CREATED = "tc_created";
    public final static String TC_KEY = "tc_key";
    public final static String TC_VALUE = "tc_value";
}
