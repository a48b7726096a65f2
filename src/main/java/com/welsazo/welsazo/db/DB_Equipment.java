/*
 * Stores equipment records and their extras in two local SQLite tables and reads them back as
 * Equipment objects carrying Equipment_Extra lists. Writes use a SQLiteDatabase supplied by the
 * caller, while reads open their own handles through Shared.db. Extras are linked to their
 * equipment by equipment_Id, which holds the equipment's text id. add inserts the extras after the
 * parent row, and update replaces the whole set. A toBeSynced flag written on every save selects
 * the rows getForSync returns. Booleans are kept as integers and read back as true when the stored
 * value is above zero.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Equipment;
import com.welsazo.welsazo.models.Equipment_Extra;

import java.util.ArrayList;

public class DB_Equipment {

    public final String TABLE_NAME = "equipment";
    public final String TABLE_NAME_EXTRAS = "equipment_Extras";

    /**
     * id is TEXT, so callers supply it and SQLite does not generate it. The flags pendant,
     * cross_Powered, slew_Powered and toBeSynced are INTEGER columns that hold 1 or 0.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " ( id TEXT PRIMARY KEY, location_Id INTEGER, description TEXT, serial_Num TEXT, asset_Num TEXT, swl TEXT, manufacturer_Id INTEGER, date_Of_Manufacturer TEXT, category_Id INTEGER, other_Details TEXT, pendant INTEGER, cross_Powered INTEGER, slew_Powered INTEGER, interval INTEGER, toBeSynced INTEGER) ";

    /**
     * Each extra row points at its equipment through equipment_Id, which matches the text id of
     * the equipment table. serial_Num is declared INTEGER here, though it is TEXT on the equipment
     * table and is read back as a string.
     */
    public String CREATE_TABLE_EXTRAS = "CREATE TABLE " + TABLE_NAME_EXTRAS
            + " ( id TEXT PRIMARY KEY, serial_Num INTEGER, make TEXT, is_Hoist INTEGER, equipment_Id TEXT) ";

    /**
     * Inserts the equipment row and, only if that succeeds, one row per extra. It returns true
     * when the equipment row went in, whatever happens to the extras. item.extras must not be
     * null, because it is iterated without a check.
     */
    public Boolean add (SQLiteDatabase db, Equipment item, Boolean toBeSynced) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("location_Id", item.location_Id);
        values.put("description", item.description);
        values.put("serial_Num", item.serial_Num);
        values.put("asset_Num", item.asset_Num);
        values.put("swl", item.swl);
        values.put("manufacturer_Id", item.manufacturer_Id);
        values.put("date_Of_Manufacturer", item.date_Of_Manufacturer);
        values.put("category_Id", item.category_Id);
        values.put("other_Details", item.other_Details);
        values.put("pendant", item.pendant);
        values.put("cross_Powered", item.cross_Powered);
        values.put("slew_Powered", item.slew_Powered);
        values.put("interval", item.interval);
        // The Boolean is stored as 1 or 0, and getForSync later matches the 1 with toBeSynced = 1.
        values.put("toBeSynced", toBeSynced);

        // insert returns the new row id, or -1 on failure, for example when a row with the same
        // primary key id already exists. The check below uses this to tell success from failure.
        long id = db.insert(TABLE_NAME, null, values);

        if (id > 0) {
            // Extras are skipped entirely when the parent insert fails, so none are written
            // without their equipment row. Their own insert results are ignored.
            for (Equipment_Extra extra : item.extras) {
                values = new ContentValues();
                values.put("id", extra.id);
                values.put("serial_Num", extra.serial_Num);
                values.put("make", extra.make);
                values.put("is_Hoist", extra.is_Hoist);
                // The link uses the parent's id, not anything held on the extra.
                values.put("equipment_Id", item.id);

                db.insert(TABLE_NAME_EXTRAS, null, values);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrites every column of the row whose id equals item.id and then replaces its extras.
     * When no row has that id, it returns false and leaves the stored extras as they were.
     */
    public Boolean update (SQLiteDatabase db, Equipment item, Boolean toBeSynced) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("location_Id", item.location_Id);
        values.put("description", item.description);
        values.put("serial_Num", item.serial_Num);
        values.put("asset_Num", item.asset_Num);
        values.put("swl", item.swl);
        values.put("manufacturer_Id", item.manufacturer_Id);
        values.put("date_Of_Manufacturer", item.date_Of_Manufacturer);
        values.put("category_Id", item.category_Id);
        values.put("other_Details", item.other_Details);
        values.put("pendant", item.pendant);
        values.put("cross_Powered", item.cross_Powered);
        values.put("slew_Powered", item.slew_Powered);
        values.put("interval", item.interval);
        values.put("toBeSynced", toBeSynced);

        String[] where = {String.valueOf(item.id)};
        // update returns the number of rows changed. With id as the primary key, that number is 0
        // or 1.
        long result = db.update(TABLE_NAME, values, "id = ?", where);

        if (result > 0) {
            // Delete old extras
            String sql = "DELETE FROM " + TABLE_NAME_EXTRAS + " WHERE equipment_Id = ?";
            // Deleting and then reinserting means any extra no longer in item.extras is dropped
            // from storage, and the remaining extras are written back with the ids they carry.
            String[] args = {item.id};
            db.execSQL (sql, args);

            // Insert each extra again
            for (Equipment_Extra extra : item.extras) {
                values = new ContentValues();
                values.put("id", extra.id);
                values.put("serial_Num", extra.serial_Num);
                values.put("make", extra.make);
                values.put("is_Hoist", extra.is_Hoist);
                values.put("equipment_Id", item.id);
                db.insert(TABLE_NAME_EXTRAS, null, values);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always returns a new Equipment, even when nothing matches. In that case its fields keep
     * their defaults, and this method does not set extras. The query uses inner joins, so
     * equipment whose category_Id or manufacturer_Id has no row in Categories or Manufacturers is
     * treated as not found.
     */
    public Equipment get(String id) {
        Equipment result = new Equipment();

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        // Query the equipment with its category and manufacturer names
        String query = "SELECT Equipment.*, Categories.name AS category_Name, Manufacturers.name AS manufacturer_Name FROM Equipment" +
                " INNER JOIN Categories ON Equipment.category_Id = Categories.id" +
                " INNER JOIN Manufacturers ON Equipment.manufacturer_Id = Manufacturers.id" +
                " WHERE Equipment.id = ?";
        // Only Equipment.* plus the two aliased names are selected, so the column name id below
        // refers to the equipment id alone. SQLite matches table names without regard to case, so
        // Equipment here is the equipment table.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});

        // Read the first matching record
        if (cursor.moveToFirst()) {
            result.id = cursor.getString(cursor.getColumnIndex("id"));
            result.location_Id = cursor.getInt(cursor.getColumnIndex("location_Id"));
            result.description = cursor.getString(cursor.getColumnIndex("description"));
            result.serial_Num = cursor.getString(cursor.getColumnIndex("serial_Num"));
            result.asset_Num = cursor.getString(cursor.getColumnIndex("asset_Num"));
            result.swl = cursor.getString(cursor.getColumnIndex("swl"));
            result.manufacturer_Id = cursor.getInt(cursor.getColumnIndex("manufacturer_Id"));
            result.date_Of_Manufacturer = cursor.getString(cursor.getColumnIndex("date_Of_Manufacturer"));
            result.category_Id = cursor.getInt(cursor.getColumnIndex("category_Id"));
            result.other_Details = cursor.getString(cursor.getColumnIndex("other_Details"));
            // These two names come from the joins. Only this method fills them; getForSync and
            // getByLocation leave them unset.
            result.category_Name = cursor.getString(cursor.getColumnIndex("category_Name"));
            result.manufacturer_Name = cursor.getString(cursor.getColumnIndex("manufacturer_Name"));
            // A stored integer above zero reads as true, so the 1 written by add or update gives
            // true and 0 gives false.
            result.pendant = cursor.getInt(cursor.getColumnIndex("pendant")) > 0;
            result.cross_Powered = cursor.getInt(cursor.getColumnIndex("cross_Powered")) > 0;
            result.slew_Powered = cursor.getInt(cursor.getColumnIndex("slew_Powered")) > 0;
            result.interval = cursor.getInt(cursor.getColumnIndex("interval"));

            // Build list of extras
            result.extras = new ArrayList<>();

            // The extras query runs while the equipment cursor is still open, using the helper's
            // writable handle.
            SQLiteDatabase db2 = Shared.db.getWritableDatabase();
            // Extras come back sorted by serial_Num in ascending order; getForSync and
            // getByLocation read them unsorted.
            String extrasQuery = "SELECT * FROM " + TABLE_NAME_EXTRAS + " WHERE equipment_Id = ?" + " ORDER BY serial_Num ASC";
            Cursor extrasCursor=db2.rawQuery(extrasQuery, new String[] {result.id});
            // On a fresh cursor, moveToNext lands on the first row, so this acts like moveToFirst
            // and skips the loop when there are no extras.
            if (extrasCursor.moveToNext()){
                do {
                    Equipment_Extra extra = new Equipment_Extra();
                    extra.id = extrasCursor.getString(extrasCursor.getColumnIndex("id"));
                    extra.serial_Num = extrasCursor.getString(extrasCursor.getColumnIndex("serial_Num"));
                    extra.make = extrasCursor.getString(extrasCursor.getColumnIndex("make"));
                    extra.is_Hoist = extrasCursor.getInt(extrasCursor.getColumnIndex("is_Hoist")) > 0;
                    result.extras.add(extra);
                }while (extrasCursor.moveToNext());
            }
            extrasCursor.close();
        }

        cursor.close();

        return result;
    }

    /**
     * Returns every equipment row flagged for sync, each with its extras. It runs one extras query
     * per equipment row and leaves the category and manufacturer names unfilled.
     */
    public ArrayList<Equipment> getForSync (){
        ArrayList<Equipment> returnList = new ArrayList<>();
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        // Within this class only add and update change the flag. A row therefore stays in this
        // result until one of them saves the item with toBeSynced false.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE toBeSynced = 1", new String[] {});
        if (cursor.moveToFirst()){
            do {
                Equipment e = new Equipment();
                e.id = cursor.getString(cursor.getColumnIndex("id"));
                e.location_Id = cursor.getInt(cursor.getColumnIndex("location_Id"));
                e.description = cursor.getString(cursor.getColumnIndex("description"));
                e.serial_Num = cursor.getString(cursor.getColumnIndex("serial_Num"));
                e.asset_Num = cursor.getString(cursor.getColumnIndex("asset_Num"));
                e.swl = cursor.getString(cursor.getColumnIndex("swl"));
                e.manufacturer_Id = cursor.getInt(cursor.getColumnIndex("manufacturer_Id"));
                e.date_Of_Manufacturer = cursor.getString(cursor.getColumnIndex("date_Of_Manufacturer"));
                e.category_Id = cursor.getInt(cursor.getColumnIndex("category_Id"));
                e.other_Details = cursor.getString(cursor.getColumnIndex("other_Details"));
                e.pendant = cursor.getInt(cursor.getColumnIndex("pendant")) > 0;
                e.cross_Powered = cursor.getInt(cursor.getColumnIndex("cross_Powered")) > 0;
                e.slew_Powered = cursor.getInt(cursor.getColumnIndex("slew_Powered")) > 0;
                e.interval = cursor.getInt(cursor.getColumnIndex("interval"));

                // Build list of extras
                e.extras = new ArrayList<>();

                SQLiteDatabase db2 = Shared.db.getWritableDatabase();
                String extrasQuery = "SELECT * FROM " + TABLE_NAME_EXTRAS + " WHERE equipment_Id = ?";
                Cursor extrasCursor=db2.rawQuery(extrasQuery, new String[] {e.id});
                if (extrasCursor.moveToNext()){
                    do {
                        Equipment_Extra extra = new Equipment_Extra();
                        extra.id = extrasCursor.getString(extrasCursor.getColumnIndex("id"));
                        extra.serial_Num = extrasCursor.getString(extrasCursor.getColumnIndex("serial_Num"));
                        extra.make = extrasCursor.getString(extrasCursor.getColumnIndex("make"));
                        extra.is_Hoist = extrasCursor.getInt(extrasCursor.getColumnIndex("is_Hoist")) > 0;
                        e.extras.add(extra);
                    }while (extrasCursor.moveToNext());
                }
                extrasCursor.close();
                returnList.add(e);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return returnList;
    }

    /**
     * Loads all equipment at the given location with their extras, but without category or
     * manufacturer names. A location with no equipment gives an empty list, not null.
     */
    public ArrayList<Equipment> getByLocation(int locationId) {
        ArrayList<Equipment> returnList = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        // locationId is bound as text. Because location_Id has integer affinity, SQLite converts a
        // bound "5" to the number 5 before comparing, so it matches a stored 5.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE location_Id = ?", new String[] {String.valueOf(locationId)});
        if (cursor.moveToFirst()){
            do {
                Equipment e = new Equipment();
                e.id = cursor.getString(cursor.getColumnIndex("id"));
                e.location_Id = cursor.getInt(cursor.getColumnIndex("location_Id"));
                e.description = cursor.getString(cursor.getColumnIndex("description"));
                e.serial_Num = cursor.getString(cursor.getColumnIndex("serial_Num"));
                e.asset_Num = cursor.getString(cursor.getColumnIndex("asset_Num"));
                e.swl = cursor.getString(cursor.getColumnIndex("swl"));
                e.manufacturer_Id = cursor.getInt(cursor.getColumnIndex("manufacturer_Id"));
                e.date_Of_Manufacturer = cursor.getString(cursor.getColumnIndex("date_Of_Manufacturer"));
                e.category_Id = cursor.getInt(cursor.getColumnIndex("category_Id"));
                e.other_Details = cursor.getString(cursor.getColumnIndex("other_Details"));
                e.pendant = cursor.getInt(cursor.getColumnIndex("pendant")) > 0;
                e.cross_Powered = cursor.getInt(cursor.getColumnIndex("cross_Powered")) > 0;
                e.slew_Powered = cursor.getInt(cursor.getColumnIndex("slew_Powered")) > 0;
                e.interval = cursor.getInt(cursor.getColumnIndex("interval"));

                // Build list of extras
                e.extras = new ArrayList<>();

                SQLiteDatabase db2 = Shared.db.getWritableDatabase();
                String extrasQuery = "SELECT * FROM " + TABLE_NAME_EXTRAS + " WHERE equipment_Id = ?";
                Cursor extrasCursor=db2.rawQuery(extrasQuery, new String[] {e.id});
                if (extrasCursor.moveToNext()){
                    do {
                        Equipment_Extra extra = new Equipment_Extra();
                        extra.id = extrasCursor.getString(extrasCursor.getColumnIndex("id"));
                        extra.serial_Num = extrasCursor.getString(extrasCursor.getColumnIndex("serial_Num"));
                        extra.make = extrasCursor.getString(extrasCursor.getColumnIndex("make"));
                        extra.is_Hoist = extrasCursor.getInt(extrasCursor.getColumnIndex("is_Hoist")) > 0;
                        e.extras.add(extra);
                    }while (extrasCursor.moveToNext());
                }
                extrasCursor.close();
                returnList.add(e);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return returnList;
    }

    /**
     * Counts by building the full list through getByLocation, so it also loads every extra. For a
     * location with 4 items, that is 1 equipment query plus 4 extras queries, and it returns 4.
     */
    public int getItemCountForLocation (int locationId){
        ArrayList<Equipment> items = getByLocation(locationId);
        return items.size();
    }
}
