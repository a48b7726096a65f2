/*
 * Maps RAMS_Question models to and from the rams_Questions SQLite table. add and update write
 * through a database handle that the caller passes in. get opens its own readable handle from
 * Shared.db and returns the questions of one RAMS type that are not expired, in position order.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.RAMS_Question;

import java.util.ArrayList;

public class DB_RAMS_Questions {

    public final String TABLE_NAME = "rams_Questions";
    /**
     * The database helper runs this DDL when it builds the schema. id is the primary key, so add
     * fails for an id that already exists.
     */
    public String CREATE_TABLE="CREATE TABLE " + TABLE_NAME + " ( id TEXT PRIMARY KEY, position INTEGER, title TEXT, question TEXT, rams_Type INTEGER, question_Type INTEGER, expired INTEGER)";


    public Boolean add(SQLiteDatabase db, RAMS_Question model) {


        ContentValues values = new ContentValues();
        values.put("id", model.id);
        values.put("position", model.position);
        values.put("title", model.title);
        values.put("question", model.question);
        values.put("rams_Type", model.rams_Type);
        values.put("question_Type", model.question_Type);
        values.put("expired", model.expired);

        // SQLiteDatabase.insert returns -1 when the row cannot be written, for example on a
        // duplicate id, so add reports false instead of throwing.
        long id =  db.insert(TABLE_NAME,null,values);

        return id > 0;

    }




    public Boolean update(SQLiteDatabase db, RAMS_Question model) {

        ContentValues values = new ContentValues();
        values.put("position", model.position);
        values.put("title", model.title);
        values.put("question", model.question);
        values.put("rams_Type", model.rams_Type);
        values.put("question_Type", model.question_Type);
        values.put("expired", model.expired);

        // Rows are matched on id alone and every other column is overwritten. A false result means
        // that no row has that id.
        long rowsUpdated =  db.update(TABLE_NAME,values, "id = ?",
                new String[] { String.valueOf(model.id)} );

        return rowsUpdated > 0;

    }

    public ArrayList<RAMS_Question> get(int rams_Type){

        ArrayList<RAMS_Question> questions = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        // Expired rows are filtered out in SQL, and ORDER BY position sets the order of the list;
        // for example, stored positions 3, 1, 2 come back as 1, 2, 3.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE rams_Type = ? AND expired = 0 ORDER BY position";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(rams_Type) });
        if (cursor.moveToFirst()) {
            do {
                RAMS_Question question_ = new RAMS_Question();
                question_.id = cursor.getInt(cursor.getColumnIndex("id"));
                question_.position = cursor.getInt(cursor.getColumnIndex("position"));
                question_.title = cursor.getString(cursor.getColumnIndex("title"));
                question_.question = cursor.getString(cursor.getColumnIndex("question"));
                question_.rams_Type = cursor.getInt(cursor.getColumnIndex("rams_Type"));
                question_.question_Type = cursor.getInt(cursor.getColumnIndex("question_Type"));

                questions.add(question_);

            } while (cursor.moveToNext());
        }
        cursor.close();


        return  questions;


    }





}
