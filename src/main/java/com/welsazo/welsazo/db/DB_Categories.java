/*
 * Keeps a local copy of categories, each keyed by the id it carries, and lists the ones not marked
 * expired, optionally narrowed by name. add and update both return whether SQLite reported a row
 * written.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Category;

import java.util.ArrayList;

public class DB_Categories {

    public final String TABLE_NAME = "categories";
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + "id INTEGER PRIMARY KEY, "
            + "name TEXT, "
            + "inspection_Interval INTEGER, "
            + "expired INTEGER) ";


    /**
     * The id comes from the category itself, so inserting an id that is already stored breaks the
     * primary key, insert returns -1, and the method returns false.
     */
    public Boolean add(SQLiteDatabase db, Category category) {
        ContentValues values = new ContentValues();
        values.put("id", category.id);
        values.put("name", category.name);
        values.put("inspection_Interval", category.inspection_Interval);
        values.put("expired", category.expired);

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
    public Boolean update(SQLiteDatabase db, Category category) {
        ContentValues values = new ContentValues();
        values.put("name", category.name);
        values.put("inspection_Interval", category.inspection_Interval);
        values.put("expired", category.expired);

        long update = db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(category.id)});
        if (update > 0) {
            return true;
        } else {
            return false;
        }
    }


    public ArrayList<Category> get(String searchName) {
        ArrayList<Category> categories = new ArrayList<>();
        String query;
        String[] args = new String[]{};
        query = "SELECT * FROM " + TABLE_NAME + " WHERE expired = 0 ";

        // An empty searchName skips the filter. A null searchName is not equal to "", so it adds
        // the clause with the pattern "%null%". For example, "crane" matches "Tower Crane",
        // because SQLite LIKE ignores ASCII case.
        if(!"".equals(searchName)){
            query += " AND (name LIKE ?) ";
            args = new String[]{"%" + searchName + "%"};
        }

        // NOCASE sorts "apple" before "Banana", ignoring capital letters.
        query += "ORDER BY name COLLATE NOCASE ASC;";

        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, args);

        if (cursor.moveToFirst()) {
            do {
                // The expired column is not copied into the result, since the query only returns
                // rows where it is 0.
                Category category = new Category();
                category.id = cursor.getInt(cursor.getColumnIndex("id"));
                category.name = cursor.getString(cursor.getColumnIndex("name"));
                category.inspection_Interval = cursor.getInt(cursor.getColumnIndex("inspection_Interval"));

                categories.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return categories;
    }

}
