/*
 * Stores and loads timesheet weeks as a tree of week, day, entry and part rows, plus image strings
 * per day, across SQLite tables whose CREATE statements are held here. Reads walk the tree with
 * nested cursors: one query for the week, then one per day, per entry and per part, each closed
 * once its rows are copied into model lists. add writes a new week and all its children. update
 * rewrites the week row and replaces each day's rows by deleting and then reinserting them. Both
 * store a toBeSynced flag on the week, and getForSync filters on it to collect weeks for upload.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.Utility;
import com.welsazo.welsazo.models.timesheet.Timesheet_Day;
import com.welsazo.welsazo.models.timesheet.Timesheet_Day_Entry;
import com.welsazo.welsazo.models.timesheet.Timesheet_Part;
import com.welsazo.welsazo.models.timesheet.Timesheet_Week;

import java.util.ArrayList;

public class DB_Timesheet {
    final public String TABLE_NAME_WEEK = "timesheet_Week";
    final public String TABLE_NAME_DAY = "timesheet_Day";
    final public String TABLE_NAME_ENTRY = "timesheet_Entry";
    final public String TABLE_NAME_PART = "timesheet_Part";
    final public String TABLE_NAME_IMAGES = "timesheet_Day_Images";
    final public String TABLE_NAME_REPORTS= "timesheet_Engineer_Reports";

    /**
     * Week and day ids are TEXT keys supplied by the caller, while entries, parts, images and
     * reports get AUTOINCREMENT integers on insert. Children point at parents only through their
     * *_Id columns, with no foreign-key constraints, so deleting a parent leaves its children in
     * place unless they are deleted explicitly.
     */
    public String CREATE_TABLE_WEEK = "CREATE TABLE " + TABLE_NAME_WEEK + " ( id TEXT PRIMARY KEY, weekNum INTEGER, startDate TEXT, tabletUser_Id TEXT, toBeSynced INTEGER) ";
    public String CREATE_TABLE_DAY = "CREATE TABLE " + TABLE_NAME_DAY + " ( id TEXT PRIMARY KEY, week_Id TEXT, empty INTEGER, day INTEGER)";
    /**
     * timeOnSite and timeTotal are stored as REAL and read back with getFloat.
     */
    public String CREATE_TABLE_ENTRY = "CREATE TABLE " + TABLE_NAME_ENTRY + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, day_Id TEXT, description TEXT, siteNum TEXT, timeOnSite REAL, timeTotal REAL, mileage INTEGER)";
    public String CREATE_TABLE_PART = "CREATE TABLE " + TABLE_NAME_PART + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, entry_Id INTEGER, cost REAL, partDescription TEXT)";
    public String CREATE_TABLE_IMAGES = "CREATE TABLE " + TABLE_NAME_IMAGES + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, day_Id TEXT, image TEXT)";
    /**
     * Each row pairs one entry id with one engineer report id.
     */
    public String CREATE_TABLE_REPORTS = "CREATE TABLE " + TABLE_NAME_REPORTS + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, entry_Id INTEGER, engineer_Report_Id INTEGER)";

    /**
     * Loads the week whose startDate string and tabletUser_Id both match exactly, together with
     * its days, entries, parts and images. The result is never null: when no row matches, it is a
     * freshly constructed week whose fields this method never sets. startDate must be given in the
     * format it was stored in; for example, a week added with toBeSynced false is found only by
     * its dd/MM/yyyy form.
     */
    public Timesheet_Week getWeek(SQLiteDatabase db, String startDate, String tabletUserId) {
        Timesheet_Week week = new Timesheet_Week();

        // Values are bound as ? arguments rather than concatenated into the SQL.
        Cursor cd = db.rawQuery("SELECT * FROM " + TABLE_NAME_WEEK + " WHERE startDate = ? AND tabletUser_Id = ?", new String[]{startDate, tabletUserId});

        // If several weeks share the same start date and user, only the first row returned is
        // used.
        if (cd.moveToFirst()) {
            week.id = cd.getString(cd.getColumnIndex("id"));
            week.weekNum = cd.getInt(cd.getColumnIndex("weekNum"));
            week.startDate = cd.getString(cd.getColumnIndex("startDate"));
            week.tabletUser_Id = cd.getString(cd.getColumnIndex("tabletUser_Id"));
            week.days = new ArrayList<Timesheet_Day>();

            Cursor cdDays = db.rawQuery("SELECT * FROM " + TABLE_NAME_DAY + " WHERE week_Id = ?", new String[]{week.id});

            if (cdDays.moveToFirst()) {
                do {
                    Timesheet_Day day = new Timesheet_Day();
                    day.id = cdDays.getString(cdDays.getColumnIndex("id"));
                    day.day = cdDays.getInt(cdDays.getColumnIndex("day"));
                    // empty is stored as an integer, and any value above zero reads as true.
                    day.empty = cdDays.getInt(cdDays.getColumnIndex("empty")) > 0;
                    day.week_Id = cdDays.getString(cdDays.getColumnIndex("week_Id"));
                    day.entries = new ArrayList<Timesheet_Day_Entry>();
                    day.images = new ArrayList<String>();

                    // Each day runs its own entry query and each entry its own part query, so the
                    // number of queries grows with the number of days and entries in the week.
                    Cursor cdEntries = db.rawQuery("SELECT * FROM " + TABLE_NAME_ENTRY + " WHERE day_Id = ?", new String[]{day.id});

                    if (cdEntries.moveToFirst()) {
                        do {
                            Timesheet_Day_Entry entry = new Timesheet_Day_Entry();
                            entry.id = cdEntries.getInt(cdEntries.getColumnIndex("id"));
                            entry.day_Id = cdEntries.getString(cdEntries.getColumnIndex("day_Id"));
                            entry.description =  cdEntries.getString(cdEntries.getColumnIndex("description"));
                            entry.siteNum = cdEntries.getString(cdEntries.getColumnIndex("siteNum"));
                            entry.timeOnSite = cdEntries.getFloat(cdEntries.getColumnIndex("timeOnSite"));
                            entry.timeTotal = cdEntries.getFloat(cdEntries.getColumnIndex("timeTotal"));
                            entry.mileage = cdEntries.getInt(cdEntries.getColumnIndex("mileage"));
                            entry.parts = new ArrayList<Timesheet_Part>();

                            // The integer entry id is passed as a string because rawQuery binds
                            // only string arguments.
                            Cursor cdParts = db.rawQuery("SELECT * FROM " + TABLE_NAME_PART + " WHERE entry_Id = ?", new String[]{String.valueOf(entry.id)});

                            if (cdParts.moveToFirst()) {
                                do {
                                    Timesheet_Part part = new Timesheet_Part();
                                    part.id = cdParts.getInt(cdParts.getColumnIndex("id"));
                                    part.entry_Id = cdParts.getInt(cdParts.getColumnIndex("entry_Id"));
                                    part.partDescription = cdParts.getString(cdParts.getColumnIndex("partDescription"));
                                    part.cost = cdParts.getFloat(cdParts.getColumnIndex("cost"));
                                    entry.parts.add(part);
                                } while (cdParts.moveToNext());
                            }
                            // Each inner cursor is closed as soon as its rows are copied, before
                            // the outer cursor moves on, so at most one cursor per level is open
                            // at a time.
                            cdParts.close();

                            day.entries.add(entry);
                        } while (cdEntries.moveToNext());
                    }
                    cdEntries.close();

                    // Images are read through the shared helper's readable database rather than
                    // through the db argument, and only the image column is selected.
                    Cursor cursor = Shared.db.getReadableDatabase().rawQuery("SELECT image FROM " + TABLE_NAME_IMAGES + " WHERE day_Id = ?", new String[]{day.id});

                    if (cursor.moveToFirst()) {
                        do {
                            String image = cursor.getString(cursor.getColumnIndex("image"));
                            day.images.add(image);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                    week.days.add(day);
                } while (cdDays.moveToNext());
            }
            cdDays.close();
        }

        cd.close();
        return week;
    }

    /**
     * Inserts a new week row, then for each day its day row, entry rows, part rows and image rows.
     * A child level is written only if its parent insert succeeded, so a duplicate week id makes
     * the first insert fail and nothing else is written. Entry ids come from the row id that
     * insert returns, and parts are linked to that new id rather than to entry.id. Every insert
     * reassigns success, so the value returned is the outcome of the last insert attempted.
     */
    public Boolean add(SQLiteDatabase db, Timesheet_Week week, boolean toBeSynced) {
        Boolean success = false;
        ContentValues values = new ContentValues();
        values.put("id", week.id);
        values.put("weekNum", week.id);

        // When toBeSynced is false (a downloaded week) the date is reformatted to dd/MM/yyyy, the
        // format the screens save and look weeks up with; otherwise it is stored exactly as given.
        // getWeek matches startDate by exact string.
        if(toBeSynced)
            values.put("startDate", week.startDate);
        else
            values.put("startDate", Utility.parseDateTime(week.startDate).toString("dd/MM/yyyy"));

        values.put("weekNum", week.weekNum);
        values.put("tabletUser_Id", week.tabletUser_Id);
        // The boolean is stored as 1 or 0, which is what getForSync matches with toBeSynced = 1.
        values.put("toBeSynced", toBeSynced);

        success = (db.insert(TABLE_NAME_WEEK, null, values) > 0);

        if (success) {
            for (Timesheet_Day day : week.days) {
                values = new ContentValues();
                values.put("id", day.id);
                values.put("week_Id", week.id);
                values.put("empty", day.empty);
                values.put("day", day.day);

                // A day id already present anywhere in the table makes this insert fail. That
                // day's entries are then skipped, but its images are still rewritten below.
                success = (db.insert(TABLE_NAME_DAY, null, values) > 0);

                if (success) {
                    for (Timesheet_Day_Entry entry : day.entries) {
                        values = new ContentValues();
                        values.put("day_Id", day.id);
                        values.put("description", entry.description);
                        values.put("siteNum", entry.siteNum);
                        values.put("timeOnSite", entry.timeOnSite);
                        values.put("timeTotal", entry.timeTotal);
                        values.put("mileage", entry.mileage);

                        // insert returns the new row id, or -1 on failure. The id is kept so that
                        // this entry's parts can point at it.
                        long entryId = db.insert(TABLE_NAME_ENTRY, null, values);
                        success = (entryId > 0);

                        if (success) {
                            for (Timesheet_Part part : entry.parts) {
                                values = new ContentValues();
                                values.put("entry_Id", entryId);
                                values.put("partDescription", part.partDescription);
                                values.put("cost", part.cost);

                                success = (db.insert(TABLE_NAME_PART, null, values) > 0);
                            }
                        }
                    }
                }
                // The day's image rows are cleared and rewritten on every pass, whether or not the
                // day row itself was inserted, so the stored images follow day.images. A null list
                // leaves the day with no image rows.
                db.execSQL("DELETE FROM " + TABLE_NAME_IMAGES + " WHERE day_Id = ?", new String[]{day.id});
                if(day.images!= null) {
                    for (String image : day.images) {
                        values = new ContentValues();
                        values.put("day_Id", day.id);
                        values.put("image", image);

                        success = (db.insert(TABLE_NAME_IMAGES, null, values) > 0);
                    }
                }
            }
        }

        return success;
    }

    /**
     * Rewrites an existing week matched by id, and returns false without writing anything else
     * when no week has that id. The week's days are deleted and reinserted from week.days. For
     * each reinserted day, its entries and images are deleted and reinserted. For each new entry,
     * parts stored under the old entry.id are deleted before the entry's parts are inserted under
     * the new row id. Entries therefore get fresh ids on every update, so entry ids held by
     * previously loaded models no longer match stored rows.
     */
    public Boolean update(SQLiteDatabase db, Timesheet_Week week, boolean toBeSynced) {
        Boolean success = false;
        ContentValues values = new ContentValues();
        values.put("id", week.id);
        values.put("weekNum", week.id);

        // Uses the same date handling as add, so an update keeps startDate in the format that
        // getWeek looks up.
        if(toBeSynced)
            values.put("startDate", week.startDate);
        else
            values.put("startDate", Utility.parseDateTime(week.startDate).toString("dd/MM/yyyy"));
        values.put("weekNum", week.weekNum);
        values.put("tabletUser_Id", week.tabletUser_Id);
        values.put("toBeSynced", toBeSynced);

        // update returns the number of rows changed. Zero means the id is unknown, and a new week
        // has to go through add instead.
        success = ((db.update(TABLE_NAME_WEEK, values, "id = ?", new String[]{week.id}) > 0));

        if (success) {
            // Deleting all of the week's days first lets days dropped from week.days disappear,
            // and it avoids a primary-key clash when the same day ids are inserted again.
            db.execSQL("DELETE FROM " + TABLE_NAME_DAY + " WHERE week_Id = ?", new String[]{week.id});

            for (Timesheet_Day day : week.days) {
                values = new ContentValues();
                values.put("id", day.id);
                values.put("week_Id", week.id);
                values.put("empty", day.empty);
                values.put("day", day.day);

                // Day ids are unique across the whole table, so this insert fails if another week
                // already holds a day with this id. That day's entries and images are then
                // skipped.
                success = (db.insert(TABLE_NAME_DAY, null, values) > 0);

                if (success) {
                    // Clears this day's earlier entries so that the loop below does not add
                    // duplicates next to them.
                    db.execSQL("DELETE FROM " + TABLE_NAME_ENTRY + " WHERE day_Id = ?", new String[]{day.id});
                    for (Timesheet_Day_Entry entry : day.entries) {
                        values = new ContentValues();
                        values.put("day_Id", day.id);
                        values.put("description", entry.description);
                        values.put("siteNum", entry.siteNum);
                        values.put("timeOnSite", entry.timeOnSite);
                        values.put("timeTotal", entry.timeTotal);
                        values.put("mileage", entry.mileage);

                        long entryId = db.insert(TABLE_NAME_ENTRY, null, values);
                        success = (entryId > 0);

                        if (success) {
                            // entry.id is the id the model was loaded with, so this removes the
                            // parts linked to the old entry row. The replacement parts are linked
                            // to entryId.
                            db.execSQL("DELETE FROM " + TABLE_NAME_PART + " WHERE entry_Id = ?", new String[]{String.valueOf(entry.id)});
                            for (Timesheet_Part part : entry.parts) {
                                values = new ContentValues();
                                values.put("entry_Id", entryId);
                                values.put("partDescription", part.partDescription);
                                values.put("cost", part.cost);

                                success = (db.insert(TABLE_NAME_PART, null, values) > 0);
                            }
                        }
                    }
                    db.execSQL("DELETE FROM " + TABLE_NAME_IMAGES + " WHERE day_Id = ?", new String[]{day.id});
                    if(day.images!= null){
                        for (String image : day.images) {
                            values = new ContentValues();
                            values.put("day_Id", day.id);
                            values.put("image", image);

                            success = (db.insert(TABLE_NAME_IMAGES, null, values) > 0);
                        }
                    }
                }
            }
        }

        return success;
    }

    /**
     * Collects every week flagged toBeSynced, each loaded in full the same way as getWeek but
     * through the shared helper's database. Entries and parts carry only their content fields: ids
     * and parent links are not copied into the models, and the entry id is used only to find its
     * parts. Returns an empty list when no week is flagged.
     */
    public ArrayList<Timesheet_Week> getForSync() {
        ArrayList<Timesheet_Week> list = new ArrayList<Timesheet_Week>();

        Cursor cd = Shared.db.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME_WEEK + " WHERE toBeSynced = 1", new String[]{});

        if (cd.moveToFirst()) {
            do {
                Timesheet_Week week = new Timesheet_Week();
                week.id = cd.getString(cd.getColumnIndex("id"));
                week.weekNum = cd.getInt(cd.getColumnIndex("weekNum"));
                week.startDate = cd.getString(cd.getColumnIndex("startDate"));
                week.tabletUser_Id = cd.getString(cd.getColumnIndex("tabletUser_Id"));
                week.days = new ArrayList<Timesheet_Day>();

                Cursor cdDays = Shared.db.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME_DAY + " WHERE week_Id = ?", new String[]{week.id});

                if (cdDays.moveToFirst()) {
                    do {
                        Timesheet_Day day = new Timesheet_Day();
                        day.id = cdDays.getString(cdDays.getColumnIndex("id"));
                        day.day = cdDays.getInt(cdDays.getColumnIndex("day"));
                        day.empty = cdDays.getInt(cdDays.getColumnIndex("empty")) > 0;
                        day.week_Id = cdDays.getString(cdDays.getColumnIndex("week_Id"));
                        day.entries = new ArrayList<Timesheet_Day_Entry>();
                        day.images = new ArrayList<String>();

                        Cursor cdEntries = Shared.db.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME_ENTRY + " WHERE day_Id = ?", new String[]{day.id});

                        if (cdEntries.moveToFirst()) {
                            do {
                                Timesheet_Day_Entry entry = new Timesheet_Day_Entry();
                                // Kept in a local variable only to query this entry's parts; it is
                                // not stored on the model.
                                int entryId = cdEntries.getInt(cdEntries.getColumnIndex("id"));
                                entry.siteNum = cdEntries.getString(cdEntries.getColumnIndex("siteNum"));
                                entry.timeOnSite = cdEntries.getFloat(cdEntries.getColumnIndex("timeOnSite"));
                                entry.mileage = cdEntries.getInt(cdEntries.getColumnIndex("mileage"));
                                entry.description = cdEntries.getString(cdEntries.getColumnIndex("description"));
                                entry.timeTotal = cdEntries.getFloat(cdEntries.getColumnIndex("timeTotal"));
                                entry.parts = new ArrayList<Timesheet_Part>();

                                Cursor cdParts = Shared.db.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME_PART + " WHERE entry_Id = ?", new String[]{String.valueOf(entryId)});

                                if (cdParts.moveToFirst()) {
                                    do {
                                        Timesheet_Part part = new Timesheet_Part();
                                        part.partDescription = cdParts.getString(cdParts.getColumnIndex("partDescription"));
                                        part.cost = cdParts.getFloat(cdParts.getColumnIndex("cost"));
                                        entry.parts.add(part);
                                    } while (cdParts.moveToNext());
                                }
                                cdParts.close();

                                day.entries.add(entry);

                            } while (cdEntries.moveToNext());
                        }
                        cdEntries.close();

                        Cursor cursor = Shared.db.getReadableDatabase().rawQuery("SELECT image FROM " + TABLE_NAME_IMAGES + " WHERE day_Id = ?", new String[]{day.id});

                        if (cursor.moveToFirst()) {
                            do {
                                String image = cursor.getString(cursor.getColumnIndex("image"));
                                day.images.add(image);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();

                        week.days.add(day);

                    } while (cdDays.moveToNext());
                }
                cdDays.close();
                // A week is added to the list even when it has no days, with an empty day list.
                list.add(week);
            } while (cd.moveToNext());
        }
        cd.close();
        return list;
    }

    /**
     * Loads one day, matched by week id and day number, with its entries, parts and images. The
     * result is never null: when no day matches, it is a fresh Timesheet_Day whose fields this
     * method never sets.
     */
    public Timesheet_Day getDay(SQLiteDatabase db, String week_id, Integer day_number) {
        Timesheet_Day day = new Timesheet_Day();
        Cursor cd = db.rawQuery("SELECT * FROM " + TABLE_NAME_DAY + " WHERE week_Id = ? AND day = ?", new String[]{week_id, String.valueOf(day_number)});
        if (cd.moveToFirst()) {
            // Replaces the placeholder created above; the day's fields and lists are set only on
            // this path.
            day = new Timesheet_Day();
            day.id = cd.getString(cd.getColumnIndex("id"));
            day.day = cd.getInt(cd.getColumnIndex("day"));
            day.empty= cd.getInt(cd.getColumnIndex("empty")) > 0;
            day.week_Id= cd.getString(cd.getColumnIndex("week_Id"));
            day.images = new ArrayList<String>();
            day.entries = new ArrayList<Timesheet_Day_Entry>();
            Cursor cdEntries = db.rawQuery("SELECT * FROM " + TABLE_NAME_ENTRY + " WHERE day_Id = ?", new String[]{day.id});
            if(cdEntries.moveToFirst()) {
                do {
                    Timesheet_Day_Entry entry = new Timesheet_Day_Entry();
                    entry.id = cdEntries.getInt(cdEntries.getColumnIndex("id"));
                    entry.day_Id = cdEntries.getString(cdEntries.getColumnIndex("day_Id"));
                    entry.description = cdEntries.getString(cdEntries.getColumnIndex("description"));
                    entry.siteNum = cdEntries.getString(cdEntries.getColumnIndex("siteNum"));
                    entry.timeOnSite = cdEntries.getFloat(cdEntries.getColumnIndex("timeOnSite"));
                    entry.timeTotal = cdEntries.getFloat(cdEntries.getColumnIndex("timeTotal"));
                    entry.mileage = cdEntries.getInt(cdEntries.getColumnIndex("mileage"));
                    entry.parts = new ArrayList<Timesheet_Part>();
                    Cursor cdPart = db.rawQuery("SELECT * FROM " + TABLE_NAME_PART + " WHERE entry_Id = ?", new String[]{String.valueOf(entry.id)});
                    if (cdPart.moveToFirst()) {
                        do {
                            Timesheet_Part part = new Timesheet_Part();
                            part.id= cdPart.getInt(cdPart.getColumnIndex("id"));
                            part.entry_Id= cdPart.getInt(cdPart.getColumnIndex("entry_Id"));
                            part.partDescription= cdPart.getString(cdPart.getColumnIndex("partDescription"));
                            part.cost = cdPart.getFloat(cdPart.getColumnIndex("cost"));
                            entry.parts.add(part);
                        } while(cdPart.moveToNext());
                    }
                    cdPart.close();
                    day.entries.add(entry);
                } while (cdEntries.moveToNext());
            }
            cdEntries.close();

            Cursor cursor = db.rawQuery("SELECT image FROM " + TABLE_NAME_IMAGES + " WHERE day_Id = ?", new String[]{day.id});

            if(cursor.moveToFirst()) {
                do {
                    String image = cursor.getString(cursor.getColumnIndex("image"));
                    day.images.add(image);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cd.close();
        return day;
    }
}
