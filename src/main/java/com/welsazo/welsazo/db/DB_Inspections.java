/*
 * Saves inspection records with their images into two local SQLite tables, reads them back for
 * upload, and counts inspections per tablet user. add writes an inspection through a
 * caller-supplied database, takes the id SQLite assigns, and stores it as inspection_Id on each
 * image row. getForSync then collects the images again by that id. Booleans are stored as integers
 * and read as true when above zero. The reads and the count open their own handles through
 * Shared.db.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Inspection;
import com.welsazo.welsazo.models.Inspection_Image;

import java.util.ArrayList;

public class DB_Inspections {

    public final String TABLE_NAME = "inspections";
    public final String TABLE_NAME_IMAGES = "inspection_Images";

    /**
     * SQLite assigns id through AUTOINCREMENT. The string column is neither written by add nor
     * read by getForSync.
     */
    public String CREATE_TABLE = "CREATE TABLE " + this.TABLE_NAME +
            " ( id INTEGER PRIMARY KEY AUTOINCREMENT, equipment_Id TEXT, inspected_At TEXT, tabletUser_Id TEXT, " +
            "location_Inspection_Id TEXT, missing INTEGER, safe_For_Use INTEGER, next_Inspection_Date TEXT, " +
            "purpose_Of_Examination_Id INTEGER, first_Examination INTEGER, danger_To_Persons TEXT, " +
            "become_Danger_To_Persons INTEGER, installed_Correctly INTEGER, immediate_To_Persons INTEGER, " +
            "repair TEXT, repair_Date TEXT, particulars TEXT, " +
            "string TEXT, colour_Id INTEGER) ";

    public String CREATE_TABLE_IMAGES = "CREATE TABLE " + this.TABLE_NAME_IMAGES + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "image TEXT, " +
            "inspection_Id INTEGER)";

    /**
     * Returns the new inspection row id, or -1 when the insert fails. Images are written only
     * after a successful insert, and their own insert results are ignored. item.inspection_Images
     * must not be null, because it is iterated without a check.
     */
    public long add(SQLiteDatabase db, Inspection item){
        ContentValues inspectionValues = new ContentValues();
        // id is left out so SQLite assigns the next one, which insert then returns.
        inspectionValues.put("equipment_Id", item.equipment_Id);
        inspectionValues.put("inspected_At", item.inspected_At);
        inspectionValues.put("tabletUser_Id", item.tabletUser_Id);
        inspectionValues.put("location_Inspection_Id", item.location_Inspection_Id);
        inspectionValues.put("missing", item.missing);
        inspectionValues.put("safe_For_Use", item.safe_For_Use);
        inspectionValues.put("next_Inspection_Date", item.next_Inspection_Date);
        inspectionValues.put("purpose_Of_Examination_Id", item.purpose_Of_Examination_Id);
        inspectionValues.put("first_Examination", item.first_Examination);
        inspectionValues.put("danger_To_Persons", item.danger_To_Persons);
        inspectionValues.put("become_Danger_To_Persons", item.become_Danger_To_Persons);
        inspectionValues.put("installed_Correctly", item.installed_Correctly);
        inspectionValues.put("immediate_To_Persons", item.immediate_To_Persons);
        inspectionValues.put("repair", item.repair);
        inspectionValues.put("repair_Date", item.repair_Date);
        inspectionValues.put("particulars", item.particulars);
        inspectionValues.put("colour_Id", item.colour_Id);

        long inspectionId = db.insert(this.TABLE_NAME, null, inspectionValues);

        if (inspectionId > 0){
            // Inspection has been saved; now save the images
            for (Inspection_Image img : item.inspection_Images){
                ContentValues imageValues = new ContentValues();
                imageValues.put("image", img.image);
                // Each image points at the id just generated, which is how getForSync finds it
                // again.
                imageValues.put("inspection_Id", inspectionId);
                db.insert(this.TABLE_NAME_IMAGES, null, imageValues);
            }
        }

        return inspectionId;
    }

    /**
     * Returns every stored inspection, not only unsent ones, since the query has no filter. Each
     * comes with the images whose inspection_Id matches its id.
     */
    public ArrayList<Inspection> getForSync(){
        ArrayList<Inspection> resultList = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        String query = "SELECT * FROM " + this.TABLE_NAME;

        Cursor cursor = db.rawQuery(query, new String[]{});

        if (cursor.moveToFirst()){
            do {
                Inspection inspection = new Inspection();
                inspection.id = cursor.getInt(cursor.getColumnIndex("id"));
                inspection.equipment_Id = cursor.getString(cursor.getColumnIndex("equipment_Id"));
                inspection.inspected_At = cursor.getString(cursor.getColumnIndex("inspected_At"));
                inspection.tabletUser_Id = cursor.getString(cursor.getColumnIndex("tabletUser_Id"));
                inspection.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                inspection.missing = cursor.getInt(cursor.getColumnIndex("missing")) > 0;
                inspection.safe_For_Use = cursor.getInt(cursor.getColumnIndex("safe_For_Use")) > 0;
                inspection.next_Inspection_Date = cursor.getString(cursor.getColumnIndex("next_Inspection_Date"));
                inspection.purpose_Of_Examination_Id = cursor.getInt(cursor.getColumnIndex("purpose_Of_Examination_Id"));
                inspection.first_Examination = cursor.getInt(cursor.getColumnIndex("first_Examination")) > 0;
                inspection.installed_Correctly = cursor.getInt(cursor.getColumnIndex("installed_Correctly")) > 0;
                inspection.immediate_To_Persons = cursor.getInt(cursor.getColumnIndex("immediate_To_Persons")) > 0;
                inspection.danger_To_Persons = cursor.getString(cursor.getColumnIndex("danger_To_Persons"));
                inspection.become_Danger_To_Persons = cursor.getInt(cursor.getColumnIndex("become_Danger_To_Persons")) > 0;
                inspection.repair = cursor.getString(cursor.getColumnIndex("repair"));
                inspection.repair_Date = cursor.getString(cursor.getColumnIndex("repair_Date"));
                inspection.particulars = cursor.getString(cursor.getColumnIndex("particulars"));
                inspection.colour_Id = cursor.getInt(cursor.getColumnIndex("colour_Id"));

                // Get the images
                inspection.inspection_Images = new ArrayList<Inspection_Image>();
                // Reassigning db and query here does not affect the outer cursor, which already
                // holds the rows of the earlier query.
                db = Shared.db.getReadableDatabase();
                // Only the image column is selected, so each Inspection_Image gets its image text
                // and nothing else.
                query = "SELECT image FROM " + this.TABLE_NAME_IMAGES + " WHERE inspection_Id = ?";
                Cursor imageCursor = db.rawQuery(query, new String[]{String.valueOf(inspection.id)});
                if (imageCursor.moveToFirst()){
                    do {
                        Inspection_Image img = new Inspection_Image();
                        img.image = imageCursor.getString(imageCursor.getColumnIndex("image"));
                        inspection.inspection_Images.add(img);
                    } while (imageCursor.moveToNext());
                }
                imageCursor.close();

                resultList.add(inspection);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return resultList;
    }

    /**
     * Counts rows of a three-table join for this user. An inspection is counted once for each
     * location_Inspection_Users row that links its location inspection to tabletUser_Id.
     * Inspections whose location_Inspection_Id matches no location_Inspections row are not
     * counted.
     */
    public int getInspectionCount(String tabletUser_Id){
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        String sql =
                "SELECT COUNT(*) " +
                        "FROM Inspections " +
                        "INNER JOIN location_Inspections ON Inspections.location_Inspection_Id = location_Inspections.Id " +
                        "INNER JOIN location_Inspection_Users ON location_Inspection_Users.location_Inspection_Id = location_Inspections.id " +
                        "WHERE location_Inspection_Users.tabletUser_Id = ?";

        String[] values = {String.valueOf(tabletUser_Id)};

        Cursor cursor = db.rawQuery(sql, values);

        if (cursor.moveToFirst()){
            // COUNT(*) is the only selected column, so it is read by index 0.
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } else {
            cursor.close();
            return 0;
        }
    }
}
