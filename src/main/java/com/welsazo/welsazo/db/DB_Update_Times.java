/*
 * Keeps one timestamp string per table name in UpdateTimes. initData inserts the row, updateData
 * changes the time of an existing row, and getLastUpdateTime reads it back. initData has to run
 * for a table name before updateData can have any effect.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welsazo.welsazo.Shared;

public class DB_Update_Times {
    final public String TABLE_UPDATETIMES = "UpdateTimes";
    final public String KEY_ID = "UpdateTimeID";
    final public String KEY_DATA = "TableName";
    final public String KEY_TIME = "UpdateTime";
    final public String[] COLUMNS = { KEY_ID, KEY_DATA, KEY_TIME };
    public String CREATE_UPDATETIMES_TABLE = "CREATE TABLE UpdateTimes ( UpdateTimeID INTEGER PRIMARY KEY AUTOINCREMENT, TableName TEXT, UpdateTime TEXT)";

    public void initData(SQLiteDatabase db, String TableName, String UpdateTime) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_DATA, TableName);
            values.put(KEY_TIME, UpdateTime);
            db.insert(TABLE_UPDATETIMES, null, values);
        }
        catch(Exception e){
            Log.d("DB ERROR", e.getMessage());
        }
    }

    /**
     * Matches rows by TableName and never inserts, so a name never passed to initData stays
     * unrecorded. Errors are logged under the DB ERROR tag instead of being thrown.
     */
    public void updateData(String TableName, String UpdateTime) {
        try {
            SQLiteDatabase db = Shared.db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_DATA, TableName);
            values.put(KEY_TIME, UpdateTime);
            db.update(TABLE_UPDATETIMES, values, KEY_DATA + " = ?", new String[]{ String.valueOf(TableName) });
        }
        catch(Exception e){
            Log.d("DB ERROR", e.getMessage());
        }
    }


    /**
     * Returns UpdateTime from the first matching row; index 2 is that column because COLUMNS lists
     * id, name and time in that order. When no row matches, the default 1940/01/01 is returned.
     */
    public String getLastUpdateTime(String TableName) {
        String lastSync = "1940/01/01";
        SQLiteDatabase db = Shared.db.getReadableDatabase();

        Cursor cursor = db.query(TABLE_UPDATETIMES,
                COLUMNS,
                KEY_DATA + " = ?",
                new String[] { String.valueOf(TableName) },
                null,
                null,
                null,
                null);

        if (cursor != null)
            cursor.moveToFirst();

        if(cursor.getCount() != 0)
            lastSync = cursor.getString(2);

        cursor.close();
        return lastSync;
    }
}
