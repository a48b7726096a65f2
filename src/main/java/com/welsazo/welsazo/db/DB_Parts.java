/*
 * Holds parts in a local SQLite table, each with a description, a part number and an expired flag.
 * Writes use a database supplied by the caller. get opens its own through Shared.db and returns
 * non-expired parts whose number or description matches a search.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Part;

import java.util.ArrayList;

public class DB_Parts {

    public final String TABLE_NAME = "parts";

    /**
     * id is declared INT rather than INTEGER, so it is an ordinary primary key and not the rowid
     * alias. The value insert returns in add is therefore SQLite's own rowid, not part.id.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INT PRIMARY KEY, " +
            "part_Description TEXT, " +
            "part_Number TEXT, " +
            "expired INTEGER) ";

    /**
     * Returns true when the insert succeeded; a failure such as a duplicate id makes insert return
     * -1, which gives false.
     */
    public Boolean add(SQLiteDatabase db, Part part){
        ContentValues values = new ContentValues();
        values.put("id", part.id);
        values.put("part_Description", part.part_Description);
        values.put("part_Number", part.part_Number);
        values.put("expired", part.expired);

        long newRowId = db.insert(TABLE_NAME, null, values);

        if(newRowId > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Rewrites description, number and expired on the row whose id matches; returns false when no
     * row matched.
     */
    public Boolean update(SQLiteDatabase db, Part part){
        ContentValues values = new ContentValues();
        values.put("part_Description", part.part_Description);
        values.put("part_Number", part.part_Number);
        values.put("expired", part.expired);

        long rowsUpdated = db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(part.id)});


        if(rowsUpdated > 0){
            return true;
        }else{
            return false;
        }
    }

    public ArrayList<Part> get(String searchText){
        ArrayList<Part> Parts = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        String sql = !searchText.isEmpty() ? "SELECT * FROM parts WHERE expired = 0 " +
                        " AND (part_Number LIKE ? OR part_Description LIKE ?) "
                : "SELECT * FROM parts WHERE expired = 0 ";
        // The same pattern is passed twice because the SQL has two placeholders, one for each
        // column searched.
        String[] args = !searchText.isEmpty()
                ? new String[]{"%" + searchText + "%", "%" + searchText + "%"}
                : new String[]{};

        // There is no COLLATE NOCASE here, so rows sort by byte value and descriptions starting
        // with a capital come before lowercase ones.
        sql = sql + "ORDER BY part_Description";

        Cursor cursor = db.rawQuery(sql, args);

        if (cursor.moveToFirst()){
            do {
                Part Part = new Part();

                // expired is not read back, so it keeps the model's default.
                Part.id = cursor.getInt(cursor.getColumnIndex("id"));
                Part.part_Description = cursor.getString(cursor.getColumnIndex("part_Description"));
                Part.part_Number = cursor.getString(cursor.getColumnIndex("part_Number"));

                Parts.add(Part);

            }while (cursor.moveToNext());
        }
        cursor.close();

        return Parts;
    }
}
