/*
 * MainActivity is the home screen. It shows a spinner of the current year's weeks, seven day
 * buttons with a marker on each day that has saved timesheet data, four job-category panels with
 * job counts, and a menu for sync, sending the database and job management. onCreate requests
 * runtime permissions, binds the views, attaches the listeners and then builds the week list.
 * Picking a week loads it from Shared.db, and setWeek turns the day markers on. A day button
 * writes the week and day into Shared.Data.TimeSheet and opens TimeSheetActivity. onResume reloads
 * the selected week, clears that shared state and refreshes the counts.
 */
package com.welsazo.welsazo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welsazo.welsazo.adapters.spinners.WeekSpinnerAdapter;
import com.welsazo.welsazo.engineerReport.TimeSheetActivity;
import com.welsazo.welsazo.helpers.SendDBFile;
import com.welsazo.welsazo.models.timesheet.Timesheet_Day;
import com.welsazo.welsazo.models.timesheet.Timesheet_Week;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Interval;
import org.joda.time.Period;

public class MainActivity extends AppCompatActivity {

    /**
     * The activity itself, kept as a Context so it can be handed to SendDBFile from the menu
     * handler.
     */
    Context thisContext;
    /**
     * The activity itself, passed to Shared.db.updateAll and SendDBFile.sendFile when a menu item
     * is chosen.
     */
    Activity appActivity;
    Spinner cmbWeeks;

    private Timesheet_Week week;

    LinearLayout btnMonday, btnTuesday, btnWednesday,
            btnThursday, btnFriday, btnSaturday, btnSunday;

    ImageView imgMonday, imgTuesday, imgWednesday,
            imgThursday, imgFriday, imgSaturday, imgSunday;

    /**
     * Panels for job categories 1 to 4, in the same order as the job_Type extras and the getCounts
     * category arguments.
     */
    LinearLayout layoutROTE, layoutServicing, layoutBreakdowns, layoutERSTR;

    TextView lblROTECount, lblROTEOutstanding;
    TextView lblServiceCount, lblServiceOutstanding;
    TextView lblBreakdownCount, lblBreakdownOutstanding;
    TextView lblERSTRCount, lblERSTROutstanding;

    /**
     * Generated Monday-start weeks in spinner order, so a spinner position indexes this list
     * directly.
     */
    ArrayList<Timesheet_Week> weeks;
    WeekSpinnerAdapter weekSpinnerAdpater;

    /**
     * Request code sent with the runtime permission request in requestMultiplePermissions.
     */
    public static final int REQUEST_PERMISSIONS = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appActivity = this;
        thisContext = this;

