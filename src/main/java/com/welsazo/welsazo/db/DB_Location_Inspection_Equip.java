/*
 * Maps the location_Inspection_Equip link table, where each row ties one equipment id to one
 * inspection id and carries completed and toBeSynced flags. add and update write through the
 * caller's SQLiteDatabase, while getForSync and markCompleted open Shared.db themselves.
 * markCompleted sets both flags to 1, which moves an item from the open list to the completed list
 * in DB_Location_Inspection.getEquipment and puts its row into getForSync's result.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Location_Inspection_Equip;

import java.util.ArrayList;

public class DB_Location_Inspection_Equip {
    public final String TABLE_NAME = "location_Inspection_Equip";
    public String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    "id TEXT PRIMARY KEY, " +
                    "location_Inspection_Id TEXT, " +
                    "equipment_Id TEXT, " +
                    "toBeSynced INTEGER, " +
                    "completed INTEGER) ";


    public Boolean add(SQLiteDatabase db, Location_Inspection_Equip entry, Boolean toBeSynced) {
        ContentValues cv = new ContentValues();
        cv.put("id", entry.id);
        cv.put("location_Inspection_Id", entry.location_Inspection_Id);
        cv.put("equipment_Id", entry.equipment_Id);
        cv.put("completed", entry.completed);
        cv.put("toBeSynced", toBeSynced);

        // insert returns -1 on failure, such as reusing an existing id, so false means nothing was
        // stored.
        long result = db.insert(TABLE_NAME, null, cv);
        if (result > 0)
            return true;
        else
            return false;

    }

    public Boolean update(SQLiteDatabase db, Location_Inspection_Equip entry, Boolean toBeSynced) {
        ContentValues cv = new ContentValues();
        cv.put("id", entry.id);
        cv.put("location_Inspection_Id", entry.location_Inspection_Id);
        cv.put("equipment_Id", entry.equipment_Id);
        cv.put("completed", entry.completed);
        cv.put("toBeSynced", toBeSynced);

        // False when no row has entry.id; no row is inserted in that case.
        long result = db.update(TABLE_NAME, cv, "id = ?", new String[]{String.valueOf(entry.id)});
        if (result > 0)
            return true;
        else
            return false;

    }

    public ArrayList<Location_Inspection_Equip> getForSync() {
        // Returns every link row still flagged for upload, or an empty list when there are none.
        ArrayList<Location_Inspection_Equip> list = new ArrayList<>();
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM location_Inspection_Equip WHERE toBeSynced = 1", new String[]{});
        if (cursor.moveToFirst()) {
            do {
                Location_Inspection_Equip entry = new Location_Inspection_Equip();
                entry.id = cursor.getString(cursor.getColumnIndex("id"));
                entry.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                entry.equipment_Id = cursor.getString(cursor.getColumnIndex("equipment_Id"));
                entry.completed = cursor.getInt(cursor.getColumnIndex("completed")) > 0;

                list.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    public void markCompleted(String location_Inspection_Id, String equipment_Id) {
        SQLiteDatabase db = Shared.db.getWritableDatabase();

        // Matches on the inspection and equipment pair rather than on the row id, so every link
        // row with that pair is updated, and toBeSynced becomes 1 whatever it was before.
        String sql = "UPDATE location_Inspection_Equip " +
                "SET completed = 1, toBeSynced=1 " +
                "WHERE location_Inspection_Id = ? " +
                "AND equipment_Id = ?";

        // execSQL returns nothing and throws SQLException if the statement fails; matching zero
        // rows is silent.
        db.execSQL(sql, new String[]{location_Inspection_Id, equipment_Id});
    }
}
