/*
 * Stores the examination purposes, each an id and a text, in a local SQLite table. add and update
 * work on a database the caller passes in. get opens one through Shared.db and returns every row,
 * since the table has no expired flag to filter on.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Purpose_Of_Examination;

import java.util.ArrayList;

public class DB_Purpose_Of_Examination {

    public final String TABLE_NAME = "purpose_Of_Examination";

    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INTEGER PRIMARY KEY, " +
            "purpose TEXT)";

    /**
     * Inserts under the caller's id, which becomes the rowid, so a successful insert returns that
     * id. An id of 0, or a failed insert returning -1, gives false.
     */
    public Boolean add(SQLiteDatabase db, Purpose_Of_Examination purpose_Of_Examination){
        ContentValues values = new ContentValues();
        values.put("id", purpose_Of_Examination.id);
        values.put("purpose", purpose_Of_Examination.purpose);

        long newRowId = db.insert(TABLE_NAME, null, values);

        if(newRowId > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Only purpose is rewritten; id selects the row, and false means no row had that id.
     */
    public Boolean update(SQLiteDatabase db, Purpose_Of_Examination purpose_Of_Examination){
        ContentValues values = new ContentValues();
        values.put("purpose", purpose_Of_Examination.purpose);

        long rowsUpdated = db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(purpose_Of_Examination.id)});


        if(rowsUpdated > 0){
            return true;
        }else{
            return false;
        }
    }

    public ArrayList<Purpose_Of_Examination> get(){
        ArrayList<Purpose_Of_Examination> purpose_Of_Examinations = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        // The sort ignores case, so the order of the list does not depend on capitalisation.
        String sql = "SELECT * FROM purpose_Of_Examination ORDER BY purpose COLLATE NOCASE ASC;";

        Cursor cursor = db.rawQuery(sql, new String[]{});

        if (cursor.moveToFirst()){
            do {
                Purpose_Of_Examination purpose_Of_Examination = new Purpose_Of_Examination();

                purpose_Of_Examination.id = cursor.getInt(cursor.getColumnIndex("id"));
                purpose_Of_Examination.purpose = cursor.getString(cursor.getColumnIndex("purpose"));

                purpose_Of_Examinations.add(purpose_Of_Examination);

            }while (cursor.moveToNext());
        }
        cursor.close();

        return purpose_Of_Examinations;
    }
}
