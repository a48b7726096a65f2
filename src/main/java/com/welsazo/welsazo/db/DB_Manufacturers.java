/*
 * Keeps manufacturer records, each an id, a name and an expired flag, in a local SQLite table. add
 * and update write through a database the caller passes in. get opens the database itself through
 * Shared.db and returns matching rows sorted by name, ignoring case.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Manufacturer;

import java.util.ArrayList;

public class DB_Manufacturers {

    public final String TABLE_NAME = "manufacturers";

    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INTEGER PRIMARY KEY, " +
            "name TEXT, " +
            "expired INTEGER) ";

    /**
     * Inserts under the caller's id, which becomes the rowid. Returns false when insert gives -1,
     * for example on a duplicate id, and also when the id is 0.
     */
    public Boolean add(SQLiteDatabase db, Manufacturer manufacturer){
        ContentValues values = new ContentValues();
        values.put("id", manufacturer.id);
        values.put("name", manufacturer.name);
        values.put("expired", manufacturer.expired);

        long newRowId = db.insert(TABLE_NAME, null, values);

        if(newRowId > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Rewrites name and expired on the row with the matching id; returns false when no row
     * matched.
     */
    public Boolean update(SQLiteDatabase db, Manufacturer manufacturer){
        ContentValues values = new ContentValues();
        values.put("name", manufacturer.name);
        values.put("expired", manufacturer.expired);

        long rowsUpdated = db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(manufacturer.id)});


        if(rowsUpdated > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Unlike the other lookups, this does not filter on expired. It reads back only id and name,
     * so expired keeps the model's default.
     */
    public ArrayList<Manufacturer> get(String searchText){
        ArrayList<Manufacturer> manufacturers = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        boolean hasSearch = !"".equals(searchText);

        String sql = hasSearch ? "SELECT * FROM manufacturers WHERE (name LIKE ?) " : "SELECT * FROM manufacturers ";
        // The search text is bound as a parameter and wrapped in % so it matches anywhere in the
        // name; quotes need no escaping here.
        String[] args = hasSearch ? new String[]{"%" + searchText + "%"} : new String[]{};

        sql = sql + "ORDER BY name COLLATE NOCASE ASC;";

        Cursor cursor = db.rawQuery(sql, args);

        if (cursor.moveToFirst()){
            do {
                Manufacturer manufacturer = new Manufacturer();

                manufacturer.id = cursor.getInt(cursor.getColumnIndex("id"));
                manufacturer.name = cursor.getString(cursor.getColumnIndex("name"));

                manufacturers.add(manufacturer);

            }while (cursor.moveToNext());
        }
        cursor.close();

        return manufacturers;
    }
}
