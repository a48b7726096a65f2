/*
 * Maps the location_Inspection_Users table, which assigns an inspection to a tablet user and
 * carries expired, erstr_Complete and toBeSynced flags. DB_Location_Inspection joins this table to
 * choose the jobs a user sees and counts: its job queries require erstr_Complete = 0, and getJobs
 * also requires expired = 0. Add and Update write through the caller's SQLiteDatabase, while
 * getForSync reads from Shared.db.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Location_Inspection_User;

import java.util.ArrayList;

public class DB_Location_Inspection_Users {
    public final String TABLE_NAME = "location_Inspection_Users";
    public String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    "id TEXT PRIMARY KEY, " +
                    "location_Inspection_Id TEXT, " +
                    "tabletUser_Id TEXT, " +
                    "expired INTEGER, " +
                    "erstr_Complete INTEGER, " +
                    "toBeSynced INTEGER) ";

    public Boolean Add(SQLiteDatabase db, Location_Inspection_User entry, Boolean toBeSynced) {
        // The erstr_Complete column, the spelling DB_Location_Inspection's queries use, is filled
        // from the model field erstR_Complete. Boolean values are stored as 1 or 0.
        ContentValues cv = new ContentValues();
        cv.put("id", entry.id);
        cv.put("location_Inspection_Id", entry.location_Inspection_Id);
        cv.put("tabletUser_Id", entry.tabletUser_Id);
        cv.put("expired", entry.expired);
        cv.put("erstr_Complete", entry.erstR_Complete);
        cv.put("toBeSynced", toBeSynced);

        // insert gives -1 on failure, for example when the id already exists, and that returns
        // false.
        long result = db.insert("location_Inspection_Users", null, cv);
        if (result > 0)
            return true;
        else
            return false;

    }

    public Boolean Update(SQLiteDatabase db, Location_Inspection_User entry, Boolean toBeSynced) {
        ContentValues cv = new ContentValues();
        cv.put("id", entry.id);
        cv.put("location_Inspection_Id", entry.location_Inspection_Id);
        cv.put("tabletUser_Id", entry.tabletUser_Id);
        cv.put("expired", entry.expired);
        cv.put("erstr_Complete", entry.erstR_Complete);
        cv.put("toBeSynced", toBeSynced);

        // False when no row carries entry.id; nothing is inserted then.
        long result = db.update("location_Inspection_Users", cv, "id = ?", new String[]{String.valueOf(entry.id)});
        if (result > 0)
            return true;
        else
            return false;

    }

    public ArrayList<Location_Inspection_User> getForSync() {
        ArrayList<Location_Inspection_User> list = new ArrayList<>();
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        // Returns every assignment flagged toBeSynced = 1, or an empty list when there are none.
        Cursor cursor = db.rawQuery("SELECT * FROM location_Inspection_Users WHERE toBeSynced = 1", new String[]{});
        if (cursor.moveToFirst()) {
            do {
                Location_Inspection_User entry = new Location_Inspection_User();
                entry.id = cursor.getString(cursor.getColumnIndex("id"));
                entry.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                entry.tabletUser_Id = cursor.getString(cursor.getColumnIndex("tabletUser_Id"));
                // getInt returns 0 for NULL, so a NULL expired or erstr_Complete reads as false.
                entry.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;
                entry.erstR_Complete = cursor.getInt(cursor.getColumnIndex("erstr_Complete")) > 0;

                list.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }
}
