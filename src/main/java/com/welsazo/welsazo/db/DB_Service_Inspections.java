/*
 * Stores service inspections and their answered questions in two tables linked by
 * service_Inspection_Id, and reads them back for syncing. add writes the parent row first, then
 * one child row per question, each tagged with the parent's generated id. getForSync reads every
 * parent row and runs a second query for each one to rebuild its question list. getInspectionCount
 * joins inspections to location inspections and their assigned users to count the inspections for
 * one tablet user.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Service_Inspection;
import com.welsazo.welsazo.models.Service_Inspection_Question;

import java.util.ArrayList;

public class DB_Service_Inspections {


    public final String TABLE_NAME = "service_Inspections";
    /**
     * id is AUTOINCREMENT, so add leaves it out of the values and takes the generated rowid that
     * insert returns.
     */
    public String CREATE_TABLE="CREATE TABLE " + TABLE_NAME + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, equipment_Id TEXT, inspected_At TEXT, tabletUser_Id TEXT, location_Inspection_Id TEXT, missing INTEGER, safe_For_Use INTEGER, next_Inspection_Date TEXT, purpose_Of_Examination_Id INTEGER, colour_Id INTEGER) ";


    public final String TABLE_NAME_QUESTIONS = "service_Inspections_Questions";
    /**
     * service_Inspection_Id holds the parent inspection's id. Each row stores its own question
     * text and title, so getForSync can rebuild the questions without reading any other table.
     */
    public String CREATE_TABLE_QUESTIONS="CREATE TABLE " + TABLE_NAME_QUESTIONS + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, question TEXT, service_Question_Category_Id INTEGER, response INTEGER, comments INTEGER, image TEXT, title TEXT, service_Inspection_Id) ";



    public long add(SQLiteDatabase db, Service_Inspection model) {

        ContentValues values = new ContentValues();
        values.put("equipment_Id", model.equipment_Id);
        values.put("inspected_At", model.inspected_At);
        values.put("tabletUser_Id", model.tabletUser_Id);
        values.put("location_Inspection_Id", model.location_Inspection_Id);
        values.put("missing", model.missing);
        values.put("safe_For_Use", model.safe_For_Use);
        values.put("next_Inspection_Date", model.next_Inspection_Date);
        values.put("purpose_Of_Examination_Id", model.purpose_Of_Examination_Id);
        values.put("colour_Id", model.colour_Id);

        // insert returns the new rowid, and the loop below writes it into each question row as the
        // foreign key.
        Long id =  db.insert(TABLE_NAME,null,values);


        // Each question gets a fresh ContentValues, so no parent column is carried into the child
        // insert. An empty question list writes only the parent row.
        for(int i = 0; i < model.questions.size(); i++) {

            Service_Inspection_Question question = model.questions.get(i);

            values = new ContentValues();
            values.put("position", question.position);
            values.put("question", question.question);
            values.put("service_Question_Category_Id", question.service_Question_Category_Id);
            values.put("response", question.response);
            values.put("comments", question.comments);
            values.put("title", question.title);
            values.put("image", question.image);
            values.put("service_Inspection_Id", id);

            db.insert(TABLE_NAME_QUESTIONS,null,values);


        }



        return  id;

    }






    public ArrayList<Service_Inspection> getForSync() {

        ArrayList<Service_Inspection> inspections = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        // There is no WHERE clause, so every stored inspection is returned, whatever its user or
        // location.
        String query = "SELECT * FROM " + TABLE_NAME ;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Service_Inspection inspection = new Service_Inspection();

                inspection.id = cursor.getInt(cursor.getColumnIndex("id"));
                inspection.equipment_Id = cursor.getString(cursor.getColumnIndex("equipment_Id"));
                inspection.inspected_At = cursor.getString(cursor.getColumnIndex("inspected_At"));
                inspection.tabletUser_Id = cursor.getString(cursor.getColumnIndex("tabletUser_Id"));
                inspection.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                // Booleans are stored as 0/1 integers, and any positive value is read back as
                // true.
                inspection.missing = cursor.getInt(cursor.getColumnIndex("missing")) > 0 ? true : false;
                inspection.safe_For_Use = cursor.getInt(cursor.getColumnIndex("safe_For_Use")) > 0 ? true : false;
                inspection.next_Inspection_Date = cursor.getString(cursor.getColumnIndex("next_Inspection_Date"));
                inspection.purpose_Of_Examination_Id = cursor.getInt(cursor.getColumnIndex("purpose_Of_Examination_Id"));
                inspection.colour_Id = cursor.getInt(cursor.getColumnIndex("colour_Id"));

                // Questions
                inspection.questions = new ArrayList<>();

                // Runs one extra query per inspection, so N inspections cost N+1 queries. The id
                // is an int read from the cursor and is concatenated straight into the SQL.
                String questionQuery = "SELECT * FROM " + TABLE_NAME_QUESTIONS + " WHERE service_Inspection_Id = " + inspection.id;
                Cursor questionCursor = db.rawQuery(questionQuery, null);
                if (questionCursor.moveToFirst()) {
                    do {
                        Service_Inspection_Question question = new Service_Inspection_Question();
                        question.position = questionCursor.getInt(questionCursor.getColumnIndex("position"));
                        question.question = questionCursor.getString(questionCursor.getColumnIndex("question"));
                        question.image = questionCursor.getString(questionCursor.getColumnIndex("image"));
                        question.service_Question_Category_Id = questionCursor.getInt(questionCursor.getColumnIndex("service_Question_Category_Id"));
                        question.response = questionCursor.getInt(questionCursor.getColumnIndex("response"));
                        question.comments = questionCursor.getString(questionCursor.getColumnIndex("comments"));
                        question.title = questionCursor.getString(questionCursor.getColumnIndex("title"));


                        inspection.questions.add(question);
                    } while (questionCursor.moveToNext());

                }
                // The inner cursor is closed before the outer cursor moves on, so no more than one
                // question cursor is open at a time.
                questionCursor.close();


                inspections.add(inspection);

            } while (cursor.moveToNext());
        }
        cursor.close();


        return  inspections;

    }



    public int getInspectionCount(String tabletUserId) {

        SQLiteDatabase db = Shared.db.getWritableDatabase();

        // One inspection is counted for each matching location_Inspection_Users row. If a user is
        // linked to a location twice, every inspection at that location counts twice.
        String query = "SELECT COUNT(*) FROM service_Inspections INNER JOIN location_Inspections ON service_Inspections.location_Inspection_Id = location_Inspections.Id INNER JOIN location_Inspection_Users ON location_Inspection_Users.location_Inspection_Id = location_Inspections.id WHERE location_Inspection_Users.tabletUser_Id = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tabletUserId)});

        int count = 0;
        // COUNT(*) always returns exactly one row, so when nothing matches the result is 0.
        if(cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        cursor.close();



        return count;

    }



}
