/*
 * Stores breakdown inspections in SQLite with their faults and parts as child rows, and reads them
 * all back for sync. add writes the parent row through the caller's database handle first, then
 * uses the row id it gets back as breakdown_Inspection_Id on every fault and part row, so the
 * parent must be inserted before its children. getForSync walks every parent row and runs two more
 * queries for each one to rebuild its faults and parts lists. getInspectionCount counts stored
 * inspections reached through location inspections that are linked to a given user.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Breakdown_Inspection;
import com.welsazo.welsazo.models.Breakdown_Inspection_Fault;
import com.welsazo.welsazo.models.Breakdown_Part;

import java.util.ArrayList;

public class DB_Breakdown_Inspections {

    public final String TABLE_NAME = "breakdown_Inspections";
    /**
     * AUTOINCREMENT keeps SQLite from reusing an id after a row is deleted, so a child row's
     * breakdown_Inspection_Id cannot later point at a different inspection.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "equipment_Id TEXT, "
            + "inspected_At TEXT, "
            + "tabletUser_Id TEXT, "
            + "location_Inspection_Id TEXT, "
            + "missing INTEGER, "
            + "safe_For_Use INTEGER, "
            + "next_Inspection_Date TEXT, "
            + "purpose_Of_Examination_Id INTEGER, "
            + "colour_Id INTEGER) ";

    public final String TABLE_NAME_FAULTS = "breakdown_Inspection_Faults";
    /**
     * The breakdown_Inspection_Id column is declared with no type, so it has no type affinity and
     * keeps the long id exactly as add passes it.
     */
    public String CREATE_TABLE_FAULTS = "CREATE TABLE " + TABLE_NAME_FAULTS + " ( "
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "breakdown_Fault_Id INTEGER, "
            + "action_Taken TEXT, "
            + "remarks TEXT, "
            + "hours REAL, "
            + "breakdown_Inspection_Id) ";

    public final String TABLE_NAME_PARTS = "breakdown_Inspection_Parts";
    /**
     * Each row links one part_Id to one inspection, and the same part_Id may appear on several
     * rows.
     */
    public String CREATE_TABLE_PARTS = "CREATE TABLE " + TABLE_NAME_PARTS + " ( "
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "part_Id INTEGER, "
            + "breakdown_Inspection_Id INTEGER)";

    /**
     * Returns the parent row id from SQLiteDatabase.insert, which is -1 if that insert fails.
     * Child rows are written with whatever id comes back. The faults and parts lists must be
     * non-null because size() is called on them, and an empty list writes no child rows.
     */
    public long add(SQLiteDatabase db, Breakdown_Inspection breakdown_Inspection) {

        ContentValues values = new ContentValues();

        values.put("equipment_Id", breakdown_Inspection.equipment_Id);
        values.put("inspected_At", breakdown_Inspection.inspected_At);
        values.put("tabletUser_Id", breakdown_Inspection.tabletUser_Id);
        values.put("location_Inspection_Id", breakdown_Inspection.location_Inspection_Id);
        // A Boolean is bound as 1 or 0, and getForSync turns it back into true or false with > 0.
        values.put("missing", breakdown_Inspection.missing);
        values.put("safe_For_Use", breakdown_Inspection.safe_For_Use);
        values.put("next_Inspection_Date", breakdown_Inspection.next_Inspection_Date);
        values.put("purpose_Of_Examination_Id", breakdown_Inspection.purpose_Of_Examination_Id);
        values.put("colour_Id", breakdown_Inspection.colour_Id);

        long id = db.insert(TABLE_NAME, null, values);


        // Each fault gets its own row tagged with the parent id. getForSync's query has no ORDER
        // BY, so the order the faults come back in is SQLite's scan order.
        for (int i = 0; i < breakdown_Inspection.faults.size(); i++) {
            Breakdown_Inspection_Fault breakdown_Inspection_Fault = breakdown_Inspection.faults.get(i);
            ContentValues valuesF = new ContentValues();
            valuesF.put("breakdown_Fault_Id", breakdown_Inspection_Fault.breakdown_Fault_Id);
            valuesF.put("action_Taken", breakdown_Inspection_Fault.action_Taken);
            valuesF.put("remarks", breakdown_Inspection_Fault.remarks);
            valuesF.put("hours", breakdown_Inspection_Fault.hours);
            valuesF.put("breakdown_Inspection_Id", id);

            db.insert(TABLE_NAME_FAULTS, null, valuesF);
        }

        for (int i = 0; i < breakdown_Inspection.parts.size(); i++) {
            Breakdown_Part breakdown_Part = breakdown_Inspection.parts.get(i);
            ContentValues valuesP = new ContentValues();
            valuesP.put("part_Id", breakdown_Part.part_Id);
            valuesP.put("breakdown_Inspection_Id", id);

            db.insert(TABLE_NAME_PARTS, null, valuesP);
        }


        return id;
    }


    /**
     * Returns every stored inspection with no filter, each with its faults and parts filled in,
     * and an empty table gives an empty list. The method runs one query for the parents plus two
     * for each inspection, so 10 inspections take 21 queries.
     */
    public ArrayList<Breakdown_Inspection> getForSync() {
        ArrayList<Breakdown_Inspection> breakdown_Inspections = new ArrayList<>();

        String query = "SELECT * FROM " + TABLE_NAME;

        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Breakdown_Inspection breakdown_Inspection = new Breakdown_Inspection();
                breakdown_Inspection.id = cursor.getInt(cursor.getColumnIndex("id"));
                breakdown_Inspection.equipment_Id = cursor.getString(cursor.getColumnIndex("equipment_Id"));
                breakdown_Inspection.inspected_At = cursor.getString(cursor.getColumnIndex("inspected_At"));
                breakdown_Inspection.tabletUser_Id = cursor.getString(cursor.getColumnIndex("tabletUser_Id"));
                breakdown_Inspection.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                // Any positive stored value reads back as true, and 0 reads back as false.
                breakdown_Inspection.missing = cursor.getInt(cursor.getColumnIndex("missing")) > 0;
                breakdown_Inspection.safe_For_Use = cursor.getInt(cursor.getColumnIndex("safe_For_Use")) > 0;
                breakdown_Inspection.next_Inspection_Date = cursor.getString(cursor.getColumnIndex("next_Inspection_Date"));
                breakdown_Inspection.purpose_Of_Examination_Id = cursor.getInt(cursor.getColumnIndex("purpose_Of_Examination_Id"));
                breakdown_Inspection.colour_Id = cursor.getInt(cursor.getColumnIndex("colour_Id"));
                breakdown_Inspection.faults = new ArrayList<>();

                // The integer id is written straight into the SQL text. Reassigning query does not
                // affect the outer cursor, which was already created from the earlier string.
                query = "SELECT * FROM " + TABLE_NAME_FAULTS + " WHERE breakdown_Inspection_Id = " + breakdown_Inspection.id;
                Cursor cursorFaults = Shared.db.getReadableDatabase().rawQuery(query, new String[]{});
                if (cursorFaults.moveToFirst()) {
                    do {
                        Breakdown_Inspection_Fault breakdown_Inspection_Fault = new Breakdown_Inspection_Fault();
                        // The fault row's own id and breakdown_Inspection_Id are not read back
                        // here, unlike the parts below, which read both.
                        breakdown_Inspection_Fault.breakdown_Fault_Id = cursorFaults.getInt(cursorFaults.getColumnIndex("breakdown_Fault_Id"));
                        breakdown_Inspection_Fault.action_Taken = cursorFaults.getString(cursorFaults.getColumnIndex("action_Taken"));
                        breakdown_Inspection_Fault.remarks = cursorFaults.getString(cursorFaults.getColumnIndex("remarks"));
                        breakdown_Inspection_Fault.hours = cursorFaults.getFloat(cursorFaults.getColumnIndex("hours"));
                        breakdown_Inspection.faults.add(breakdown_Inspection_Fault);
                    } while (cursorFaults.moveToNext());
                }
                // Each child cursor is closed before the next inspection is read, so no more than
                // three cursors are open at a time.
                cursorFaults.close();

                breakdown_Inspection.parts = new ArrayList<>();
                query = "SELECT * FROM " + TABLE_NAME_PARTS + " WHERE breakdown_Inspection_Id = " + breakdown_Inspection.id;
                Cursor cursorParts = Shared.db.getReadableDatabase().rawQuery(query, new String[]{});
                if (cursorParts.moveToFirst()) {
                    do {
                        Breakdown_Part breakdown_Part = new Breakdown_Part();
                        breakdown_Part.id = cursorParts.getInt(cursorParts.getColumnIndex("id"));
                        breakdown_Part.part_Id = cursorParts.getInt(cursorParts.getColumnIndex("part_Id"));
                        breakdown_Part.breakdown_Inspection_Id = cursorParts.getInt(cursorParts.getColumnIndex("breakdown_Inspection_Id"));
                        breakdown_Inspection.parts.add(breakdown_Part);
                    } while (cursorParts.moveToNext());
                }
                cursorParts.close();

                breakdown_Inspections.add(breakdown_Inspection);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return breakdown_Inspections;
    }


    /**
     * The filter uses the user in location_Inspection_Users, not this table's own tabletUser_Id
     * column. If the user is linked twice to the same location inspection, each inspection there
     * is counted twice. SQLite column names ignore case, so .Id and .id name the same column.
     */
    public int getInspectionCount(String tabletUser_Id) {
        String query = "SELECT COUNT(*) FROM " + TABLE_NAME
                + " INNER JOIN location_Inspections ON " + TABLE_NAME + ".location_Inspection_Id = location_Inspections.Id"
                + " INNER JOIN location_Inspection_Users ON location_Inspection_Users.location_Inspection_Id = location_Inspections.id"
                + " WHERE location_Inspection_Users.tabletUser_Id = ?";

        SQLiteDatabase db = Shared.db.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tabletUser_Id)});
        int count = 0;
        if (cursor.moveToFirst()) {
            // COUNT(*) returns one row even when nothing matches, and its value is then 0.
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


}
