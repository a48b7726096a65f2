/*
 * Keeps a local table of colours, each keyed by the id it carries, and lists the ones not marked
 * expired, sorted by name. add and update turn SQLite's result into true or false.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Colour;

import java.util.ArrayList;

public class DB_Colours {

    public final String TABLE_NAME = "colours";
    /**
     * The id is declared INT rather than INTEGER, so it is an ordinary primary key column and not
     * an alias for the rowid. insert still returns the hidden rowid, which is above 0 when the
     * insert succeeds.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + "id INT PRIMARY KEY, "
            + "colour_Name TEXT, "
            + "expired INTEGER) ";


    public Boolean add(SQLiteDatabase db, Colour colour) {
        ContentValues values = new ContentValues();
        values.put("id", colour.id);
        values.put("colour_Name", colour.colour_Name);
        values.put("expired", colour.expired);

        long insert = db.insert(TABLE_NAME, null, values);
        if (insert > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns false when no row has this id, because update then reports 0 rows changed.
     */
    public Boolean update(SQLiteDatabase db, Colour colour) {
        ContentValues values = new ContentValues();
        values.put("colour_Name", colour.colour_Name);
        values.put("expired", colour.expired);

        long update = db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(colour.id)});
        if (update > 0) {
            return true;
        } else {
            return false;
        }
    }


    public ArrayList<Colour> get() {
        ArrayList<Colour> colours = new ArrayList<>();

        // There is no COLLATE clause here, so names sort by byte value and "Red" comes before
        // "blue".
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE expired = 0 ORDER BY colour_Name";

        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Colour colour = new Colour();
                colour.id = cursor.getInt(cursor.getColumnIndex("id"));
                colour.colour_Name = cursor.getString(cursor.getColumnIndex("colour_Name"));

                colours.add(colour);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return colours;
    }

}
