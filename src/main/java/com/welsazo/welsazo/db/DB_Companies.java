/*
 * Keeps a local copy of companies, with their address and contact fields, each keyed by the id it
 * carries. add and update return whether SQLite wrote a row. get lists companies not marked
 * expired, sorted by name, and can narrow them by a name fragment written directly into the SQL
 * text.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Company;

import java.util.ArrayList;

public class DB_Companies {

    public final String TABLE_NAME = "companies";
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + "id INTEGER PRIMARY KEY, "
            + "name TEXT, "
            + "address_1 TEXT, "
            + "address_2 TEXT, "
            + "address_3 TEXT, "
            + "address_4 TEXT, "
            + "postcode TEXT, "
            + "contact_No TEXT, "
            + "email TEXT, "
            + "expired INTEGER) ";


    /**
     * Inserting an id that is already stored breaks the primary key, so insert returns -1 and the
     * method returns false.
     */
    public Boolean add(SQLiteDatabase db, Company company) {
        ContentValues values = new ContentValues();
        values.put("id", company.id);
        values.put("name", company.name);
        values.put("address_1", company.address_1);
        values.put("address_2", company.address_2);
        values.put("address_3", company.address_3);
        values.put("address_4", company.address_4);
        values.put("postcode", company.postcode);
        values.put("contact_No", company.contact_No);
        values.put("email", company.email);
        values.put("expired", company.expired);

        long insert = db.insert(TABLE_NAME, null, values);
        if (insert > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Every column except id is overwritten, so a null string field in the model writes NULL over
     * the stored value. Returns false when no row has this id.
     */
    public Boolean update(SQLiteDatabase db, Company company) {
        ContentValues values = new ContentValues();
        values.put("name", company.name);
        values.put("address_1", company.address_1);
        values.put("address_2", company.address_2);
        values.put("address_3", company.address_3);
        values.put("address_4", company.address_4);
        values.put("postcode", company.postcode);
        values.put("contact_No", company.contact_No);
        values.put("email", company.email);
        values.put("expired", company.expired);

        long update = db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(company.id)});
        if (update > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * nameFilter must not be null, because replace is called on it. An empty filter lists all
     * companies not marked expired.
     */
    public ArrayList<Company> get(String nameFilter) {
        ArrayList<Company> companies = new ArrayList<>();
        // Escape single quotes for the inline SQL literal
        String escapedFilter = nameFilter.replace("'", "''");


        // companies.* picks the same columns as *, because only one table is queried.
        String query = "SELECT companies.* FROM " + TABLE_NAME + " WHERE expired = 0 ";
        if (!escapedFilter.isEmpty()) {
            // For example, a filter of Crane's becomes Crane''s, and the clause reads name LIKE
            // '%Crane''s%', which SQLite reads as the text Crane's. The characters % and _ are not
            // escaped, so they keep their LIKE wildcard meaning.
            query += "AND name LIKE '%" + escapedFilter + "%' ";
        }
        query += " ORDER BY name COLLATE NOCASE ASC";


        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Company company = new Company();
                company.id = cursor.getInt(cursor.getColumnIndex("id"));
                company.name = cursor.getString(cursor.getColumnIndex("name"));
                company.address_1 = cursor.getString(cursor.getColumnIndex("address_1"));
                company.address_2 = cursor.getString(cursor.getColumnIndex("address_2"));
                company.address_3 = cursor.getString(cursor.getColumnIndex("address_3"));
                company.address_4 = cursor.getString(cursor.getColumnIndex("address_4"));
                company.postcode = cursor.getString(cursor.getColumnIndex("postcode"));
                company.contact_No = cursor.getString(cursor.getColumnIndex("contact_No"));
                company.email = cursor.getString(cursor.getColumnIndex("email"));
                // expired is read back here, but the WHERE clause means it is always false in
                // these results.
                company.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;

                companies.add(company);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return companies;
    }

}
