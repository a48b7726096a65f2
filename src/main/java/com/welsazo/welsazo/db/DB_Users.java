/*
 * Stores app users in the users table and reads them back as User models. add and update write
 * every column plus a toBeSynced flag, and each returns whether SQLite reported a row written. get
 * lists users not marked expired, sorted by first name. getForSync lists flagged users, expired or
 * not, for upload.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.User;

import java.util.ArrayList;

public class DB_Users {
    final public String TABLE_NAME = "users";
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( id TEXT PRIMARY KEY, firstname TEXT, lastname TEXT, pin TEXT, expired INTEGER, toBeSynced INTEGER) ";

    /**
     * insert returns -1 on failure, so an id that already exists, which breaks the TEXT primary
     * key, yields false instead of an exception.
     */
    public Boolean add(SQLiteDatabase db, User user, Boolean toBeSynced) {
        ContentValues values = new ContentValues();
        values.put("id", user.id);
        values.put("firstname", user.firstname);
        values.put("lastname", user.lastname);
        values.put("pin", user.pin);
        values.put("expired", user.expired);
        values.put("toBeSynced", toBeSynced);

        if (db.insert(TABLE_NAME, null, values) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches by id. False means no row has that id, and nothing is inserted in that case.
     */
    public Boolean update(SQLiteDatabase db, User user, Boolean toBeSynced) {
        ContentValues values = new ContentValues();
        values.put("id", user.id);
        values.put("firstname", user.firstname);
        values.put("lastname", user.lastname);
        values.put("pin", user.pin);
        values.put("expired", user.expired);
        values.put("toBeSynced", toBeSynced);

        if (db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(user.id)}) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<User> get() {
        ArrayList<User> list = new ArrayList<User>();

        // Booleans are stored as 1 or 0, so expired = 0 selects users who are not expired. COLLATE
        // NOCASE makes the sort ignore case, so "anna" and "Anna" sort together.
        Cursor cd = Shared.db.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE expired = 0 ORDER BY firstname COLLATE NOCASE ASC;", new String[]{});

        if (cd.moveToFirst()) {
            do {
                User user = new User();
                user.id = cd.getString(cd.getColumnIndex("id"));
                user.firstname = cd.getString(cd.getColumnIndex("firstname"));
                user.lastname = cd.getString(cd.getColumnIndex("lastname"));
                user.pin = cd.getString(cd.getColumnIndex("pin"));
                user.expired = cd.getInt(cd.getColumnIndex("expired")) > 0;

                list.add(user);
            } while (cd.moveToNext());
        }

        cd.close();

        return list;
    }

    /**
     * Unlike get, this applies no expired filter and no ordering.
     */
    public ArrayList<User> getForSync() {
        ArrayList<User> list = new ArrayList<User>();

        Cursor cd = Shared.db.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE toBeSynced = 1", new String[]{});

        if (cd.moveToFirst()) {
            do {
                User user = new User();
                user.id = cd.getString(cd.getColumnIndex("id"));
                user.firstname = cd.getString(cd.getColumnIndex("firstname"));
                user.lastname = cd.getString(cd.getColumnIndex("lastname"));
                user.pin = cd.getString(cd.getColumnIndex("pin"));
                user.expired = cd.getInt(cd.getColumnIndex("expired")) > 0;

                list.add(user);
            } while (cd.moveToNext());
        }

        cd.close();

        return list;
    }
}
