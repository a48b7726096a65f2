/*
 * Stores RAMS records and their answered questions in two local SQLite tables linked by rams_Id,
 * and uses toBeSynced to flag records still waiting to be sent. Add writes a record and all its
 * answers in one transaction. getByJobId and getForSync rebuild records by joining the answers
 * with a RAMS_Questions table, which adds each question's type, position, title and text.
 * jobHasRAMS checks whether a job has a record for an engineer, and delete and deleteByJob remove
 * records together with their answers. Every method opens the database itself through Shared.db.
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.RAMS;
import com.welsazo.welsazo.models.RAMS_Answered_Question;

import java.util.ArrayList;

public class DB_RAMS {

    public final String TABLE_NAME = "RAMS";
    public final String TABLE_NAME_QUESTIONS = "rams_Answered_Questions";

    /**
     * The ids are text, so the rowid is separate, and a successful insert returns a generated
     * positive rowid.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "id TEXT PRIMARY KEY, " +
            "tabletUser_Id TEXT, " +
            "location_Inspection_Id TEXT, " +
            "toBeSynced INTEGER)";

    /**
     * rams_Id holds the id of the owning RAMS row. No foreign key is declared, so the delete
     * methods remove answers themselves.
     */
    public String CREATE_TABLE_QUESTIONS = "CREATE TABLE " + TABLE_NAME_QUESTIONS + " ( " +
            "id TEXT PRIMARY KEY, " +
            "rams_Question_Id INTEGER, " +
            "response INTEGER, " +
            "comments TEXT, " +
            "residual_Risk TEXT, " +
            "priority INTEGER, " +
            "severity INTEGER," +
            "rams_Id TEXT)";

    /**
     * Inserts the record and each of its answered questions in one transaction.
     * rams.rams_Answered_Questions must not be null. Returns true only when the parent row was
     * inserted; the answer inserts do not affect the result.
     */
    public Boolean Add(RAMS rams, boolean toBeSynced) {
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("id", rams.id);
        values.put("tabletUser_Id", rams.tabletUser_Id);
        values.put("location_Inspection_Id", rams.location_Inspection_Id);
        // Stored as 1 or 0; getForSync selects the rows holding 1.
        values.put("toBeSynced", toBeSynced);

        long ramsRowId = db.insert(TABLE_NAME, null, values);

        boolean result = false;

        for (int i = 0; i < rams.rams_Answered_Questions.size(); i++) {
            RAMS_Answered_Question rams_Answered_Question = rams.rams_Answered_Questions.get(i);

            ContentValues values_Q = new ContentValues();
            values_Q.put("id", rams_Answered_Question.id);
            values_Q.put("rams_Question_Id", rams_Answered_Question.rams_Question_Id);
            values_Q.put("response", rams_Answered_Question.response);
            values_Q.put("comments", rams_Answered_Question.comments);
            values_Q.put("residual_Risk", rams_Answered_Question.residual_Risk);
            values_Q.put("priority", rams_Answered_Question.priority);
            values_Q.put("severity", rams_Answered_Question.severity);
            // Links each answer to its parent by the record's own id, replacing whatever rams_Id
            // the answer object carries.
            values_Q.put("rams_Id", rams.id);

            db.insert(TABLE_NAME_QUESTIONS, null, values_Q);
        }

        // The transaction is committed only when the RAMS row itself was inserted
        if (ramsRowId > 0) {
            db.setTransactionSuccessful();
            result = true;
        }

        // Without setTransactionSuccessful, endTransaction rolls back, which undoes the answers
        // written above along with any parent row.
        db.endTransaction();

        return result;
    }

    /**
     * True when at least one RAMS row links this job to this engineer. COUNT(*) always returns one
     * row, so count is 0 when there are none.
     */
    public boolean jobHasRAMS(String jobId, String engineerId){
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE location_Inspection_Id = ? AND tabletUser_Id = ?",
                new String[]{jobId, engineerId});

        int count = 0;
        if (cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count > 0;
    }

    /**
     * Returns the RAMS for a job with its answered questions; when no row matches, a new empty
     * RAMS is returned instead of null. If several rows share the job id, only the first one the
     * cursor yields is used, whichever engineer it belongs to.
     */
    public RAMS getByJobId(String jobId) {

        RAMS rams = new RAMS();

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT id, tabletUser_Id, location_Inspection_Id " +
                        "FROM " + TABLE_NAME + " " +
                        "WHERE location_Inspection_Id = ?"
                , new String[]{String.valueOf(jobId)});

        if (cursor.moveToFirst()) {

            {
                rams.id = cursor.getString(cursor.getColumnIndex("id"));
                rams.tabletUser_Id = cursor.getString(cursor.getColumnIndex("tabletUser_Id"));
                rams.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));

                // SQLite table and column names ignore case, so RAMS_Answered_Questions here is
                // the rams_Answered_Questions table created above. The inner join leaves out any
                // answer whose question id has no row in RAMS_Questions.
                Cursor cursor_Q = db.rawQuery(
                        "SELECT RAMS_Answered_Questions.Id, " +
                                "RAMS_Question_Id, " +
                                "RAMS_Answered_Questions.Response, " +
                                "RAMS_Answered_Questions.Residual_Risk, " +
                                "RAMS_Answered_Questions.Priority, " +
                                "RAMS_Answered_Questions.Severity, " +
                                "RAMS_Questions.RAMS_Type, " +
                                "RAMS_Questions.Position, " +
                                "RAMS_Questions.Title, " +
                                "RAMS_Questions.Question, " +
                                "Question_Type " +
                                "FROM RAMS_Answered_Questions  " +
                                "INNER JOIN RAMS_Questions ON RAMS_Answered_Questions.RAMS_Question_Id = RAMS_Questions.Id " +
                                "WHERE RAMS_Id = ?"
                        , new String[]{String.valueOf(rams.id)});

                if (cursor_Q.moveToFirst()) {
                    do {
                        RAMS_Answered_Question rams_Answered_Question = new RAMS_Answered_Question();

                        // Android's getColumnIndex matches names ignoring case, so "id" finds the
                        // Id column of the select list, and the same holds for the other lookups
                        // below.
                        rams_Answered_Question.id = cursor_Q.getString(cursor_Q.getColumnIndex("id"));

                        rams_Answered_Question.rams_Question_Id = cursor_Q.getInt(cursor_Q.getColumnIndex("rams_Question_Id"));
                        rams_Answered_Question.response = cursor_Q.getInt(cursor_Q.getColumnIndex("response"));

                        // comments is not in the select list, so it stays at the model's default.
                        rams_Answered_Question.residual_Risk = cursor_Q.getString(cursor_Q.getColumnIndex("residual_Risk"));
                        rams_Answered_Question.priority = cursor_Q.getInt(cursor_Q.getColumnIndex("priority"));
                        rams_Answered_Question.severity = cursor_Q.getInt(cursor_Q.getColumnIndex("severity"));

                        rams_Answered_Question.rams_Type = cursor_Q.getInt(cursor_Q.getColumnIndex("rams_Type"));
                        rams_Answered_Question.position = cursor_Q.getInt(cursor_Q.getColumnIndex("position"));
                        rams_Answered_Question.title = cursor_Q.getString(cursor_Q.getColumnIndex("title"));
                        rams_Answered_Question.question = cursor_Q.getString(cursor_Q.getColumnIndex("question"));
                        rams_Answered_Question.question_Type = cursor_Q.getInt(cursor_Q.getColumnIndex("question_Type"));

                        rams.rams_Answered_Questions.add(rams_Answered_Question);
                    } while (cursor_Q.moveToNext());
                }
                cursor_Q.close();
            }
        }
        cursor.close();

        return rams;
    }

    /**
     * Collects every RAMS still flagged toBeSynced, loading each one's answered questions the same
     * way as getByJobId; an empty list means nothing is waiting.
     */
    public ArrayList<RAMS> getForSync(){

        ArrayList<RAMS> rams = new ArrayList<>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM rams WHERE toBeSynced = 1"
                , new String[]{});

        if (cursor.moveToFirst()) {

            do{
                RAMS thisOne = new RAMS();
                thisOne.id = cursor.getString(cursor.getColumnIndex("id"));
                thisOne.tabletUser_Id = cursor.getString(cursor.getColumnIndex("tabletUser_Id"));
                thisOne.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));

                // Runs the same join as getByJobId, once per record; here each answer also gets
                // rams_Id set from its record.
                Cursor cursor_Q = db.rawQuery(
                        "SELECT RAMS_Answered_Questions.Id, " +
                                "RAMS_Question_Id, " +
                                "RAMS_Answered_Questions.Response, " +
                                "RAMS_Answered_Questions.Residual_Risk, " +
                                "RAMS_Answered_Questions.Priority, " +
                                "RAMS_Answered_Questions.Severity, " +
                                "RAMS_Questions.RAMS_Type, " +
                                "RAMS_Questions.Position, " +
                                "RAMS_Questions.Title, " +
                                "RAMS_Questions.Question, " +
                                "Question_Type " +
                                "FROM RAMS_Answered_Questions  " +
                                "INNER JOIN RAMS_Questions ON RAMS_Answered_Questions.RAMS_Question_Id = RAMS_Questions.Id " +
                                "WHERE RAMS_Id = ?"
                        , new String[]{String.valueOf(thisOne.id)});

                if (cursor_Q.moveToFirst()) {
                    do {
                        RAMS_Answered_Question rams_Answered_Question = new RAMS_Answered_Question();

                        rams_Answered_Question.id = cursor_Q.getString(cursor_Q.getColumnIndex("id"));

                        rams_Answered_Question.rams_Question_Id = cursor_Q.getInt(cursor_Q.getColumnIndex("rams_Question_Id"));
                        rams_Answered_Question.response = cursor_Q.getInt(cursor_Q.getColumnIndex("response"));

                        rams_Answered_Question.residual_Risk = cursor_Q.getString(cursor_Q.getColumnIndex("residual_Risk"));
                        rams_Answered_Question.priority = cursor_Q.getInt(cursor_Q.getColumnIndex("priority"));
                        rams_Answered_Question.severity = cursor_Q.getInt(cursor_Q.getColumnIndex("severity"));

                        rams_Answered_Question.rams_Type = cursor_Q.getInt(cursor_Q.getColumnIndex("rams_Type"));
                        rams_Answered_Question.position = cursor_Q.getInt(cursor_Q.getColumnIndex("position"));
                        rams_Answered_Question.title = cursor_Q.getString(cursor_Q.getColumnIndex("title"));
                        rams_Answered_Question.question = cursor_Q.getString(cursor_Q.getColumnIndex("question"));
                        rams_Answered_Question.question_Type = cursor_Q.getInt(cursor_Q.getColumnIndex("question_Type"));
                        rams_Answered_Question.rams_Id = thisOne.id;

                        thisOne.rams_Answered_Questions.add(rams_Answered_Question);
                    } while (cursor_Q.moveToNext());
                }
                cursor_Q.close();

                rams.add(thisOne);

            }while(cursor.moveToNext());
        }
        cursor.close();

        return rams;
    }

    /**
     * Removes one record and then its answers. The two statements run separately, not inside a
     * transaction.
     */
    public void delete(String id){
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        db.execSQL("DELETE FROM RAMS WHERE Id = ?", new Object[] {id});
        db.execSQL("DELETE FROM RAMS_Answered_Questions WHERE Rams_Id = ?", new Object[] {id});
    }

    /**
     * Deletes every RAMS for the job, for any engineer, together with each one's answers. The ids
     * are read first so that each record's answers can be found by rams_Id.
     */
    public void deleteByJob(String locationInspectionId){
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT id FROM " + TABLE_NAME + " WHERE location_Inspection_Id = ?"
                , new String[]{locationInspectionId});

        if(cursor.moveToFirst()){
            do{
                String id = cursor.getString(0);
                db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE Id = ?", new String[] {id});
                db.execSQL("DELETE FROM RAMS_Answered_Questions WHERE Rams_Id = ?", new String[] {id});
            }while(cursor.moveToNext());

        }
        cursor.close();
    }
}
