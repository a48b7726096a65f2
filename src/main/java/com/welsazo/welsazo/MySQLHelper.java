/*
 * Owns the app's local SQLite database: it creates every table on first open, seeds a
 * last-download timestamp for each downloadable table plus an Authorised setting, and holds one
 * shared static accessor object per table. updateAll starts an Updater background task. The task
 * first posts locally pending rows to the server, clearing their sync flag or deleting them as
 * each endpoint accepts them. It then downloads the rows of each server table changed since that
 * table's stored timestamp and upserts them by id inside a transaction. The timestamp keys written
 * in onCreate must match the names each download step reads and writes. When the task ends it
 * hides the progress bar and asks the activity that started it to reload its data.
 */
package com.welsazo.welsazo;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.welsazo.welsazo.db.DB_Breakdown_Inspections;
import com.welsazo.welsazo.db.DB_Categories;
import com.welsazo.welsazo.db.DB_Colours;
import com.welsazo.welsazo.db.DB_Companies;
import com.welsazo.welsazo.db.DB_Engineer_Report;
import com.welsazo.welsazo.db.DB_Equipment;
import com.welsazo.welsazo.db.DB_Inspections;
import com.welsazo.welsazo.db.DB_Location_Inspection;
import com.welsazo.welsazo.db.DB_Location_Inspection_Equip;
import com.welsazo.welsazo.db.DB_Location_Inspection_Users;
import com.welsazo.welsazo.db.DB_Locations;
import com.welsazo.welsazo.db.DB_Manufacturers;
import com.welsazo.welsazo.db.DB_Parts;
import com.welsazo.welsazo.db.DB_Purpose_Of_Examination;
import com.welsazo.welsazo.db.DB_RAMS;
import com.welsazo.welsazo.db.DB_RAMS_Questions;
import com.welsazo.welsazo.db.DB_Service_Inspections;
import com.welsazo.welsazo.db.DB_Service_Questions;
import com.welsazo.welsazo.db.DB_Service_Temp_Images;
import com.welsazo.welsazo.db.DB_Settings;
import com.welsazo.welsazo.db.DB_Timesheet;
import com.welsazo.welsazo.db.DB_Update_Times;
import com.welsazo.welsazo.db.DB_Users;
import com.welsazo.welsazo.helpers.JSONHttpClient;
import com.welsazo.welsazo.models.Breakdown_Inspection;
import com.welsazo.welsazo.models.Category;
import com.welsazo.welsazo.models.Colour;
import com.welsazo.welsazo.models.Company;
import com.welsazo.welsazo.models.Engineer_Report;
import com.welsazo.welsazo.models.Equipment;
import com.welsazo.welsazo.models.Inspection;
import com.welsazo.welsazo.models.Location;
import com.welsazo.welsazo.models.Location_Inspection;
import com.welsazo.welsazo.models.Location_Inspection_Equip;
import com.welsazo.welsazo.models.Location_Inspection_User;
import com.welsazo.welsazo.models.Manufacturer;
import com.welsazo.welsazo.models.Part;
import com.welsazo.welsazo.models.Purpose_Of_Examination;
import com.welsazo.welsazo.models.RAMS;
import com.welsazo.welsazo.models.RAMS_Question;
import com.welsazo.welsazo.models.Service_Inspection;
import com.welsazo.welsazo.models.Service_Question;
import com.welsazo.welsazo.models.Service_Question_Category;
import com.welsazo.welsazo.models.Setting;
import com.welsazo.welsazo.models.User;
import com.welsazo.welsazo.models.timesheet.Timesheet_Week;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MySQLHelper extends SQLiteOpenHelper
{
	/**
	 * The name and version are passed to SQLiteOpenHelper. It calls onCreate the first time the
	 * named database file is opened and onUpgrade when the stored version is lower than this one.
	 */
	private final static int _DATABASE_VERSION = 1;
	private final static String _DATABASE_NAME = "WelsaZo";

	/**
	 * These are static accessors shared by the whole app, and each constructor call replaces all
	 * of them. The objects in use are therefore the ones made by the most recently built
	 * MySQLHelper.
	 */
	public static DB_Update_Times DB_Update_Times;
	public static DB_Users DB_Users;
	public static DB_Companies DB_Companies;
	public static DB_Locations DB_Locations;
	public static DB_Equipment DB_Equipment;
	public static DB_Categories DB_Categories;
	public static DB_Manufacturers DB_Manufacturers;
	public static DB_Colours DB_Colours;
	public static DB_Parts DB_Parts;
	public static DB_Purpose_Of_Examination DB_Purpose_Of_Examination;
	public static DB_Location_Inspection_Users DB_Location_Inspection_Users;
	public static DB_Location_Inspection_Equip DB_Location_Inspection_Equip;
	public static DB_Location_Inspection DB_Location_Inspection;
	public static DB_RAMS_Questions DB_RAMS_Questions;
	public static DB_RAMS DB_RAMS;
	public static DB_Engineer_Report DB_Engineer_Report;
	public static DB_Service_Questions DB_Service_Questions;
	public static DB_Inspections DB_Inspections;
	public static DB_Service_Inspections DB_Service_Inspections;
	public static DB_Breakdown_Inspections DB_Breakdown_Inspections;
	public static DB_Settings DB_Settings;
	public static DB_Timesheet DB_Timesheet;
	public static DB_Service_Temp_Images DB_Service_Temp_Images ;

	/**
	 * appContext and showDialog are set by updateAll before each run. progressBar is looked up by
	 * the Updater constructor and hidden again in onPostExecute.
	 */
	Context appContext;
	boolean showDialog = true;
	ProgressBar progressBar;

	public MySQLHelper(Context context)
	{
		// A null cursor factory selects the default. The database file is not opened here; it
		// opens on the first getWritableDatabase or getReadableDatabase call, which is when
		// onCreate runs.
		super(context, _DATABASE_NAME, null, _DATABASE_VERSION);

		DB_Update_Times = new DB_Update_Times();
		DB_Users = new DB_Users();
		DB_Companies = new DB_Companies();
		DB_Locations = new DB_Locations();
		DB_Equipment = new DB_Equipment();
		DB_Categories = new DB_Categories();
		DB_Manufacturers = new DB_Manufacturers();
		DB_Colours = new DB_Colours();
		DB_Parts = new DB_Parts();
		DB_Purpose_Of_Examination = new DB_Purpose_Of_Examination();
		DB_Location_Inspection_Users = new DB_Location_Inspection_Users();
		DB_Location_Inspection_Equip = new DB_Location_Inspection_Equip();
		DB_Location_Inspection = new DB_Location_Inspection();
		DB_RAMS_Questions = new DB_RAMS_Questions();
		DB_RAMS = new DB_RAMS();
		DB_Engineer_Report = new DB_Engineer_Report();
		DB_Service_Questions = new DB_Service_Questions();
		DB_Inspections = new DB_Inspections();
		DB_Service_Inspections = new DB_Service_Inspections();
		DB_Breakdown_Inspections = new DB_Breakdown_Inspections();
		DB_Settings = new DB_Settings();
		DB_Timesheet = new DB_Timesheet();
		DB_Service_Temp_Images = new DB_Service_Temp_Images();
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// The update-times table is created first because each initData call below inserts into it
		// through the same database handle.
		database.execSQL(DB_Update_Times.CREATE_UPDATETIMES_TABLE);

		database.execSQL(DB_Users.CREATE_TABLE);
        // Every downloadable table gets a starting timestamp under the key its download step reads
        // later, so the first sync asks for everything changed after that early mark. The key
        // strings must match the ones in Updater exactly, e.g. "Users" here and in getUsers; a
        // mismatched key gives that step no stored row to read.
        DB_Update_Times.initData(database,"Users","1940-01-01 00:00:00");

        database.execSQL(DB_Companies.CREATE_TABLE);
        DB_Update_Times.initData(database,"Companies","1940-01-01 00:00:00");

		database.execSQL(DB_Locations.CREATE_TABLE);
        DB_Update_Times.initData(database,"Locations","1940-01-01 00:00:00");

        database.execSQL(DB_Equipment.CREATE_TABLE);
		// Equipment uses a second extras table, and one update-time key covers both tables.
		database.execSQL(DB_Equipment.CREATE_TABLE_EXTRAS);
        DB_Update_Times.initData(database,"Equipment","1940-01-01 00:00:00");

		database.execSQL(DB_Categories.CREATE_TABLE);
        DB_Update_Times.initData(database,"Categories","1940-01-01 00:00:00");

		database.execSQL(DB_Manufacturers.CREATE_TABLE);
		DB_Update_Times.initData(database,"Manufacturers","1940-01-01 00:00:00");

        database.execSQL(DB_Colours.CREATE_TABLE);
        DB_Update_Times.initData(database,"Colours","1940-01-01 00:00:00");

        database.execSQL(DB_Parts.CREATE_TABLE);
        DB_Update_Times.initData(database,"Parts","1940-01-01 00:00:00");

        database.execSQL(DB_Purpose_Of_Examination.CREATE_TABLE);
        DB_Update_Times.initData(database,"Purpose_Of_Examination","1940-01-01 00:00:00");

        database.execSQL(DB_Location_Inspection_Users.CREATE_TABLE);
        DB_Update_Times.initData(database,"Location_Inspection_Users","1940-01-01 00:00:00");

        database.execSQL(DB_Location_Inspection_Equip.CREATE_TABLE);
        DB_Update_Times.initData(database,"Location_Inspection_Equip","1940-01-01 00:00:00");

        database.execSQL(DB_Location_Inspection.CREATE_TABLE);
        DB_Update_Times.initData(database,"Location_Inspection","1940-01-01 00:00:00");

        // Tables created without an initData row, such as inspections and their images, RAMS,
        // engineer reports, service and breakdown inspections and temp images, are filled locally
        // and only uploaded. Updater never downloads them.
        database.execSQL(DB_Inspections.CREATE_TABLE);
        database.execSQL(DB_Inspections.CREATE_TABLE_IMAGES);

        database.execSQL(DB_RAMS_Questions.CREATE_TABLE);
        DB_Update_Times.initData(database,"RAMS_Questions","1940-01-01 00:00:00");

        database.execSQL(DB_RAMS.CREATE_TABLE);
        database.execSQL(DB_RAMS.CREATE_TABLE_QUESTIONS);

        database.execSQL(DB_Engineer_Report.CREATE_TABLE);
        database.execSQL(DB_Engineer_Report.CREATE_TABLE_TIMESHEET);
        database.execSQL(DB_Engineer_Report.CREATE_TABLE_PARTS);

        // Categories get their own key, separate from the questions key, because
        // getServiceQuestionCategories and getServiceQuestions each track their timestamp
        // independently.
        database.execSQL(DB_Service_Questions.CREATE_TABLE_CATEGORIES);
        DB_Update_Times.initData(database,"Service_Question_Categories","1940-01-01 00:00:00");
        database.execSQL(DB_Service_Questions.CREATE_TABLE);
        database.execSQL(DB_Service_Questions.CREATE_TABLE_TEMP);
        DB_Update_Times.initData(database,"Service_Questions","1940-01-01 00:00:00");


        database.execSQL(DB_Service_Inspections.CREATE_TABLE);
        database.execSQL(DB_Service_Inspections.CREATE_TABLE_QUESTIONS);

        database.execSQL(DB_Breakdown_Inspections.CREATE_TABLE);
        database.execSQL(DB_Breakdown_Inspections.CREATE_TABLE_FAULTS);
        database.execSQL(DB_Breakdown_Inspections.CREATE_TABLE_PARTS);

        database.execSQL(DB_Timesheet.CREATE_TABLE_WEEK);
        database.execSQL(DB_Timesheet.CREATE_TABLE_DAY);
        database.execSQL(DB_Timesheet.CREATE_TABLE_ENTRY);
        database.execSQL(DB_Timesheet.CREATE_TABLE_PART);
        database.execSQL(DB_Timesheet.CREATE_TABLE_IMAGES);
        // One key covers all five timesheet tables; getTimeSheets reads and writes only
        // "timesheet_Week".
        DB_Update_Times.initData(database,"timesheet_Week","1940-01-01 00:00:00");

        database.execSQL(DB_Service_Temp_Images.CREATE_TABLE);

		// The settings table starts with a single Authorised row set to "0", so the row exists
		// from first launch, before any sync has run.
		database.execSQL(DB_Settings.CREATE_TABLE);
		Setting authorised = new Setting();
		authorised.Setting = "Authorised";
		authorised.Value = "0";
		// Writes go through the passed-in database because onCreate runs while the helper is still
		// opening it, and calling getWritableDatabase from inside onCreate would fail. initData
		// above is handed the same handle for the same reason.
		DB_Settings.Add(database,authorised);

	}

	/**
	 * No upgrade step runs. Raising _DATABASE_VERSION would reach this method with the old and new
	 * numbers and leave the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{

	}

	/**
	 * Stores the flag and context in fields, then starts a new Updater, because an AsyncTask
	 * instance can be executed only once. The context must be an Activity that holds
	 * R.id.progressbar, otherwise the Updater constructor throws. The call returns at once while
	 * the sync continues in the background.
	 */
	public void updateAll(Context context, Boolean _showDialog, Activity activity)
	{
		Log.d("UPDATER", "STARTED UPDATING");
		showDialog = _showDialog;
		appContext = context;
		Updater updater = new Updater(appContext);
		updater.execute();
	}

	/**
	 * doInBackground runs on a worker thread, and onPostExecute then runs on the main thread with
	 * its result.
	 */
	public class Updater extends AsyncTask<String,Void,String>
	{
		private Context mContext;
		private int amountToFetch = 1000;

		/**
		 * Runs on the thread that called updateAll, so the progress bar is visible before any
		 * background work starts. The cast throws ClassCastException when the context is not an
		 * Activity.
		 */
		public Updater(Context context){

			mContext = context;
			progressBar = (ProgressBar)((Activity)mContext).findViewById(R.id.progressbar);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result)
		{
			progressBar.setVisibility(View.GONE);
			// Each cast succeeds for only one activity type, and the others throw and are
			// swallowed, so only the refresh method of the matching screen runs. An exception
			// thrown inside that refresh is swallowed too.
			try{((LoginActivity)mContext).loadUsers();}catch (Exception ignored){}
			try{((MainActivity)mContext).getCounts();}catch (Exception ignored){}
			try{((SelectJobActivity)mContext).loadJobs();}catch (Exception ignored){}
		}

		/**
		 * Returns "Success" even when a step threw and the remaining steps were skipped;
		 * onPostExecute does not read the value.
		 */
		@Override
		protected String doInBackground(String... urls)
		{
			try
			{
				// Opens the database, running onCreate to build the tables on first use, before
				// any step reads or writes it.
				SQLiteDatabase db = getWritableDatabase();

				// Uploads run before downloads, so locally pending rows reach the server before
				// the download steps upsert server rows over local rows with the same id. The
				// steps run one after another, and an exception in one skips every later step.
				sendEquipment();
				sendEngineerReports();
				sendRAMS();
				sendLocationInspections();
				sendLocationInspectionEquip();
				sendLocationInspectionUsers();
				sendInspections();
				sendServiceInspections();
				sendBreakdownInspections();
				sendTimeSheets();

				// Order matters where tables depend on each other. Service question categories
				// come before service questions. Location inspection users and equipment are
				// fetched before location inspections, whose approved or deleted jobs then delete
				// those child rows again.
				getUsers();
				getCompanies();
				getLocations();
				getEquipment();
				getCategories();
				getManufacturers();
				getColours();
				getParts();
				getPurposeOfExamination();
				getLocationInspectionUsers();
				getLocationInspectionEquip();
				getLocationInspections();
				getRamsQuestions();
				getServiceQuestionCategories();
				getServiceQuestions();
				getTimeSheets();

			}
			catch (Exception ex)
			{
				// Any exception ends the whole run here, so the steps after the one that failed
				// are skipped until the next sync. A download's open transaction is ended unsaved.
				Log.d("Updater", String.valueOf(ex.getMessage()));
				if (getWritableDatabase().inTransaction()) getWritableDatabase().endTransaction();
			}

			return "Success";
		}

		/**
		 * Posts each equipment row flagged for sync, one request per row. When a post fails the
		 * row keeps toBeSynced and is offered again on the next run. When it succeeds the flag is
		 * cleared but the row stays, because equipment is also downloaded.
		 */
		public void sendEquipment()
		{
			ArrayList<Equipment> equipment = MySQLHelper.DB_Equipment.getForSync();
			JSONHttpClient client = new JSONHttpClient();
			String url = Shared.URL + "equipment/post";
			for (Equipment e : equipment)
			{
				boolean success = client.PostObject(url, e, Equipment.class);
				if (success)
					Shared.db.getWritableDatabase().execSQL("UPDATE equipment SET toBeSynced = 0 WHERE id = ?", new String[]{String.valueOf(e.id)});

			}
		}

		/**
		 * Uses the sendEquipment pattern for location inspections: post each flagged job, and
		 * clear its flag only when the post succeeds.
		 */
		public void sendLocationInspections()
		{
			ArrayList<Location_Inspection> li = MySQLHelper.DB_Location_Inspection.getForSync();
			JSONHttpClient client = new JSONHttpClient();
			String url = Shared.URL + "locationinspection/post";
			for (Location_Inspection i : li)
			{
				boolean success = client.PostObject(url, i, Location_Inspection.class);
				if (success)
					Shared.db.getWritableDatabase().execSQL("UPDATE location_Inspections SET toBeSynced = 0 WHERE id = ?", new String[]{String.valueOf(i.id)});
			}
		}

		/**
		 * Uses the same post-then-clear-flag pattern for equipment linked to jobs, with its own
		 * endpoint and table.
		 */
		public void sendLocationInspectionEquip()
		{
			ArrayList<Location_Inspection_Equip> ie = MySQLHelper.DB_Location_Inspection_Equip.getForSync();
			JSONHttpClient client = new JSONHttpClient();
			String url = Shared.URL + "locationinspection/postequip";
			for (Location_Inspection_Equip i : ie)
			{
				boolean success = client.PostObject(url, i, Location_Inspection_Equip.class);
				if (success)
					Shared.db.getWritableDatabase().execSQL("UPDATE location_Inspection_Equip SET toBeSynced = 0 WHERE id = ?", new String[]{String.valueOf(i.id)});
			}
		}

		/**
		 * Uses the same post-then-clear-flag pattern for users assigned to jobs.
		 */
		public void sendLocationInspectionUsers()
		{
			ArrayList<Location_Inspection_User> iu = MySQLHelper.DB_Location_Inspection_Users.getForSync();
			JSONHttpClient client = new JSONHttpClient();
			String url = Shared.URL + "locationinspection/postuser";
			for (Location_Inspection_User i : iu)
			{
				boolean success = client.PostObject(url, i, Location_Inspection_User.class);
				if (success)
					Shared.db.getWritableDatabase().execSQL("UPDATE location_Inspection_Users SET toBeSynced = 0 WHERE id = ?", new String[]{String.valueOf(i.id)});
			}
		}

		/**
		 * Posts each pending inspection and treats a non-empty response body as success, using
		 * that body as the server's id for the inspection. Images stored under the local id are
		 * copied to the remote folder named after that returned id, and then the local row is
		 * deleted. An empty response leaves the row for the next run.
		 */
		public void sendInspections()
		{
			ArrayList<Inspection> inspections = MySQLHelper.DB_Inspections.getForSync();
			JSONHttpClient client = new JSONHttpClient();
			String url = Shared.URL + "inspection/post";
			for (Inspection e : inspections)
			{
				String response = client.PostObjectWithResponse(url, e, Inspection.class);
				if (!response.isEmpty())
				{
					// The local row is deleted only after the image copy, so an IOException during
					// the copy keeps it and the inspection is sent again on the next run.
					File[] files = new File(Shared.ImagesURLLocal + e.id).listFiles();
					if (files != null && files.length > 0)
					{
						try
						{
							Shared.copyDirectory(new File(Shared.ImagesURLLocal + "/" + e.id), new File(Shared.ImagesURLRemoteROTE + "/" + response));
						}
						catch (IOException ex)
						{
							ex.printStackTrace();
							continue;
						}
					}
					Shared.db.getWritableDatabase().execSQL("DELETE FROM Inspections WHERE id=?;", new String[]{String.valueOf(e.id)});
				}
			}
		}

		/**
		 * Accepted service inspections are removed locally instead of flagged. The child question
		 * rows are deleted first and then the parent row, so no question row outlives its
		 * inspection.
		 */
		public void sendServiceInspections()
		{
			ArrayList<Service_Inspection> serviceInspections = MySQLHelper.DB_Service_Inspections.getForSync();
			JSONHttpClient client = new JSONHttpClient();
			String url = Shared.URL + "serviceinspection/post";
			for (Service_Inspection e : serviceInspections)
			{
				String response = client.PostObjectWithResponse(url, e, Service_Inspection.class);
				if (!response.isEmpty())
				{
					Shared.db.getWritableDatabase().execSQL("DELETE FROM service_Inspections_Questions WHERE service_Inspection_Id = ?", new String[]{String.valueOf(e.id)});
					Shared.db.getWritableDatabase().execSQL("DELETE FROM service_Inspections WHERE id=?;", new String[]{String.valueOf(e.id)});
				}
			}
		}

		/**
		 * Uses the delete-on-success pattern of sendServiceInspections: fault rows go first, then
		 * the breakdown inspection itself.
		 */
		public void sendBreakdownInspections()
		{
			ArrayList<Breakdown_Inspection> breakdowns = MySQLHelper.DB_Breakdown_Inspections.getForSync();
			JSONHttpClient client = new JSONHttpClient();
			String url = Shared.URL + "breakdowninspection/post";
			for (Breakdown_Inspection e : breakdowns)
			{
				String response = client.PostObjectWithResponse(url, e, Breakdown_Inspection.class);
				if (!response.isEmpty())
				{
					Shared.db.getWritableDatabase().execSQL("DELETE FROM breakdown_Inspection_Faults WHERE breakdown_Inspection_Id = ?", new String[]{String.valueOf(e.id)});
					Shared.db.getWritableDatabase().execSQL("DELETE FROM breakdown_Inspections WHERE id=?;", new String[]{String.valueOf(e.id)});
				}
			}
		}

		/**
		 * Uses the post-then-clear-flag pattern for RAMS records; when a post fails the record
		 * stays flagged for the next run.
		 */
		public void sendRAMS()
		{
			ArrayList<RAMS> li = MySQLHelper.DB_RAMS.getForSync();
			JSONHttpClient client = new JSONHttpClient();
			String url = Shared.URL + "rams/post";
			for (RAMS i : li)
			{
				boolean success = client.PostObject(url, i, RAMS.class);
				if (success)
					Shared.db.getWritableDatabase().execSQL("UPDATE RAMS SET toBeSynced = 0 WHERE id = ?", new String[]{String.valueOf(i.id)});
			}
		}

		/**
		 * An accepted engineer report is deleted together with its timesheet and part rows. The
		 * response body, the server's id for the report, is then written into the report's
		 * location inspection, so the job keeps a link to the report after the local copy is gone.
		 */
		public void sendEngineerReports()
		{
			ArrayList<Engineer_Report> reports = MySQLHelper.DB_Engineer_Report.getForSync();
			JSONHttpClient client = new JSONHttpClient();
			String url = Shared.URL + "engineerreport/post";
			for (Engineer_Report e : reports)
			{
				String response = client.PostObjectWithResponse(url, e, Engineer_Report.class);
				if (!response.isEmpty())
				{
					Shared.db.getWritableDatabase().execSQL("DELETE FROM engineer_Reports WHERE id = ?;", new String[]{String.valueOf(e.id)});
					Shared.db.getWritableDatabase().execSQL("DELETE FROM engineer_Report_Timesheets WHERE engineer_Report_Id = ?;", new String[]{String.valueOf(e.id)});
					Shared.db.getWritableDatabase().execSQL("DELETE FROM engineer_Report_Parts WHERE engineer_Report_Id = ?;", new String[]{String.valueOf(e.id)});
					Shared.db.getWritableDatabase().execSQL("UPDATE location_Inspections SET engineer_Report_Id = ? WHERE id = ?", new String[]{String.valueOf(response), String.valueOf(e.location_Inspection_Id)});
				}
			}
		}

		/**
		 * Clears toBeSynced on the timesheet week whose id equals the response body, so the
		 * server's reply decides which local row gets marked. An empty reply leaves every flag
		 * set.
		 */
		public void sendTimeSheets()
		{
			ArrayList<Timesheet_Week> timesheets = MySQLHelper.DB_Timesheet.getForSync();
			JSONHttpClient client = new JSONHttpClient();
			String url = Shared.URL + "timesheets/post";
			for (Timesheet_Week e : timesheets)
			{
				String response = client.PostObjectWithResponse(url, e, Timesheet_Week.class);
				if (!response.isEmpty())
				{
					Shared.db.getWritableDatabase().execSQL("UPDATE timesheet_Week SET toBeSynced = 0 WHERE id = ?", new String[]{response});
				}
			}
		}

		/**
		 * Every single-request download follows this pattern. It reads the stored timestamp for
		 * the table's key and asks the server for rows updated after it. It upserts each row by id
		 * in one transaction and moves the timestamp forward only if at least one row came back.
		 */
		private void getUsers()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				// The time is taken before the request, so the saved mark is no later than the
				// moment the fetch began.
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("Users");
				// The stored value contains a space and colons, which cannot go raw into a query
				// string; URLEncoder turns a space into "+" and ":" into "%3A".
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "user/get?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// User objects instead of plain maps.
				List<User> list = gson.fromJson(response, new TypeToken<List<User>>()
				{
				}.getType());
				// The whole batch commits together. If an add or update throws a runtime
				// exception, the transaction is left open and the catch in doInBackground ends it
				// without committing.
				db.beginTransaction();
				for (User o : list)
				{
					if (checkIfExists(db, "users", "id", String.valueOf(o.id)))
						DB_Users.update(db,o,false);
					else
						DB_Users.add(db, o, false);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				// An empty list leaves the old timestamp in place, so the next run asks from the
				// same point again.
				if (list.size() > 0)
					DB_Update_Times.updateData("Users",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the getUsers pattern with the "Companies" key and the companies table; here add and
		 * update take no extra argument.
		 */
		private void getCompanies()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("Companies");
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "company/get?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				List<Company> list = gson.fromJson(response, new TypeToken<List<Company>>()
				{
				}.getType());
				db.beginTransaction();
				for (Company o : list)
				{
					if (checkIfExists(db, "companies", "id", String.valueOf(o.id)))
						DB_Companies.update(db,o);
					else
						DB_Companies.add(db, o);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				if (list.size() > 0)
					DB_Update_Times.updateData("Companies",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the same pattern with the "Locations" key, checking ids against the locations
		 * table.
		 */
		private void getLocations()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("Locations");
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "location/get?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				List<Location> list = gson.fromJson(response, new TypeToken<List<Location>>()
				{
				}.getType());
				db.beginTransaction();
				for (Location o : list)
				{
					if (checkIfExists(db, "locations", "id", String.valueOf(o.id)))
						DB_Locations.update(db,o);
					else
						DB_Locations.add(db, o);
				}

				db.setTransactionSuccessful();
				db.endTransaction();

				if (list.size() > 0)
					DB_Update_Times.updateData("Locations",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Downloads equipment in pages. The same updated_at filter is sent each round with an
		 * offset that grows by 10000, and the loop ends when the body is exactly "[]". For
		 * example, 25000 changed rows give offsets 0, 10000, 20000 and 30000, and the last request
		 * returns "[]", so four requests run.
		 */
		private void getEquipment()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();
				boolean go = true;
				int downloaded = 0;
				while (go)
				{
					// GET LAST UPDATE TIME
					String lastUpdate = DB_Update_Times.getLastUpdateTime("Equipment");
					lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

					String url = "equipment/get?";
					String params = "updated_at=" + lastUpdate;
					params += "&downloaded=" + String.valueOf(downloaded);
					params += "&amountToFetch=" + String.valueOf(10000);
					String response = Shared.GET(url + params);
					Gson gson = new Gson();
					List<Equipment> list = gson.fromJson(response, new TypeToken<List<Equipment>>()
					{
					}.getType());
					// Each page commits in its own transaction, so pages already written stay
					// saved if a later page throws.
					db.beginTransaction();
					for (Equipment o : list)
					{
						if (checkIfExists(db, "equipment", "id", String.valueOf(o.id)))
							DB_Equipment.update(db, o, false);
						else
							DB_Equipment.add(db, o, false);
					}
					Log.d("Updater", "Downloaded: " + String.valueOf(downloaded));
					// The offset advances by the page size requested, not by the number of rows
					// that came back.
					downloaded = downloaded + 10000;

					db.setTransactionSuccessful();
					db.endTransaction();

					// The loop ends only after the empty page's transaction has committed with no
					// rows in it.
					if (response.equals("[]"))
						go = false;
				}
				Log.d("UPDATER","FINISHED EQUIPMENT");
				// Unlike the single-request methods, the paged ones save the new mark even when no
				// rows changed.
				DB_Update_Times.updateData("Equipment",serverTime);
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the getUsers pattern with the "Categories" key and the categories table.
		 */
		private void getCategories()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("Categories");
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "category/get?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				List<Category> list = gson.fromJson(response, new TypeToken<List<Category>>()
				{
				}.getType());
				db.beginTransaction();
				for (Category o : list)
				{
					if (checkIfExists(db, "categories", "id", String.valueOf(o.id)))
						DB_Categories.update(db,o);
					else
						DB_Categories.add(db, o);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				if (list.size() > 0)
					DB_Update_Times.updateData("Categories",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the same pattern with the "Manufacturers" key and the manufacturers table.
		 */
		private void getManufacturers()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("Manufacturers");
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "manufacturer/get?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				List<Manufacturer> list = gson.fromJson(response, new TypeToken<List<Manufacturer>>()
				{
				}.getType());
				db.beginTransaction();
				for (Manufacturer o : list)
				{
					if (checkIfExists(db, "manufacturers", "id", String.valueOf(o.id)))
						DB_Manufacturers.update(db,o);
					else
						DB_Manufacturers.add(db, o);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				if (list.size() > 0)
					DB_Update_Times.updateData("Manufacturers",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the same pattern with the "Colours" key and the colours table.
		 */
		private void getColours()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("Colours");
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "colour/get?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				List<Colour> list = gson.fromJson(response, new TypeToken<List<Colour>>()
				{
				}.getType());
				db.beginTransaction();
				for (Colour o : list)
				{
					if (checkIfExists(db, "colours", "id", String.valueOf(o.id)))
						DB_Colours.update(db,o);
					else
						DB_Colours.add(db, o);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				if (list.size() > 0)
					DB_Update_Times.updateData("Colours",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the same pattern with the "Parts" key and the parts table.
		 */
		private void getParts()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("Parts");
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "part/get?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				List<Part> list = gson.fromJson(response, new TypeToken<List<Part>>()
				{
				}.getType());
				db.beginTransaction();
				for (Part o : list)
				{
					if (checkIfExists(db, "parts", "id", String.valueOf(o.id)))
						DB_Parts.update(db,o);
					else
						DB_Parts.add(db, o);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				if (list.size() > 0)
					DB_Update_Times.updateData("Parts",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the same pattern with the "Purpose_Of_Examination" key. The key and the table name
		 * differ only in letter case, and each must stay as written.
		 */
		private void getPurposeOfExamination()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("Purpose_Of_Examination");
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "purpose/get?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				List<Purpose_Of_Examination> list = gson.fromJson(response, new TypeToken<List<Purpose_Of_Examination>>()
				{
				}.getType());
				db.beginTransaction();
				for (Purpose_Of_Examination o : list)
				{
					if (checkIfExists(db, "purpose_Of_Examination", "id", String.valueOf(o.id)))
						DB_Purpose_Of_Examination.update(db,o);
					else
						DB_Purpose_Of_Examination.add(db, o);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				if (list.size() > 0)
					DB_Update_Times.updateData("Purpose_Of_Examination",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the same pattern for users assigned to jobs, with the capitalised Update and Add
		 * methods of their accessor.
		 */
		private void getLocationInspectionUsers()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("Location_Inspection_Users");
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "locationinspection/getusers?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				List<Location_Inspection_User> list = gson.fromJson(response, new TypeToken<List<Location_Inspection_User>>()
				{
				}.getType());
				db.beginTransaction();
				for (Location_Inspection_User o : list)
				{
					if (checkIfExists(db, "location_Inspection_Users", "id", String.valueOf(o.id)))
						DB_Location_Inspection_Users.Update(db,o,false);
					else
						DB_Location_Inspection_Users.Add(db, o,false);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				if (list.size() > 0)
					DB_Update_Times.updateData("Location_Inspection_Users",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the paged loop of getEquipment for equipment linked to jobs, with a page size of
		 * 10000 and the "Location_Inspection_Equip" key.
		 */
		private void getLocationInspectionEquip()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();
				boolean go = true;
				int downloaded = 0;
				while (go)
				{
					// GET LAST UPDATE TIME
					String lastUpdate = DB_Update_Times.getLastUpdateTime("Location_Inspection_Equip");
					lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

					String url = "locationinspection/getequip?";
					String params = "updated_at=" + lastUpdate;
					params += "&downloaded=" + String.valueOf(downloaded);
					params += "&amountToFetch=" + String.valueOf(10000);

					String response = Shared.GET(url + params);
					Gson gson = new Gson();
					List<Location_Inspection_Equip> list = gson.fromJson(response, new TypeToken<List<Location_Inspection_Equip>>()
					{
					}.getType());
					// Opened after the request, so the database is not held during the network call.
					db.beginTransaction();
					for (Location_Inspection_Equip o : list)
					{
						if (checkIfExists(db, "location_Inspection_Equip", "id", String.valueOf(o.id)))
							DB_Location_Inspection_Equip.update(db, o, false);
						else
							DB_Location_Inspection_Equip.add(db, o, false);
					}
					Log.d("Updater", "Downloaded: " + String.valueOf(downloaded));
					downloaded = downloaded + 10000;

					db.setTransactionSuccessful();
					db.endTransaction();
					if (response.equals("[]"))
						go = false;
				}
					Log.d("UPDATER","FINISHED Location_Inspection_Equip");
					DB_Update_Times.updateData("Location_Inspection_Equip", serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the paged loop of getEquipment for jobs. Here each downloaded job is either removed
		 * locally or upserted, depending on its state.
		 */
		private void getLocationInspections()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();
				boolean go = true;
				int downloaded = 0;
				while (go)
				{
					// GET LAST UPDATE TIME
					String lastUpdate = DB_Update_Times.getLastUpdateTime("Location_Inspection");
					lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

					String url = "locationinspection/get?";
					String params = "updated_at=" + lastUpdate;
					params += "&downloaded=" + String.valueOf(downloaded);
					params += "&amountToFetch=" + String.valueOf(10000);
					String response = Shared.GET(url + params);
					Gson gson = new Gson();
					List<Location_Inspection> list = gson.fromJson(response, new TypeToken<List<Location_Inspection>>()
					{
					}.getType());
					db.beginTransaction();
					for (Location_Inspection o : list)
					{
						// Jobs the server reports as approved or deleted are removed locally
						// instead of stored. The removal covers their temporary service answers,
						// assigned users, linked equipment, the job row itself and its RAMS
						// records, all keyed by the job id.
						if (o.approved || o.deleted)
						{
							String sqlTempRemoval = "DELETE FROM service_Questions_Temp WHERE location_Inspection_Id = ?";
							Shared.db.getWritableDatabase().execSQL(sqlTempRemoval,new String[]{o.id});
							db.execSQL("DELETE FROM location_Inspection_Users WHERE location_Inspection_Id = ?",new String[]{o.id});
							db.execSQL("DELETE FROM location_Inspection_Equip WHERE location_Inspection_Id = ?",new String[]{o.id});
							db.execSQL("DELETE FROM location_Inspections WHERE id = ?",new String[]{o.id});
							Shared.db.DB_RAMS.deleteByJob(o.id);
						}
						else
						{
							// Every other job is upserted by id, like the rows of any other
							// download.
							if (checkIfExists(db, "location_Inspections", "id", String.valueOf(o.id)))
								DB_Location_Inspection.update(db, o, false);
							else
								DB_Location_Inspection.add(db, o, false);
						}
					}
					Log.d("Updater", "Downloaded: " + String.valueOf(downloaded));
					downloaded = downloaded + 10000;

					db.setTransactionSuccessful();
					db.endTransaction();
					if (response.equals("[]"))
						go = false;
				}
				Log.d("UPDATER","FINISHED Location_Inspection");
				DB_Update_Times.updateData("Location_Inspection", serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the getUsers pattern with the "RAMS_Questions" key and the rams_Questions table.
		 */
		private void getRamsQuestions()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("RAMS_Questions");
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "rams/getquestions?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				List<RAMS_Question> list = gson.fromJson(response, new TypeToken<List<RAMS_Question>>()
				{
				}.getType());
				db.beginTransaction();
				for (RAMS_Question o : list)
				{
					if (checkIfExists(db, "rams_Questions", "id", String.valueOf(o.id)))
						DB_RAMS_Questions.update(db,o);
					else
						DB_RAMS_Questions.add(db, o);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				if (list.size() > 0)
					DB_Update_Times.updateData("RAMS_Questions",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the same pattern for service question categories, writing them through the question
		 * accessor's category methods.
		 */
		private void getServiceQuestionCategories()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("Service_Question_Categories");
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "service/getcategories?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				List<Service_Question_Category> list = gson.fromJson(response, new TypeToken<List<Service_Question_Category>>()
				{
				}.getType());
				db.beginTransaction();
				for (Service_Question_Category o : list)
				{
					if (checkIfExists(db, "service_Question_Categories", "id", String.valueOf(o.id)))
						DB_Service_Questions.updateCategory(db,o);
					else
						DB_Service_Questions.addCategory(db, o);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				if (list.size() > 0)
					DB_Update_Times.updateData("Service_Question_Categories",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the same pattern for service questions. The run downloads categories just before
		 * this step.
		 */
		private void getServiceQuestions()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("Service_Questions");
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "service/getquestions?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				List<Service_Question> list = gson.fromJson(response, new TypeToken<List<Service_Question>>()
				{
				}.getType());
				db.beginTransaction();
				for (Service_Question o : list)
				{
					if (checkIfExists(db, "service_Questions", "id", String.valueOf(o.id)))
						DB_Service_Questions.update(db,o);
					else
						DB_Service_Questions.add(db, o);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				if (list.size() > 0)
					DB_Update_Times.updateData("Service_Questions",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Uses the same pattern for timesheet weeks, under the "timesheet_Week" key that onCreate
		 * seeded.
		 */
		private void getTimeSheets()
		{
			try
			{
				SQLiteDatabase db = getWritableDatabase();
				String serverTime = getServerTime();

				// GET LAST UPDATE TIME
				String lastUpdate = DB_Update_Times.getLastUpdateTime("timesheet_Week");
				lastUpdate = URLEncoder.encode(lastUpdate, "UTF-8");

				String url = "timesheets/gettimesheets?updated_at=" + lastUpdate;
				String response = Shared.GET(url);
				Gson gson = new Gson();
				List<Timesheet_Week> list = gson.fromJson(response, new TypeToken<List<Timesheet_Week>>()
				{
				}.getType());
				db.beginTransaction();
				for (Timesheet_Week o : list)
				{
					if (checkIfExists(db, "timesheet_Week", "id", String.valueOf(o.id)))
						DB_Timesheet.update(db,o,false);
					else
						DB_Timesheet.add(db, o,false);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				if (list.size() > 0)
					DB_Update_Times.updateData("timesheet_Week",serverTime);

			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Formats the device's own clock, in its default time zone, as yyyy-MM-dd HH:mm:ss; no
		 * server is contacted.
		 */
		private String getServerTime() throws UnsupportedEncodingException
		{
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}

		/**
		 * Counts matching rows to choose between update and add, and duplicates still return true.
		 * A numeric id goes straight into the SQL text, so "42" gives "where id=42". Table and
		 * column names always come from the callers' literal strings.
		 */
		public boolean checkIfExists(SQLiteDatabase db, String table, String column, String id)
		{
			String sql;
			// args stays null for numeric ids, which rawQuery accepts because that SQL has no
			// placeholders.
			String[] args = null;
			if (tryParseInt(id))
				sql = "Select * from " + table + " where " + column + "=" + id;
			else
			{
				// non-numeric ids are bound rather than concatenated
				sql = "Select * from " + table + " where " + column + "=?";
				args = new String[]{id};
			}

			Cursor cursor = db.rawQuery(sql, args);

			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		}

		/**
		 * Returns true only when the whole string parses as an int, e.g. "42" or "-7". Strings
		 * such as "4a", or numbers past the int range such as "3000000000", return false, so
		 * checkIfExists binds them as parameters instead.
		 */
		boolean tryParseInt(String value)
		{
			try
			{
				Integer.parseInt(value);
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
	}
}
