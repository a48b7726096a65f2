/*
 * Holds base64 image strings in a table under generated ids, so an image can be referred to by its
 * number. add returns the new id, get looks an image up by id, Delete removes one row, and clear
 * empties the table.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;

public class DB_Service_Temp_Images {




    public final String TABLE_NAME = "service_Temp_Images";
    public String CREATE_TABLE="CREATE TABLE " + TABLE_NAME + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, imageBase64 TEXT)";



    public long add(SQLiteDatabase db, String imageBase64){


        ContentValues values = new ContentValues();
        values.put("imageBase64", imageBase64);

        long id =  db.insert(TABLE_NAME,null,values);

        // Returns the generated rowid, or -1 if insert could not write the row.
        return id;
    }


    public String get(int id){


        // Stays null when no row has the given id.
        String image = null;

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        String query = "SELECT imageBase64 FROM " + TABLE_NAME + " WHERE id = ?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(id) });

        if(cursor.moveToFirst()){
            image = cursor.getString(cursor.getColumnIndex("imageBase64"));
        }
        cursor.close();


        return image;

    }


    public void Delete(int id){


        Shared.db.getWritableDatabase().execSQL("DELETE FROM " + TABLE_NAME + " WHERE id = ?", new Object[] { id});



    }

    public void clear() {
        Shared.db.getWritableDatabase().execSQL("DELETE FROM " + TABLE_NAME, new Object[]{});
    }
}
