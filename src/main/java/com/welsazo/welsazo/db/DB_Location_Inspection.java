/*
 * Maps the location_Inspections table between SQLite rows and Location_Inspection objects, and
 * runs the joined queries behind the job lists, job counts and equipment lists. add and update
 * write through the SQLiteDatabase the caller passes, while every read opens its own connection
 * from Shared.db. The toBeSynced column is the shared state: writes set it from their argument,
 * and getForSync returns the rows where it is 1. Job lists and counts inner-join
 * location_Inspection_Users, so an inspection only appears for a tablet user who has an assignment
 * row for it.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Location_Inspection;
import com.welsazo.welsazo.models.viewmodels.JobEquipViewModel;
import com.welsazo.welsazo.models.viewmodels.JobViewModel;

import java.util.ArrayList;

public class DB_Location_Inspection {
    public final String TABLE_NAME = "location_Inspections";
    /**
     * Schema DDL; add, update and the cursor reads all look columns up by name, so these names
     * must stay in step with them. Flags such as completed and rams_Not_Needed are stored as
     * INTEGER 0 or 1 and read back with > 0.
     */
    public String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    "id TEXT PRIMARY KEY, " +
                    "location_Id INTEGER, " +
                    "created TEXT, " +
                    "completed INTEGER, " +
                    "purpose_Of_Examination_Id INTEGER, " +
                    "scheduled_Date TEXT, " +
                    "item_Count INTEGER, " +
                    "notes TEXT, " +
                    "job_No TEXT, " +
                    "colour_Id INTEGER, " +
                    "rams_Id TEXT, " +
                    "rams_Not_Needed INTEGER, " +
                    "job_Type INTEGER, " +
                    "engineer_Report_Id INTEGER, " +
                    "toBeSynced INTEGER) ";

    //region Sync methods

    public Boolean add(SQLiteDatabase db, Location_Inspection entry, Boolean toBeSynced) {
        // One value is built per column except item_Count, so a new row leaves item_Count NULL;
        // Boolean values such as completed and toBeSynced are bound as 1 or 0, which is what
        // getForSync's toBeSynced = 1 test depends on.
        ContentValues cv = new ContentValues();
        cv.put("id", entry.id);
        cv.put("location_Id", entry.location_Id);
        cv.put("created", entry.created);
        cv.put("completed", entry.completed);
        cv.put("purpose_Of_Examination_Id", entry.purpose_Of_Examination_Id);
        cv.put("scheduled_Date", entry.scheduled_Date);
        cv.put("notes", entry.notes);
        cv.put("job_No", entry.job_No);
        cv.put("colour_Id", entry.colour_Id);
        cv.put("rams_Id", entry.rams_Id);
        cv.put("rams_Not_Needed", entry.rams_Not_Needed);
        cv.put("job_Type", entry.job_Type);
        cv.put("engineer_Report_Id", entry.engineer_Report_Id);
        cv.put("toBeSynced", toBeSynced);

        // insert returns the new rowid, or -1 on failure, including a second insert with an id
        // that already exists and so breaks the primary key; rowids start at 1, so > 0 means the
        // row was stored.
        long result = db.insert(TABLE_NAME, null, cv);
        if (result > 0)
            return true;
        else
            return false;

    }

    public Boolean update(SQLiteDatabase db, Location_Inspection entry, Boolean toBeSynced) {
        // Rewrites every listed column of the row whose id equals entry.id, id included with the
        // same value; item_Count is not in the set, so its stored value is left as it was.
        ContentValues cv = new ContentValues();
        cv.put("id", entry.id);
        cv.put("location_Id", entry.location_Id);
        cv.put("created", entry.created);
        cv.put("completed", entry.completed);
        cv.put("purpose_Of_Examination_Id", entry.purpose_Of_Examination_Id);
        cv.put("scheduled_Date", entry.scheduled_Date);
        cv.put("notes", entry.notes);
        cv.put("job_No", entry.job_No);
        cv.put("colour_Id", entry.colour_Id);
        cv.put("rams_Id", entry.rams_Id);
        cv.put("rams_Not_Needed", entry.rams_Not_Needed);
        cv.put("job_Type", entry.job_Type);
        cv.put("engineer_Report_Id", entry.engineer_Report_Id);
        cv.put("toBeSynced", toBeSynced);

        // update returns the number of rows changed, so false means no row carries this id, and no
        // row is created in that case.
        long result = db.update(TABLE_NAME, cv, "id = ?", new String[]{String.valueOf(entry.id)});
        if (result > 0)
            return true;
        else
            return false;

    }

    public Location_Inspection getById(String id) {
        // When no row matches, this freshly constructed object is returned as is rather than null,
        // with none of its fields read from the table.
        Location_Inspection entry = new Location_Inspection();

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        // Id here matches the id column because SQLite column names are case-insensitive.
        Cursor cursor = db.rawQuery("SELECT * FROM location_Inspections WHERE Id = ?", new String[]{id});
        if (cursor.moveToFirst()) {
            entry.id = cursor.getString(cursor.getColumnIndex("id"));
            entry.location_Id = cursor.getInt(cursor.getColumnIndex("location_Id"));
            entry.created = cursor.getString(cursor.getColumnIndex("created"));
            // getInt yields 0 for a NULL column, so a NULL completed reads as false;
            // rams_Not_Needed below uses the same > 0 mapping.
            entry.completed = cursor.getInt(cursor.getColumnIndex("completed")) > 0;
            // Unlike getForSync, a stored 0 or NULL purpose id stays 0 here instead of becoming
            // null.
            entry.purpose_Of_Examination_Id = cursor.getInt(cursor.getColumnIndex("purpose_Of_Examination_Id"));
            entry.notes = cursor.getString(cursor.getColumnIndex("notes"));
            entry.job_No = cursor.getString(cursor.getColumnIndex("job_No"));
            entry.scheduled_Date = cursor.getString(cursor.getColumnIndex("scheduled_Date"));
            entry.colour_Id = cursor.getInt(cursor.getColumnIndex("colour_Id"));
            entry.rams_Id = cursor.getString(cursor.getColumnIndex("rams_Id"));
            entry.job_Type = cursor.getInt(cursor.getColumnIndex("job_Type"));
            entry.rams_Not_Needed = cursor.getInt(cursor.getColumnIndex("rams_Not_Needed")) > 0;
            entry.engineer_Report_Id = cursor.getInt(cursor.getColumnIndex("engineer_Report_Id"));
        }

        cursor.close();
        return entry;
    }

    public ArrayList<Location_Inspection> getForSync() {
        // Collects every inspection still flagged toBeSynced = 1, in no stated order; no flagged
        // rows gives an empty list, not null.
        ArrayList<Location_Inspection> list = new ArrayList<>();
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM location_Inspections WHERE toBeSynced = 1", new String[]{});
        if (cursor.moveToFirst()) {
            do {
                Location_Inspection entry = new Location_Inspection();
                entry.id = cursor.getString(cursor.getColumnIndex("id"));
                entry.location_Id = cursor.getInt(cursor.getColumnIndex("location_Id"));
                entry.created = cursor.getString(cursor.getColumnIndex("created"));
                entry.completed = cursor.getInt(cursor.getColumnIndex("completed")) > 0;
                entry.purpose_Of_Examination_Id = cursor.getInt(cursor.getColumnIndex("purpose_Of_Examination_Id"));
                entry.notes = cursor.getString(cursor.getColumnIndex("notes"));
                entry.job_No = cursor.getString(cursor.getColumnIndex("job_No"));
                entry.scheduled_Date = cursor.getString(cursor.getColumnIndex("scheduled_Date"));
                entry.colour_Id = cursor.getInt(cursor.getColumnIndex("colour_Id"));
                entry.rams_Id = cursor.getString(cursor.getColumnIndex("rams_Id"));
                entry.job_Type = cursor.getInt(cursor.getColumnIndex("job_Type"));
                entry.rams_Not_Needed = cursor.getInt(cursor.getColumnIndex("rams_Not_Needed")) > 0;
                entry.engineer_Report_Id = cursor.getInt(cursor.getColumnIndex("engineer_Report_Id"));

                // getInt returns 0 both for NULL and for a stored 0, so either case becomes a null
                // Integer; e.g. a row saved with no purpose reaches the sync list with
                // purpose_Of_Examination_Id null rather than 0.
                if (entry.purpose_Of_Examination_Id == 0) {
                    entry.purpose_Of_Examination_Id = null;
                }

                list.add(entry);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    //endregion

    public int getJobCount(Integer job_Type, String tabletUser_Id) {
        // Counts joined rows, not distinct inspections: an inspection with two
        // location_Inspection_Users rows for the same tablet user adds 2. Only open jobs
        // (completed = 0) whose assignment has erstr_Complete = 0 are counted, and unlike getJobs
        // the expired flag is not checked.
        int count = 0;
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        String sql = "SELECT COUNT(*) " +
                "FROM Location_Inspections " +
                "INNER JOIN location_Inspection_Users ON location_Inspection_Users.location_Inspection_Id = location_Inspections.id " +
                "WHERE job_Type = ? " +
                "AND location_Inspection_Users.tabletUser_Id = ? " +
                "AND Completed = 0 " +
                "AND erstr_Complete = 0";
        // job_Type is bound as text, e.g. 2 becomes '2', but the column's INTEGER affinity makes
        // SQLite compare it as the number 2; String.valueOf turns a null argument into the text
        // "null".
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(job_Type), String.valueOf(tabletUser_Id)});
        // COUNT(*) returns exactly one row even when nothing matches, and that row then holds 0.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public int getJobToSyncCount(Integer job_Type, String tabletUser_Id) {
        // Same join and user filter as getJobCount, but counts rows still flagged toBeSynced
        // whatever their completed value, so finished jobs that have not been uploaded are
        // included.
        int count = 0;
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        String sql = "SELECT COUNT(*) " +
                "FROM Location_Inspections " +
                "INNER JOIN location_Inspection_Users ON location_Inspection_Users.location_Inspection_Id = location_Inspections.id " +
                "WHERE job_Type = ? " +
                "AND Location_Inspections.ToBeSynced = 1 " +
                "AND location_Inspection_Users.tabletUser_Id = ? " +
                "AND erstr_Complete = 0";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(job_Type), String.valueOf(tabletUser_Id)});
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public ArrayList<JobViewModel> getJobs(Integer jobType, Boolean completed) {
        // Lists job tiles for the user held in Shared.Data.selectedUser; the INNER JOINs to
        // locations and companies drop any inspection whose location or company row is absent.
        ArrayList<JobViewModel> list = new ArrayList<>();
        String sql = "";
        // completed is unboxed here, so a null Boolean throws NullPointerException; the two
        // branches differ only in the completed clause.
        if (completed) {
            sql = "SELECT Location_Inspections.id, Location_Inspections.location_Id, companies.name AS company_Name, locations.name AS location_Name, locations.address_1, locations.address_2, locations.address_3, locations.address_4, locations.postcode, locations.contact_No, job_No, companies.email, scheduled_Date, colour_Id, rams_Id, rams_Not_Needed, job_Type, miles, notes " +
                    "FROM location_Inspections " +
                    "INNER JOIN locations ON location_Inspections.location_Id = locations.id " +
                    "INNER JOIN companies ON locations.company_Id = companies.id " +
                    "INNER JOIN location_Inspection_Users ON location_Inspection_Users.location_Inspection_Id = location_Inspections.id " +
                    "WHERE location_Inspection_Users.tabletUser_Id = ? " +
                    "AND job_Type = ? " +
                    "AND location_Inspection_Users.expired = 0 " +
                    "AND erstr_Complete = 0";
            sql += " AND completed = 1 ";
        } else {
            sql = "SELECT Location_Inspections.id, Location_Inspections.location_Id, companies.name AS company_Name, locations.name AS location_Name, locations.address_1, locations.address_2, locations.address_3, locations.address_4, locations.postcode, locations.contact_No, job_No, companies.email, scheduled_Date, colour_Id, rams_Id, rams_Not_Needed, job_Type, miles, notes " +
                    "FROM location_Inspections " +
                    "INNER JOIN locations ON location_Inspections.location_Id = locations.id " +
                    "INNER JOIN companies ON locations.company_Id = companies.id " +
                    "INNER JOIN location_Inspection_Users ON location_Inspection_Users.location_Inspection_Id = location_Inspections.id " +
                    "WHERE location_Inspection_Users.tabletUser_Id = ? " +
                    "AND job_Type = ? " +
                    "AND location_Inspection_Users.expired = 0 " +
                    "AND erstr_Complete = 0";
            sql += " AND completed = 0 ";
        }


        // scheduled_Date is a TEXT column, so rows sort by string comparison, which follows date
        // order only when dates are stored year first.
        sql += " ORDER BY scheduled_Date ";

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        // Values bind in placeholder order: the first ? is the tablet user id from
        // Shared.Data.selectedUser, the second the job type, so selectedUser must be set before
        // this runs.
        Cursor cursor = db.rawQuery(sql, new String[]{Shared.Data.selectedUser.id, String.valueOf(jobType)});
        if (cursor.moveToFirst()) {
            do {
                JobViewModel tile = new JobViewModel();
                // Columns are read by their result names, so the company_Name and location_Name
                // aliases in the SELECT must match these lookups.
                tile.id = cursor.getString(cursor.getColumnIndex("id"));
                tile.location_Name = cursor.getString(cursor.getColumnIndex("location_Name"));
                tile.company_Name = cursor.getString(cursor.getColumnIndex("company_Name"));
                tile.location_Id = cursor.getInt(cursor.getColumnIndex("location_Id"));
                tile.address_1 = cursor.getString(cursor.getColumnIndex("address_1"));
                tile.address_2 = cursor.getString(cursor.getColumnIndex("address_2"));
                tile.address_3 = cursor.getString(cursor.getColumnIndex("address_3"));
                tile.address_4 = cursor.getString(cursor.getColumnIndex("address_4"));
                tile.postcode = cursor.getString(cursor.getColumnIndex("postcode"));
                tile.contact_No = cursor.getString(cursor.getColumnIndex("contact_No"));
                tile.email = cursor.getString(cursor.getColumnIndex("email"));
                tile.scheduled_Date = cursor.getString(cursor.getColumnIndex("scheduled_Date"));
                tile.job_No = cursor.getString(cursor.getColumnIndex("job_No"));
                tile.colour_Id = cursor.getInt(cursor.getColumnIndex("colour_Id"));
                tile.rams_Id = cursor.getString(cursor.getColumnIndex("rams_Id"));
                tile.rams_Not_Needed = cursor.getInt(cursor.getColumnIndex("rams_Not_Needed")) > 0;
                tile.job_Type = cursor.getInt(cursor.getColumnIndex("job_Type"));
                tile.miles = cursor.getString(cursor.getColumnIndex("miles"));
                tile.notes = cursor.getString(cursor.getColumnIndex("notes"));

                list.add(tile);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    public ArrayList<JobEquipViewModel> getEquipment(String inspection_Id, String searchValue, String categoryValue, boolean completed, int j_Type) {
        // Lists equipment tied to one inspection through location_Inspection_Equip, split by that
        // link row's completed flag. searchValue and categoryValue must be non-null; an empty
        // string skips its filter.
        ArrayList<JobEquipViewModel> list = new ArrayList<>();
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        String sql = "";
        if (completed) {
            sql = "SELECT equipment.id AS equipment_Id, description, serial_Num, asset_Num, categories.name AS category_Name, swl, inspection_Interval, pendant, cross_Powered, slew_Powered, interval, other_Details " +
                    "FROM location_Inspections " +
                    "INNER JOIN location_Inspection_Equip ON location_Inspections.id = location_Inspection_Equip.location_Inspection_Id " +
                    "INNER JOIN equipment ON location_Inspection_Equip.equipment_Id = equipment.id " +
                    "INNER JOIN categories ON equipment.category_Id = categories.id " +
                    "WHERE location_Inspections.id = ? ";

            sql += "AND location_Inspection_Equip.completed = 1 ";
        } else {
            sql = "SELECT equipment.id AS equipment_Id, description, serial_Num, asset_Num, categories.name AS category_Name, swl, inspection_Interval, pendant, cross_Powered, slew_Powered, interval, other_Details " +
                    "FROM location_Inspections " +
                    "INNER JOIN location_Inspection_Equip ON location_Inspections.id = location_Inspection_Equip.location_Inspection_Id " +
                    "INNER JOIN equipment ON location_Inspection_Equip.equipment_Id = equipment.id " +
                    "INNER JOIN categories ON equipment.category_Id = categories.id " +
                    "WHERE location_Inspections.id = ? ";

            sql += "AND location_Inspection_Equip.completed = 0 ";
        }

        // params must hold values in the same order as the ? markers appended below: the
        // inspection id first, then the search pattern, then the category pattern, each only when
        // its clause was added.
        ArrayList<String> params = new ArrayList<>();
        params.add(inspection_Id);

        if (!searchValue.isEmpty()) {
            sql += " AND serial_Num LIKE ?";
            // The value is wrapped in % for a substring match; e.g. searchValue "A12" becomes
            // "%A12%" and matches serial XA123. SQLite LIKE ignores ASCII case, and a % or _
            // inside the value acts as a wildcard.
            params.add("%" + searchValue + "%");
        }

        if (!categoryValue.isEmpty()) {
            // category_Name is the result alias of categories.name, which SQLite accepts in a
            // WHERE clause.
            sql += " AND category_Name LIKE ?";
            params.add("%" + categoryValue + "%");
        }

        // For job types 2 and 3, only equipment whose Interval is 12 is listed, and other types
        // get no interval filter; the clause has no placeholder, so params is unchanged.
        if (j_Type == 2 || j_Type == 3) {
            sql += " AND equipment.Interval = 12";
        }
        // toArray sizes the array to the list, so one to three bind values are passed.
        Cursor cursor = db.rawQuery(sql, params.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            do {
                JobEquipViewModel model = new JobEquipViewModel();
                model.equipment_Id = cursor.getString(cursor.getColumnIndex("equipment_Id"));
                model.description = cursor.getString(cursor.getColumnIndex("description"));
                model.serial_Num = cursor.getString(cursor.getColumnIndex("serial_Num"));
                model.asset_Num = cursor.getString(cursor.getColumnIndex("asset_Num"));
                model.category_Name = cursor.getString(cursor.getColumnIndex("category_Name"));
                model.swl = cursor.getString(cursor.getColumnIndex("swl"));
                model.pendant = cursor.getInt(cursor.getColumnIndex("pendant")) > 0;
                model.cross_Powered = cursor.getInt(cursor.getColumnIndex("cross_Powered")) > 0;
                model.slew_Powered = cursor.getInt(cursor.getColumnIndex("slew_Powered")) > 0;
                model.other_Details = cursor.getString(cursor.getColumnIndex("other_Details"));
                model.inspection_Interval = cursor.getInt(cursor.getColumnIndex("interval"));
                // getInt returns 0 for NULL as well, so a missing or zero interval both take the
                // fallback; e.g. interval NULL and inspection_Interval 6 give 6.
                if (model.inspection_Interval == 0) {
                    // no interval set, fall back to the inspection_Interval column
                    model.inspection_Interval = cursor.getInt(cursor.getColumnIndex("inspection_Interval"));
                }

                list.add(model);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }
}
