/*
 * Keeps string key/value settings in the Settings table, including an Authorised flag stored as
 * "1" or "0". Add deletes any existing row for a key before inserting, so each key keeps one row.
 * UpdateData changes only existing rows, and Get reads a value. IsAuthorised reads the flag; if
 * that query throws, it creates the table and stores "0".
 */
package com.welsazo.welsazo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.models.Setting;

public class DB_Settings {


    public final String TABLE_NAME = "Settings";
    public String CREATE_TABLE="CREATE TABLE " + TABLE_NAME + " ( Id INTEGER PRIMARY KEY AUTOINCREMENT, Setting TEXT, Value TEXT)";



    public void Add(SQLiteDatabase db, Setting model){



        // Deleting before inserting works as an upsert even though Setting has no unique
        // constraint. Adding the same key twice leaves one row holding the latest value.
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE Setting = ?", new String [] {model.Setting});

        ContentValues values = new ContentValues();
        values.put("Setting", model.Setting);
        values.put("Value", model.Value);

        db.insert(TABLE_NAME,null,values);





    }




    public void UpdateData(String setting, String value){


        try {

            SQLiteDatabase db = Shared.db.getWritableDatabase();



            ContentValues values = new ContentValues();
            values.put("Setting", setting);
            values.put("Value", value);

            // update changes only rows that already exist, so a key that was never added is left
            // unwritten and no error is raised.
            db.update(TABLE_NAME, values, "Setting = ?",
                    new String[] { String.valueOf(setting)} );



        } catch(Exception e) {
            Log.d("DB ERROR", e.getMessage());
        }




    }



    public String Get(String setting){

        SQLiteDatabase db = Shared.db.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT Value FROM " + TABLE_NAME + " WHERE Setting = ?", new String[] {setting});

        // Returned unchanged when no row matches the key.
        String value = "";

        if(cursor.moveToFirst()){
            value = cursor.getString(0);
        }

        cursor.close();
        return value;
    }


    public boolean IsAuthorised() {

        boolean isAuthorised = false;

        try {

            SQLiteDatabase db = Shared.db.getReadableDatabase();

            Cursor cursor = db.rawQuery("SELECT Value FROM " + TABLE_NAME + " WHERE Setting = 'Authorised'", null);

            if(cursor.moveToFirst()){

                String value = cursor.getString(0);
                // Only the exact string "1" counts as authorised; any other value, or no row at
                // all, gives false. A null Value throws, and the catch below handles it.
                isAuthorised = value.equals("1");

            }
            cursor.close();

        } catch (Exception e) {

            Log.d("DB ERROR", e.getMessage());


            // Settings table may be missing: create it with a default unauthorised entry
            try {

                // If CREATE_TABLE fails because the table already exists, the inner catch swallows
                // the error and the default row is not added.
                Shared.db.getWritableDatabase().execSQL(CREATE_TABLE);
                Setting setting = new Setting();
                setting.Setting = "Authorised";
                setting.Value = "0";
                Add(Shared.db.getWritableDatabase(), setting);


            } catch(Exception e2) {


            }

        }


        return  isAuthorised;
    }



    public void SetAuthorised(String value){
        try {
            // Changes only an existing Authorised row. Within this class, that row is created only
            // by the fallback in IsAuthorised.
            UpdateData("Authorised", value);
        }  catch(Exception e) {
            Log.d("DB ERROR", e.getMessage());
        }
    }













}
