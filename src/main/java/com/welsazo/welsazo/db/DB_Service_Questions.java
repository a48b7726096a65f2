/*
 * Persists the service question catalogue, its categories, and in-progress answers. addCategory,
 * updateCategory, add and update write the catalogue through a database handle that the caller
 * supplies. getCategories picks the categories for one service category and filters the jib
 * cross-travel and slew entries by the powered options. getQuestions returns the non-expired
 * questions in chosen category ids, ordered by category position and then question position.
 * saveTempQuestions and getTempQuestions replace and reload the answers held for one pair of
 * location inspection id and equipment id.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Service_Question;
import com.welsazo.welsazo.models.Service_Question_Category;

import java.util.ArrayList;

public class DB_Service_Questions {





    public final String TABLE_NAME = "service_Questions";
    /**
     * The id is declared INT rather than INTEGER, so in SQLite it is an ordinary unique column and
     * not an alias for the rowid. Ids come from the model, not from the database.
     */
    public String CREATE_TABLE="CREATE TABLE " + TABLE_NAME + " ( id INT PRIMARY KEY, position INTEGER, question TEXT, question_Suffix TEXT, expired INTEGER, has_Equipment_Prefix INTEGER, service_Question_Category_Id INTEGER) ";


    public final String TABLE_NAME_CATEGORIES = "service_Question_Categories";
    /**
     * service_Category_Type and service_Category_Category hold enum ordinals, so reordering either
     * enum changes what the stored rows mean.
     */
    public String CREATE_TABLE_CATEGORIES="CREATE TABLE " + TABLE_NAME_CATEGORIES + " ( id INT PRIMARY KEY, position INTEGER, title TEXT, service_Category_Type INTEGER, service_Category_Category INTEGER, powered INTEGER) ";


    public final String TABLE_NAME_TEMP = "service_Questions_Temp";
    /**
     * The temp table has no primary key. saveTempQuestions keeps one set of rows per location and
     * equipment pair by deleting that pair's rows before it inserts.
     */
    public String CREATE_TABLE_TEMP="CREATE TABLE " + TABLE_NAME_TEMP + " ( id INT, position INTEGER, question TEXT, question_Suffix TEXT, expired INTEGER, has_Equipment_Prefix INTEGER, response INTEGER, image TEXT, comments TEXT, service_Question_Category_Id INTEGER, location_Inspection_Id TEXT, equipment_Id TEXT) ";


    public Boolean addCategory(SQLiteDatabase db, Service_Question_Category model) {


        ContentValues values = new ContentValues();
        values.put("id", model.id);
        values.put("position", model.position);
        values.put("title", model.title);
        // Ordinals are stored here, and getCategories rebuilds the enums with values()[ordinal].
        values.put("service_Category_Type", model.service_Category_Type.ordinal());
        values.put("service_Category_Category", model.service_Category_Category.ordinal());
        values.put("powered", model.powered);


        long id =  db.insert(TABLE_NAME_CATEGORIES,null,values);

        return id > 0;

    }

    public Boolean updateCategory(SQLiteDatabase db, Service_Question_Category model) {


        ContentValues values = new ContentValues();
        values.put("position", model.position);
        values.put("title", model.title);
        values.put("service_Category_Type", model.service_Category_Type.ordinal());
        values.put("service_Category_Category", model.service_Category_Category.ordinal());
        values.put("powered", model.powered);


        long rowsUpdated =  db.update(TABLE_NAME_CATEGORIES,values, "id = ?",
                new String[] { String.valueOf(model.id)} );


        return rowsUpdated > 0;

    }

    public Boolean add(SQLiteDatabase db, Service_Question model) {

        ContentValues values = new ContentValues();
        // Only a positive id is written; for any other id the column is left out of the insert.
        if(model.id > 0) {
            values.put("id", model.id);
        }
        values.put("position", model.position);
        values.put("question", model.question);
        values.put("question_Suffix", model.question_Suffix);
        values.put("expired", model.expired);
        values.put("has_Equipment_Prefix", model.has_Equipment_Prefix);
        values.put("service_Question_Category_Id", model.service_Question_Category_Id);

        long id =  db.insert(TABLE_NAME,null,values);

        return id > 0;

    }




    public Boolean update(SQLiteDatabase db, Service_Question model) {

        ContentValues values = new ContentValues();
        values.put("position", model.position);
        values.put("question", model.question);
        values.put("question_Suffix", model.question_Suffix);
        values.put("expired", model.expired);
        values.put("has_Equipment_Prefix", model.has_Equipment_Prefix);
        values.put("service_Question_Category_Id", model.service_Question_Category_Id);

        // Rows are matched by id, and false means that no row has that id.
        long rowsUpdated =  db.update(TABLE_NAME,values, "id = ?",
                new String[] { String.valueOf(model.id)} );

        return rowsUpdated > 0;

    }


    public Boolean saveTempQuestions(SQLiteDatabase db, ArrayList<Service_Question> questions, String locationInspectionId, String equipmentId){

        // The old draft for this pair is cleared first, so a second save replaces the first
        // instead of adding to it; saving 5 questions and then 3 leaves 3 rows.
        db.execSQL("DELETE FROM " + TABLE_NAME_TEMP + " WHERE location_Inspection_Id = ? AND equipment_Id = ?", new String [] {locationInspectionId, equipmentId});

        for(int i = 0; i < questions.size(); i++){
            Service_Question question = questions.get(i);
            ContentValues values = new ContentValues();
            values.put("id", question.id);
            values.put("position", question.position);
            values.put("question", question.question);
            values.put("question_Suffix", question.question_Suffix);
            values.put("expired", question.expired);
            // The image is stored through getImage, and getTempQuestions restores it through
            // setImage.
            values.put("image", question.getImage());

            values.put("has_Equipment_Prefix", question.has_Equipment_Prefix);
            values.put("service_Question_Category_Id", question.service_Question_Category_Id);
            values.put("response", question.response);
            values.put("comments", question.comments);
            values.put("location_Inspection_Id", locationInspectionId);
            values.put("equipment_Id", equipmentId);



            db.insert(TABLE_NAME_TEMP,null,values);

        }

        return  true;

    }


    public ArrayList<Service_Question> getTempQuestions(String locationInspectionId, String equipmentId) {

        ArrayList<Service_Question> questions = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        // Only the rows for this location and equipment pair are returned, sorted by question
        // position.
        String query = "SELECT * FROM " + TABLE_NAME_TEMP + " WHERE location_Inspection_Id = ? AND equipment_Id = ? ORDER BY position";
        Cursor cursor = db.rawQuery(query, new String[] { locationInspectionId, equipmentId });
        if (cursor.moveToFirst()) {
            do {
                Service_Question question = new Service_Question();
                question.id = cursor.getInt(cursor.getColumnIndex("id"));
                question.position = cursor.getInt(cursor.getColumnIndex("position"));
                question.question = cursor.getString(cursor.getColumnIndex("question"));
                question.question_Suffix = cursor.getString(cursor.getColumnIndex("question_Suffix"));
                question.setImage(cursor.getString(cursor.getColumnIndex("image")));
                // The stored 0/1 integer becomes a boolean, and any positive value is true.
                question.has_Equipment_Prefix = cursor.getInt(cursor.getColumnIndex("has_Equipment_Prefix")) > 0;
                question.service_Question_Category_Id = cursor.getInt(cursor.getColumnIndex("service_Question_Category_Id"));
                question.response = cursor.getInt(cursor.getColumnIndex("response"));
                question.comments = cursor.getString(cursor.getColumnIndex("comments"));

                questions.add(question);

            } while (cursor.moveToNext());
        }
        cursor.close();


        return  questions;






    }



    public ArrayList<Service_Question_Category> getCategories(Service_Question_Category.Service_Category_Category serviceCategory, Boolean hasCrossPowered, Boolean hasSlewPowered) {



        ArrayList<Service_Question_Category> categories = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        // The enum is matched by its ordinal, the same way addCategory stores it.
        String query = "SELECT * FROM " + TABLE_NAME_CATEGORIES + " WHERE service_Category_Category = ? ORDER BY position";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(serviceCategory.ordinal()) });
        if (cursor.moveToFirst()) {
            do {
                Service_Question_Category category = new Service_Question_Category();
                category.id = cursor.getInt(cursor.getColumnIndex("id"));
                category.position = cursor.getInt(cursor.getColumnIndex("position"));
                category.title = cursor.getString(cursor.getColumnIndex("title"));
                category.powered = cursor.getInt(cursor.getColumnIndex("powered")) > 0;
                // values()[n] throws ArrayIndexOutOfBoundsException when the stored ordinal is not
                // smaller than the enum's size.
                category.service_Category_Type = Service_Question_Category.Service_Category_Type.values()[cursor.getInt(cursor.getColumnIndex("service_Category_Type"))];

                // For jibs, keep only the cross travel / slew categories matching the powered option
                if(serviceCategory == Service_Question_Category.Service_Category_Category.Jib){
                    if(category.service_Category_Type == Service_Question_Category.Service_Category_Type.Cross_Travel){

                        // Inside a do-while, continue jumps to the loop condition, so moveToNext
                        // still runs and only this row is skipped. For example, when
                        // hasCrossPowered is true, an unpowered Cross_Travel category is dropped
                        // and the powered one is kept. A null flag unboxes and throws
                        // NullPointerException.
                        if(hasCrossPowered != category.powered){
                            continue;
                        }
                    } else if(category.service_Category_Type == Service_Question_Category.Service_Category_Type.Slew){

                        if(hasSlewPowered != category.powered){
                            continue;
                        }
                    }
                }

                categories.add(category);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return categories;

    }


    public ArrayList<Service_Question> getQuestions(ArrayList<Integer> categoryIds) {

        ArrayList<Service_Question> questions = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();

        // Selecting service_Questions.* gives getColumnIndex one unambiguous id and position, even
        // though both tables have those columns. The inner join drops any question whose category
        // row is missing.
        String query = "SELECT service_Questions.* FROM " + TABLE_NAME + " INNER JOIN service_Question_Categories ON service_Questions.service_Question_Category_Id = service_Question_Categories.id WHERE expired = 0 ORDER BY service_Question_Categories.position, service_Questions.position";
        Cursor cursor = db.rawQuery(query, new String[] { });
        if (cursor.moveToFirst()) {
            do {
                Service_Question question = new Service_Question();
                question.id = cursor.getInt(cursor.getColumnIndex("id"));
                question.position = cursor.getInt(cursor.getColumnIndex("position"));
                question.question = cursor.getString(cursor.getColumnIndex("question"));
                question.question_Suffix = cursor.getString(cursor.getColumnIndex("question_Suffix"));
                question.has_Equipment_Prefix = cursor.getInt(cursor.getColumnIndex("has_Equipment_Prefix")) > 0;
                question.service_Question_Category_Id = cursor.getInt(cursor.getColumnIndex("service_Question_Category_Id"));

                // The category filter runs in Java, not in SQL: every non-expired question is
                // read, and those outside categoryIds are dropped. contains compares boxed
                // Integers with equals, so the autoboxed int ids match.
                if(categoryIds.contains(question.service_Question_Category_Id)) {
                    questions.add(question);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();


        return  questions;

    }



}
