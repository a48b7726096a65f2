/*
 * Stores engineer reports in SQLite with their timesheet and part rows, and reads them all back
 * for sync. add inserts the report through the caller's handle. Only when that insert returns a
 * positive id does it write each timesheet and part with that id as engineer_Report_Id; otherwise
 * it writes nothing more and returns 0. getForSync reads every report and runs two follow-up
 * queries for each one to rebuild its lists, and getInspectionCount counts the reports saved by
 * one user.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Engineer_Report;
import com.welsazo.welsazo.models.Engineer_Report_Part;
import com.welsazo.welsazo.models.Engineer_Report_Timesheet;

import java.util.ArrayList;

public class DB_Engineer_Report {

    public final String TABLE_NAME = "engineer_Reports";
    /**
     * The id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it is an alias for the rowid. add
     * leaves it out, and SQLite picks one more than the largest current id, so an id can be reused
     * after the highest row is deleted.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + "id INTEGER PRIMARY KEY, "
            + "location_Inspection_Id TEXT, "
            + "tabletUser_Id TEXT, "
            + "works_Carried_Out TEXT, "
            + "job_Completed INTEGER, "
            + "client_Name TEXT, "
            + "client_Signature TEXT, "
            + "further_Works INTEGER, "
            + "crane_No TEXT, "
            + "serial_No TEXT, "
            + "equipment TEXT, "
            + "job_No TEXT) ";

    public final String TABLE_NAME_TIMESHEET = "engineer_Report_Timesheets";
    /**
     * hours is a TEXT column, while miles and excess_Miles are REAL columns.
     */
    public String CREATE_TABLE_TIMESHEET = "CREATE TABLE " + TABLE_NAME_TIMESHEET + " ( "
            + "id INTEGER PRIMARY KEY, "
            + "engineer_Report_Id INTEGER, "
            + "day TEXT, "
            + "to_Site TEXT, "
            + "arrived TEXT, "
            + "depart TEXT, "
            + "home TEXT, "
            + "hours TEXT, "
            + "miles REAL, "
            + "excess_Miles REAL) ";

    public final String TABLE_NAME_PARTS = "engineer_Report_Parts";
    /**
     * Each row links one part_Id to one report.
     */
    public String CREATE_TABLE_PARTS = "CREATE TABLE " + TABLE_NAME_PARTS + " ( "
            + "id INTEGER PRIMARY KEY, "
            + "engineer_Report_Id INTEGER, "
            + "part_Id INTEGER)";


    /**
     * The timesheets and parts lists must be non-null because size() is called on them. Empty
     * lists give a report with no child rows.
     */
    public long add(SQLiteDatabase db, Engineer_Report engineer_Report) {

        ContentValues values = new ContentValues();

        values.put("location_Inspection_Id", engineer_Report.location_Inspection_Id);
        values.put("tabletUser_Id", engineer_Report.tabletUser_Id);
        values.put("works_Carried_Out", engineer_Report.works_Carried_Out);
        // further_Works is a string, since getForSync assigns it from getString, but its column is
        // INTEGER. Numeric text such as "1" is stored as the integer 1 and read back as "1", while
        // other text is kept as text.
        values.put("further_Works", engineer_Report.further_Works);
        values.put("job_Completed", engineer_Report.job_Completed);
        values.put("client_Name", engineer_Report.client_Name);
        values.put("client_Signature", engineer_Report.client_Signature);
        values.put("crane_No", engineer_Report.crane_No);
        values.put("serial_No", engineer_Report.serial_No);
        values.put("equipment", engineer_Report.equipment);
        values.put("job_No", engineer_Report.job_No);

        long id = db.insert(TABLE_NAME, null, values);
        // insert returns -1 on failure, and the > 0 test treats that as failure, so no child rows
        // are written and the method returns 0.
        if (id > 0) {
            for (int i = 0; i < engineer_Report.timesheets.size(); i++) {
                Engineer_Report_Timesheet timesheet = engineer_Report.timesheets.get(i);
                ContentValues timesheetValues = new ContentValues();
                timesheetValues.put("engineer_Report_Id", id);
                timesheetValues.put("day", timesheet.day);
                timesheetValues.put("to_Site", timesheet.to_Site);
                timesheetValues.put("arrived", timesheet.arrived);
                timesheetValues.put("depart", timesheet.depart);
                timesheetValues.put("home", timesheet.home);
                timesheetValues.put("hours", timesheet.hours);
                // miles and excess_Miles are strings, since getForSync assigns them from
                // getString. The REAL column turns numeric text such as "12.5" into a number and
                // keeps other text as given.
                timesheetValues.put("miles", timesheet.miles);
                timesheetValues.put("excess_Miles", timesheet.excess_Miles);

                db.insert(TABLE_NAME_TIMESHEET, null, timesheetValues);
            }

            for (int i = 0; i < engineer_Report.parts.size(); i++) {
                Engineer_Report_Part part = engineer_Report.parts.get(i);
                ContentValues partValues = new ContentValues();
                partValues.put("engineer_Report_Id", id);
                partValues.put("part_Id", part.part_Id);

                db.insert(TABLE_NAME_PARTS, null, partValues);
            }

            return id;
        }

        return 0;
    }

    /**
     * Returns every report in the table with no filter, each with its timesheets and parts, and an
     * empty table gives an empty list. The report id is bound as a parameter here rather than
     * written into the SQL text.
     */
    public ArrayList<Engineer_Report> getForSync() {

        ArrayList<Engineer_Report> engineer_Reports = new ArrayList<>();

        String query = "SELECT * FROM " + TABLE_NAME;

        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Engineer_Report engineer_Report = new Engineer_Report();
                engineer_Report.id = cursor.getInt(cursor.getColumnIndex("id"));
                engineer_Report.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                engineer_Report.tabletUser_Id = cursor.getString(cursor.getColumnIndex("tabletUser_Id"));
                engineer_Report.works_Carried_Out = cursor.getString(cursor.getColumnIndex("works_Carried_Out"));
                engineer_Report.further_Works = cursor.getString(cursor.getColumnIndex("further_Works"));
                // A stored 1 or any other positive value reads back as true, and 0 reads back as
                // false.
                engineer_Report.job_Completed = cursor.getInt(cursor.getColumnIndex("job_Completed")) > 0;
                engineer_Report.client_Name = cursor.getString(cursor.getColumnIndex("client_Name"));
                engineer_Report.client_Signature = cursor.getString(cursor.getColumnIndex("client_Signature"));
                engineer_Report.job_No = cursor.getString(cursor.getColumnIndex("job_No"));
                engineer_Report.crane_No = cursor.getString(cursor.getColumnIndex("crane_No"));
                engineer_Report.serial_No = cursor.getString(cursor.getColumnIndex("serial_No"));
                engineer_Report.equipment = cursor.getString(cursor.getColumnIndex("equipment"));
                engineer_Report.timesheets = new ArrayList<>();
                engineer_Report.parts = new ArrayList<>();

                // Reassigning query does not affect the outer cursor, which was already created
                // from the earlier string.
                query = "SELECT * FROM " + TABLE_NAME_TIMESHEET + " WHERE engineer_Report_Id = ?";
                Cursor cursorTimesheets = Shared.db.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(engineer_Report.id)});

                if (cursorTimesheets.moveToFirst()) {
                    do {
                        Engineer_Report_Timesheet engineer_Report_Timesheet = new Engineer_Report_Timesheet();
                        // The child id is set to 0 rather than read from the row, so only the
                        // field values travel with the report. The parts below do the same.
                        engineer_Report_Timesheet.id = 0;
                        engineer_Report_Timesheet.day = cursorTimesheets.getString(cursorTimesheets.getColumnIndex("day"));
                        engineer_Report_Timesheet.to_Site = cursorTimesheets.getString(cursorTimesheets.getColumnIndex("to_Site"));
                        engineer_Report_Timesheet.arrived = cursorTimesheets.getString(cursorTimesheets.getColumnIndex("arrived"));
                        engineer_Report_Timesheet.depart = cursorTimesheets.getString(cursorTimesheets.getColumnIndex("depart"));
                        engineer_Report_Timesheet.home = cursorTimesheets.getString(cursorTimesheets.getColumnIndex("home"));
                        engineer_Report_Timesheet.hours = cursorTimesheets.getString(cursorTimesheets.getColumnIndex("hours"));
                        // The cursor turns a REAL value into text, so 12.5 comes back as "12.5".
                        engineer_Report_Timesheet.miles = cursorTimesheets.getString(cursorTimesheets.getColumnIndex("miles"));
                        engineer_Report_Timesheet.excess_Miles = cursorTimesheets.getString(cursorTimesheets.getColumnIndex("excess_Miles"));
                        engineer_Report.timesheets.add(engineer_Report_Timesheet);
                    } while (cursorTimesheets.moveToNext());
                }
                cursorTimesheets.close();

                query = "SELECT * FROM " + TABLE_NAME_PARTS + " WHERE engineer_Report_Id = ?";
                Cursor cursorParts = Shared.db.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(engineer_Report.id)});

                if (cursorParts.moveToFirst()) {
                    do {
                        Engineer_Report_Part engineer_Report_Part = new Engineer_Report_Part();
                        engineer_Report_Part.id = 0;
                        engineer_Report_Part.part_Id = cursorParts.getInt(cursorParts.getColumnIndex("part_Id"));
                        engineer_Report.parts.add(engineer_Report_Part);
                    } while (cursorParts.moveToNext());
                }
                cursorParts.close();

                engineer_Reports.add(engineer_Report);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return engineer_Reports;
    }


    /**
     * Counts reports whose own tabletUser_Id equals the argument. A null argument becomes the text
     * "null" through String.valueOf and is compared as that text.
     */
    public int getInspectionCount(String tabletUser_Id) {
        String query = "SELECT COUNT(*) FROM " + TABLE_NAME
                + " WHERE tabletUser_Id = ?";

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