        // Runtime permissions start at API 23 (M), the first level above LOLLIPOP_MR1, which
        // matches the @TargetApi on requestMultiplePermissions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestMultiplePermissions();
        }

        // setupControls must run first, because setupEvents and setWeek use the view fields it
        // fills. The spinner listener is attached before generateWeeks sets the adapter, so the
        // first selection already loads its week.
        setupControls();
        setupEvents();

        generateWeeks();
    }

    @Override
    public void onResume(){
        super.onResume();

        // onResume runs after onCreate, so weeks has been built. The week is read from the
        // database again on each resume, so markers saved in TimeSheetActivity appear on return.
        Timesheet_Week requestedWeek = weeks.get(cmbWeeks.getSelectedItemPosition());
        if (requestedWeek != null) {
            // The lookup key is the week's "dd/MM/yyyy" start date plus the selected user's id.
            // setWeek reads days from the result, so getWeek must return a week object.
            setWeek(Shared.db.DB_Timesheet.getWeek(Shared.db.getReadableDatabase(), requestedWeek.startDate, Shared.Data.selectedUser.id));
        }
        // Clears the hand-off values that a day button wrote before TimeSheetActivity was opened.
        Shared.Data.TimeSheet.Clear();

        getCounts();
    }

    private void setupControls() {
        layoutROTE = findViewById(R.id.layoutROTE);
        layoutServicing = findViewById(R.id.layoutServicing);
        layoutBreakdowns = findViewById(R.id.layoutBreakdowns);
        layoutERSTR = findViewById(R.id.layoutERSTR);

        cmbWeeks = findViewById(R.id.cmbWeeks);
        btnMonday = findViewById(R.id.btnMonday);
        imgMonday = findViewById(R.id.imgMonday);
        btnTuesday = findViewById(R.id.btnTuesday);
        imgTuesday = findViewById(R.id.imgTuesday);
        imgWednesday = findViewById(R.id.imgWednesday);
        btnWednesday = findViewById(R.id.btnWednesday);
        btnThursday = findViewById(R.id.btnThursday);
        imgThursday = findViewById(R.id.imgThursday);
        btnFriday = findViewById(R.id.btnFriday);
        imgFriday = findViewById(R.id.imgFriday);
        btnSaturday = findViewById(R.id.btnSaturday);
        imgSaturday = findViewById(R.id.imgSaturday);
        btnSunday = findViewById(R.id.btnSunday);
        imgSunday = findViewById(R.id.imgSunday);
        lblROTECount = findViewById(R.id.lblROTECount);
        lblROTEOutstanding = findViewById(R.id.lblROTEOutstanding);
        lblServiceCount = findViewById(R.id.lblServiceCount);
        lblServiceOutstanding = findViewById(R.id.lblServiceOutstanding);
        lblBreakdownCount = findViewById(R.id.lblBreakdownCount);
        lblBreakdownOutstanding = findViewById(R.id.lblBreakdownOutstanding);
        lblERSTRCount = findViewById(R.id.lblERSTRCount);
        lblERSTROutstanding = findViewById(R.id.lblERSTROutstanding);

    }

    private void setupEvents() {

        layoutROTE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SelectJobActivity.class);
                // Category 1. SelectJobActivity gets the same number that getCounts uses for this
                // panel's labels.
                intent.putExtra("job_Type", 1);
                startActivity(intent);
            }
        });

        layoutServicing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SelectJobActivity.class);
                intent.putExtra("job_Type", 2);
                startActivity(intent);
            }
        });

        layoutBreakdowns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SelectJobActivity.class);
                intent.putExtra("job_Type", 3);
                startActivity(intent);
            }
        });

        layoutERSTR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SelectJobActivity.class);
                intent.putExtra("job_Type", 4);
                startActivity(intent);
            }
        });


        cmbWeeks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i maps straight into weeks because the adapter was built from that
                // same list.
                Timesheet_Week requestedWeek = weeks.get(i);
                if (requestedWeek != null) {
                    setWeek(Shared.db.DB_Timesheet.getWeek(Shared.db.getReadableDatabase(), requestedWeek.startDate, Shared.Data.selectedUser.id));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Day indexes run from 0 for Monday to 6 for Sunday, the same numbering setWeek uses for
        // the markers. The start date and week number come from the spinner's generated week, not
        // from the database.
        btnMonday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TimeSheetActivity.class);
                Timesheet_Week week = (Timesheet_Week)cmbWeeks.getSelectedItem();
                Shared.Data.TimeSheet.startDate = week.startDate;
                Shared.Data.TimeSheet.weekNum = week.weekNum;
                Shared.Data.TimeSheet.day = 0;
                startActivity(intent);
            }
        });
        btnTuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TimeSheetActivity.class);
                Timesheet_Week week = (Timesheet_Week)cmbWeeks.getSelectedItem();
                Shared.Data.TimeSheet.startDate = week.startDate;
                Shared.Data.TimeSheet.weekNum = week.weekNum;
                Shared.Data.TimeSheet.day = 1;
                startActivity(intent);
            }
        });
        btnWednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TimeSheetActivity.class);
                Timesheet_Week week = (Timesheet_Week)cmbWeeks.getSelectedItem();
                Shared.Data.TimeSheet.startDate = week.startDate;
                Shared.Data.TimeSheet.weekNum = week.weekNum;
                Shared.Data.TimeSheet.day = 2;
                startActivity(intent);
            }
        });
        btnThursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TimeSheetActivity.class);
                Timesheet_Week week = (Timesheet_Week)cmbWeeks.getSelectedItem();
                Shared.Data.TimeSheet.startDate = week.startDate;
                Shared.Data.TimeSheet.weekNum = week.weekNum;
                Shared.Data.TimeSheet.day = 3;
                startActivity(intent);
            }
        });
        btnFriday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TimeSheetActivity.class);
                Timesheet_Week week = (Timesheet_Week)cmbWeeks.getSelectedItem();
                Shared.Data.TimeSheet.startDate = week.startDate;
                Shared.Data.TimeSheet.weekNum = week.weekNum;
                Shared.Data.TimeSheet.day = 4;
                startActivity(intent);
            }
        });
        btnSaturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TimeSheetActivity.class);
                Timesheet_Week week = (Timesheet_Week)cmbWeeks.getSelectedItem();
                Shared.Data.TimeSheet.startDate = week.startDate;
                Shared.Data.TimeSheet.weekNum = week.weekNum;
                Shared.Data.TimeSheet.day = 5;
                startActivity(intent);
            }
        });
        btnSunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TimeSheetActivity.class);
                Timesheet_Week week = (Timesheet_Week)cmbWeeks.getSelectedItem();
                Shared.Data.TimeSheet.startDate = week.startDate;
                Shared.Data.TimeSheet.weekNum = week.weekNum;
                Shared.Data.TimeSheet.day = 6;
                startActivity(intent);
            }
        });


    }

    /**
     * Fills each panel's two labels. "Jobs outstanding" comes from getJobCount and "Jobs to send"
     * from getJobToSyncCount, each for that category number and the selected user. Both labels
     * turn the safe colour when the category's own inspection table has any rows, and black
     * otherwise.
     */
    public void getCounts(){

        lblROTECount.setText("Jobs outstanding: " +
                Shared.db.DB_Location_Inspection.getJobCount(1, Shared.Data.selectedUser.id));
        lblROTEOutstanding.setText("Jobs to send: " +
                Shared.db.DB_Location_Inspection.getJobToSyncCount(1, Shared.Data.selectedUser.id));

        // The colour here depends on the DB_Inspections count, a different source from the
        // location-inspection counts shown in the text.
        if(Shared.db.DB_Inspections.getInspectionCount(Shared.Data.selectedUser.id) > 0){
            lblROTECount.setTextColor(getColor(R.color.safe));
            lblROTEOutstanding.setTextColor(getColor(R.color.safe));
        }
        else{
            lblROTECount.setTextColor(getColor(R.color.black));
            lblROTEOutstanding.setTextColor(getColor(R.color.black));
        }

        lblServiceCount.setText("Jobs outstanding: " +
                Shared.db.DB_Location_Inspection.getJobCount(2, Shared.Data.selectedUser.id));
        lblServiceOutstanding.setText("Jobs to send: " +
                Shared.db.DB_Location_Inspection.getJobToSyncCount(2, Shared.Data.selectedUser.id));

        if(Shared.db.DB_Service_Inspections.getInspectionCount(Shared.Data.selectedUser.id) > 0){
            lblServiceCount.setTextColor(getColor(R.color.safe));
            lblServiceOutstanding.setTextColor(getColor(R.color.safe));
        }
        else{
            lblServiceCount.setTextColor(getColor(R.color.black));
            lblServiceOutstanding.setTextColor(getColor(R.color.black));
        }

        lblBreakdownCount.setText("Jobs outstanding: " +
                Shared.db.DB_Location_Inspection.getJobCount(3, Shared.Data.selectedUser.id));
        lblBreakdownOutstanding.setText("Jobs to send: " +
                Shared.db.DB_Location_Inspection.getJobToSyncCount(3, Shared.Data.selectedUser.id));

        if(Shared.db.DB_Breakdown_Inspections.getInspectionCount(Shared.Data.selectedUser.id) > 0){
            lblBreakdownCount.setTextColor(getColor(R.color.safe));
            lblBreakdownOutstanding.setTextColor(getColor(R.color.safe));
        }
        else{
            lblBreakdownCount.setTextColor(getColor(R.color.black));
            lblBreakdownOutstanding.setTextColor(getColor(R.color.black));
        }

        lblERSTRCount.setText("Jobs outstanding: " +
                Shared.db.DB_Location_Inspection.getJobCount(4, Shared.Data.selectedUser.id));
        // The ERSTR panel differs from the other three. Its "to send" text is the engineer-report
        // inspection count, the same value that picks its colour below.
        lblERSTROutstanding.setText("Jobs to send: " +
                Shared.db.DB_Engineer_Report.getInspectionCount(Shared.Data.selectedUser.id));

        if(Shared.db.DB_Engineer_Report.getInspectionCount(Shared.Data.selectedUser.id) > 0){
            lblERSTRCount.setTextColor(getColor(R.color.safe));
            lblERSTROutstanding.setTextColor(getColor(R.color.safe));
        }
        else{
            lblERSTRCount.setTextColor(getColor(R.color.black));
            lblERSTROutstanding.setTextColor(getColor(R.color.black));
        }
    }



    /**
     * Builds one Timesheet_Week for each Monday from the Monday on or before 1 January up to the
     * last Monday before next 1 January. Each week carries its ISO week number and a "dd/MM/yyyy"
     * start date. The list is then sorted, trimmed and bound to the spinner, and the current week
     * is selected.
     */
    private void generateWeeks() {

        weeks = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Period step = new Period().withWeeks(1);

        DateTime start = new DateTime(new DateTime().getYear(),1,1,0,0,0,0);
        DateTime end = new DateTime(new DateTime().getYear()+1,1,1,0,0,0,0);

        int dayOfWeek = DateTimeConstants.MONDAY;

        // step back to the Monday on or before 1 January
        while(start.getDayOfWeek()!=dayOfWeek){
            // If 1 January is a Wednesday, this goes back two days, so the first week starts on
            // the previous year's 30 December.
            start = start.plusDays(-1);
        }

        Interval interval = new Interval(start, step);
        // end is midnight on next 1 January, so a Monday of 29 to 31 December is still included.
        while(interval.getStart().isBefore(end)){
            Timesheet_Week week = new Timesheet_Week();

            // This is the ISO week of the weekyear. A Monday before 1 January counts as week 1
            // when 1 January falls Monday to Thursday, and as 52 or 53 otherwise. A late-December
            // Monday can also be week 1.
            week.weekNum = interval.getStart().getWeekOfWeekyear();

            DateTime jodaTime = new DateTime(interval.getStart().toDate());
            // This start-date string is the database key for getWeek and the value matched against
            // the current week below.
            week.startDate = jodaTime.toString("dd/MM/yyyy");

            weeks.add(week);

            // Steps the interval start forward by exactly one week.
            interval = new Interval(interval.getStart().plus(step),step);
        }

        // Sorting by week number moves a leading week 52 or 53 from the previous December to the
        // end of the list.
        Collections.sort(weeks, new Comparator<Timesheet_Week>() {
            public int compare(Timesheet_Week weeks1, Timesheet_Week weeks2) {
                return weeks1.weekNum.compareTo(weeks2.weekNum);
            }
        });

        // If 1 January is a Tuesday, both the 31 December Monday before it and the 30 December
        // Monday at year end are week 1. The stable sort keeps them in date order, so the later
        // one is removed. The list always holds more than two weeks, so get(1) exists.
        if (weeks.get(1).weekNum.equals(weeks.get(0).weekNum)) weeks.remove(1);

        WeekSpinnerAdapter weekSpinnerAdapter = new WeekSpinnerAdapter(getApplicationContext(), R.layout.item_spinner, weeks);
        weekSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner);
        cmbWeeks = findViewById(R.id.cmbWeeks);
        cmbWeeks.setAdapter(weekSpinnerAdapter);

        // The current week is found by its Monday's start date, since a week number can appear
        // twice in the list (for example 52 of last December and 52 of this one).
        String currentWeek = DateTime.now().withDayOfWeek(DateTimeConstants.MONDAY).toString("dd/MM/yyyy");
        // When no start date matches, the spinner keeps its default position.
        for (int i = 0; i < weeks.size(); i++)
            if (weeks.get(i).startDate.equals(currentWeek)) cmbWeeks.setSelection(i);
    }

    /**
     * Gathers whichever of the four permissions are not yet granted and asks for them all in a
     * single request. If all are granted, nothing is asked.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestMultiplePermissions(){

        int readExtPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
        int internetPermission = checkSelfPermission(Manifest.permission.INTERNET);
        int writeExtPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> remainingPermissions = new ArrayList<>();
        if (readExtPermission != PackageManager.PERMISSION_GRANTED) {
            remainingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            remainingPermissions.add(Manifest.permission.CAMERA);
        }
        if (internetPermission != PackageManager.PERMISSION_GRANTED) {
            remainingPermissions.add(Manifest.permission.INTERNET);
        }
        if (writeExtPermission != PackageManager.PERMISSION_GRANTED) {
            remainingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!remainingPermissions.isEmpty()) {
            String[] permissionsToRequest = remainingPermissions.toArray(
                    new String[remainingPermissions.size()]);
            requestPermissions(permissionsToRequest, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Sync and send-database both need a network first. Without one they show a toast and return
     * false. Only sync returns true itself; the other items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_sync) {
            if(!isNetworkAvailable()){
                Toast.makeText(getApplicationContext(), "No internet connection found, please ensure you have an active connection before updating.", Toast.LENGTH_LONG).show();
                return false;
            }
            Shared.db.updateAll(this, true, appActivity);
            return true;
        }
        else if (id == R.id.action_send_database){
            if(!isNetworkAvailable()){
                Toast.makeText(getApplicationContext(), "No internet connection found, please ensure you have an active connection before updating.", Toast.LENGTH_LONG).show();
                return false;
            }
            SendDBFile.sendFile(thisContext,true,  appActivity);
        }
        else if (id == R.id.action_job_management){
            Intent intent = new Intent(getApplicationContext(), JobManagementActivity.class);
            // Opens job management with the "standalone" extra set to true.
            intent.putExtra("standalone", true);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null) or when it
     * is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Shows the marker for each day index 0 to 6 in week.days. Other index values are ignored.
     */
    public void setWeek(Timesheet_Week week){

        // All markers are hidden first, so markers from the week shown before are cleared when the
        // new week has fewer days.
        imgMonday.setVisibility(View.GONE);
        imgTuesday.setVisibility(View.GONE);
        imgWednesday.setVisibility(View.GONE);
        imgThursday.setVisibility(View.GONE);
        imgFriday.setVisibility(View.GONE);
        imgSaturday.setVisibility(View.GONE);
        imgSunday.setVisibility(View.GONE);

        // With no days list, all seven markers stay hidden.
        if (week.days != null) {
            for (Timesheet_Day day : week.days) {
                switch (day.day) {
                    case 0:
                        imgMonday.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        imgTuesday.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        imgWednesday.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        imgThursday.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        imgFriday.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        imgSaturday.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        imgSunday.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }
}
