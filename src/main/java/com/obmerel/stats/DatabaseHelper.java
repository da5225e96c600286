/*
 * SQLite helper for a single key/value table, stored in a database file named after that table.
 * setKeyValue runs in a transaction that replaces any rows for a key with one new row stamped with
 * the current time. getKeyValue reads the value of the first matching row into a ValueObject
 * holder and reports whether a non-null value was found. onUpgrade only logs, so the table created
 * by onCreate keeps its schema.
 */
package com.obmerel.stats;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmerel.core.common.MyLog;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    // Database Version
    // Update the database version if the table has changed
    public static final int DATABASE_VERSION = 8;

    DatabaseHelper(Context context) {
        super(context, StatsTable.TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create the key/value stats table
        db.execSQL("CREATE TABLE " + StatsTable.TABLE_NAME + " (" +
                    StatsTable._ID + " INTEGER PRIMARY KEY," +
                    StatsTable.TC_CREATED + " INTEGER," +
                    StatsTable.TC_KEY + " Text," +
                    StatsTable.TC_VALUE + " Text" +
                    ");");


    }


    // Upgrade database when version is changed.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        MyLog.i(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ".");
        
    }

    /**
     * Out-parameter holder that lets getKeyValue fill in the value while returning its found flag
     * separately.
     */
    public static class ValueObject {
    	String value;
    }    

    public boolean getKeyValue(String key, ValueObject valueObj) {
        boolean ret = false;
        // The database is opened writable even though it is only queried. On first open,
        // SQLiteOpenHelper creates the table through onCreate.
        SQLiteDatabase db = this.getWritableDatabase();
 
    	String[] col = new String[] { 
    			StatsTable.TC_VALUE};

        String selection = StatsTable.TC_KEY + "=?";		
		// The key is bound as a selection argument, so it is matched literally rather than spliced
		// into the SQL.
		Cursor cursor = db.query(StatsTable.TABLE_NAME, col, selection, new String[] { String.valueOf(key) }, null, null, null);

			
        // Only the first row is read, since setKeyValue keeps one row per key. A row whose value
        // is NULL still sets value to null and makes the method return false.
        if(cursor!=null && cursor.getCount() > 0 ) {
    		cursor.moveToFirst();

        	valueObj.value = cursor.getString(0);
        	
        	if (valueObj.value == null ) {
        		
        	} else {
        		MyLog.i(TAG, "cursor, key = " + key + ", value = " + valueObj.value);
        		ret = true;
        	}
        	
        }
        
        return ret;
    }

    public void setKeyValue(String key, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        // Deleting and then inserting replaces the key's row. The transaction makes the two
        // statements apply together or not at all.
        String deleteSql = "DELETE FROM " + StatsTable.TABLE_NAME + " where " + StatsTable.TC_KEY + " = ?;";
        String insertSql = "INSERT INTO " + StatsTable.TABLE_NAME + "(" + StatsTable.TC_KEY + "," + 
        			StatsTable.TC_VALUE + ", " + 
        			StatsTable.TC_CREATED + 
        			")Values (?,?,?);" ;
        
        db.beginTransaction();
        try {
            db.execSQL(deleteSql, new Object[] { String.valueOf(key) });	
            // All three arguments are bound as text, and a null value becomes "null". tc_created
            // gets the millisecond clock, which SQLite stores as an integer under the column's
            // INTEGER affinity.
            db.execSQL(insertSql, new Object[] { String.valueOf(key), String.valueOf(value),
                    String.valueOf(System.currentTimeMillis()) });	            

            // Without this mark, endTransaction rolls back both statements.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }        
    }    
    
    
}
