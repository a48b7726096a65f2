/*
 * Stores and reads service locations in a local SQLite table whose schema is the CREATE_TABLE
 * text. add and update take an open database from the caller, so they can run inside the caller's
 * own transaction. The three readers open the database themselves through Shared.db, hide expired
 * rows and map each row column by column onto a Location. expired is kept as 0 or 1 and read back
 * as a boolean.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Location;

import java.util.ArrayList;

public class DB_Locations {

    /**
     * add and update use this constant, but the three readers write "locations" directly in their
     * SQL, so a rename has to change both places.
     */
    public final String TABLE_NAME = "locations";

    /**
     * id is declared INTEGER PRIMARY KEY, so it is SQLite's rowid alias: add stores the caller's
     * id as the rowid, and insert returns that same value.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INTEGER PRIMARY KEY, " +
            "name TEXT, " +
            "address_1 TEXT, " +
            "address_2 TEXT, " +
            "address_3 TEXT, " +
            "address_4 TEXT, " +
            "postcode TEXT, " +
            "contact_No TEXT, " +
            "company_Id INTEGER, " +
            "service_Interval INTEGER, " +
            "hourly_Rate REAL, " +
            "miles REAL, " +
            "expired INTEGER) ";

    /**
     * Inserts the location under its own id rather than a generated one. Returns true only when
     * insert gives back a positive row id. insert returns -1 when it fails, for example on a
     * duplicate id. A location whose id is 0 also reports false, even though its row is written.
     */
    public Boolean add(SQLiteDatabase db, Location location){
        ContentValues values = new ContentValues();
        values.put("id", location.id);
        values.put("name", location.name);
        values.put("address_1", location.address_1);
        values.put("address_2", location.address_2);
        values.put("address_3", location.address_3);
        values.put("address_4", location.address_4);
        values.put("postcode", location.postcode);
        values.put("contact_No", location.contact_No);
        values.put("company_Id", location.company_Id);
        values.put("service_Interval", location.service_Interval);
        values.put("hourly_Rate", location.hourly_Rate);
        values.put("miles", location.miles);
        // expired is a boolean that SQLite stores as 1 or 0, which is what the expired = 0 filters
        // in the readers test.
        values.put("expired", location.expired);

        long newRowId = db.insert(TABLE_NAME, null, values);


        if(newRowId > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Overwrites every column except id on the row whose id matches location.id; the id only
     * selects the row. Returns false when no row has that id, so this cannot create a row, and add
     * must be used for that.
     */
    public Boolean update(SQLiteDatabase db, Location location){
        ContentValues values = new ContentValues();
        values.put("name", location.name);
        values.put("address_1", location.address_1);
        values.put("address_2", location.address_2);
        values.put("address_3", location.address_3);
        values.put("address_4", location.address_4);
        values.put("postcode", location.postcode);
        values.put("contact_No", location.contact_No);
        values.put("company_Id", location.company_Id);
        values.put("service_Interval", location.service_Interval);
        values.put("hourly_Rate", location.hourly_Rate);
        values.put("miles", location.miles);
        values.put("expired", location.expired);

        long rowsUpdated = db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(location.id)});


        if(rowsUpdated > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Looks up one location that is not expired. When nothing matches, or the row is expired, the
     * fresh Location comes back with its default field values rather than null, so callers must
     * check its fields to tell a miss from a hit.
     */
    public Location getById(Integer locationId){

        Location location = new Location();

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT locations.* " +
                        "FROM locations " +
                        "WHERE expired = 0 AND id = ? " +
                        "LIMIT 1"
                , new String[]{String.valueOf(locationId)});

        if (cursor.moveToFirst()){
            location.id = cursor.getInt(cursor.getColumnIndex("id"));
            location.name = cursor.getString(cursor.getColumnIndex("name"));
            location.address_1 = cursor.getString(cursor.getColumnIndex("address_1"));
            location.address_2 = cursor.getString(cursor.getColumnIndex("address_2"));
            location.address_3 = cursor.getString(cursor.getColumnIndex("address_3"));
            location.address_4 = cursor.getString(cursor.getColumnIndex("address_4"));
            location.postcode = cursor.getString(cursor.getColumnIndex("postcode"));
            location.contact_No = cursor.getString(cursor.getColumnIndex("contact_No"));
            location.company_Id = cursor.getInt(cursor.getColumnIndex("company_Id"));
            location.service_Interval = cursor.getInt(cursor.getColumnIndex("service_Interval"));
            location.hourly_Rate = cursor.getFloat(cursor.getColumnIndex("hourly_Rate"));
            location.miles = cursor.getFloat(cursor.getColumnIndex("miles"));
            // Any nonzero stored value reads back as true.
            location.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;

        }

        cursor.close();
        return location;
    }

    /**
     * Lists non-expired locations whose name contains searchText, sorted by name ignoring case; an
     * empty searchText lists all of them. searchText must not be null, since replace is called on
     * it.
     */
    public ArrayList<Location> get(String searchText){
        ArrayList<Location> locations = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        // The text is placed inside a quoted SQL literal, so each single quote is doubled to keep
        // the literal closed: O'Neil becomes O''Neil, giving name LIKE '%O''Neil%'. Any % or _ in
        // the text still acts as a LIKE wildcard.
        searchText = searchText.replace("'", "''");
        // SQLite's LIKE ignores case for ASCII letters by default, so a search for smith also
        // matches Smith.
        String sql = (!searchText.isEmpty() ? "SELECT locations.* " +
                "FROM locations " +
                "WHERE expired = 0 AND name LIKE '%" + searchText + "%' " : "SELECT locations.* " +
                "FROM locations " +
                "WHERE expired = 0 ") + " ORDER BY name COLLATE NOCASE ASC";

        // No arguments are bound, because the search text is already in the SQL string.
        Cursor cursor = db.rawQuery(sql, new String[]{});

        // Calling moveToFirst before the do/while reads each row once and skips the loop on an
        // empty result, which returns an empty list.
        if (cursor.moveToFirst()){
            do {
                Location location = new Location();

                location.id = cursor.getInt(cursor.getColumnIndex("id"));
                location.name = cursor.getString(cursor.getColumnIndex("name"));
                location.address_1 = cursor.getString(cursor.getColumnIndex("address_1"));
                location.address_2 = cursor.getString(cursor.getColumnIndex("address_2"));
                location.address_3 = cursor.getString(cursor.getColumnIndex("address_3"));
                location.address_4 = cursor.getString(cursor.getColumnIndex("address_4"));
                location.postcode = cursor.getString(cursor.getColumnIndex("postcode"));
                location.contact_No = cursor.getString(cursor.getColumnIndex("contact_No"));
                location.company_Id = cursor.getInt(cursor.getColumnIndex("company_Id"));
                location.service_Interval = cursor.getInt(cursor.getColumnIndex("service_Interval"));
                location.hourly_Rate = cursor.getFloat(cursor.getColumnIndex("hourly_Rate"));
                location.miles = cursor.getFloat(cursor.getColumnIndex("miles"));
                location.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;

                locations.add(location);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return locations;
    }

    /**
     * Works like get but only for the one company. company_Id is bound to the single ? placeholder
     * in both branches, while searchText is embedded in the SQL as in get.
     */
    public ArrayList<Location> getbycompany(String searchText, int company_Id){
        ArrayList<Location> locations = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        // Quotes are doubled for the same reason as in get.
        searchText = searchText.replace("'", "''");
        String sql = (!searchText.isEmpty() ? "SELECT locations.* " +
                "FROM locations " +
                "WHERE expired = 0 AND company_Id =?" +
                "AND name LIKE '%" + searchText + "%' " : "SELECT locations.* " +
                "FROM locations " +
                "WHERE expired = 0 AND company_Id =?") + " ORDER BY name COLLATE NOCASE ASC";

        // Exactly one argument is passed because each branch has exactly one placeholder.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(company_Id)});

        if (cursor.moveToFirst()){
            do {
                Location location = new Location();

                location.id = cursor.getInt(cursor.getColumnIndex("id"));
                location.name = cursor.getString(cursor.getColumnIndex("name"));
                location.address_1 = cursor.getString(cursor.getColumnIndex("address_1"));
                location.address_2 = cursor.getString(cursor.getColumnIndex("address_2"));
                location.address_3 = cursor.getString(cursor.getColumnIndex("address_3"));
                location.address_4 = cursor.getString(cursor.getColumnIndex("address_4"));
                location.postcode = cursor.getString(cursor.getColumnIndex("postcode"));
                location.contact_No = cursor.getString(cursor.getColumnIndex("contact_No"));
                location.company_Id = cursor.getInt(cursor.getColumnIndex("company_Id"));
                location.service_Interval = cursor.getInt(cursor.getColumnIndex("service_Interval"));
                location.hourly_Rate = cursor.getFloat(cursor.getColumnIndex("hourly_Rate"));
                location.miles = cursor.getFloat(cursor.getColumnIndex("miles"));
                location.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;

                locations.add(location);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return locations;
    }
}
