/*
 * Robolectric tests drive the main screen, the job list and job management against data loaded by
 * Fixture.synced(), then check what each screen shows, which activity it starts and what ends up
 * in the database. Each test first calls Fixture.synced(), which restarts the sync server, syncs
 * and sets Shared.Data.selectedUser, so tests share state only through Shared's static fields and
 * the database. Some tests add rows straight through Shared.db and then pause and resume or
 * rebuild a screen so that it reloads them. The helpers read started intents from the application
 * shadow, drain the main looper, read TextViews and send raw taps to list rows.
 */
package com.welsazo.welsazo;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.engineerReport.EngineerReportActivity;
import com.welsazo.welsazo.engineerReport.TimeSheetActivity;
import com.welsazo.welsazo.models.Inspection;
import com.welsazo.welsazo.models.Location_Inspection;
import com.welsazo.welsazo.models.RAMS;
import com.welsazo.welsazo.models.User;
import com.welsazo.welsazo.models.timesheet.Timesheet_Day;
import com.welsazo.welsazo.models.timesheet.Timesheet_Week;
import com.welsazo.welsazo.models.viewmodels.JobViewModel;
import com.welsazo.welsazo.rams.RiskAssessmentActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, job lists and job management. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Id of the seeded type-1 job; a tap on the first row of the type-1 list must leave
     * Shared.Data.selectedJob with this id.
     */
    static final String ROTE_JOB = "9c4d2e10-0001-4b7a-8c3e-000000000001";

    /** The activity started last (with the application context), or null. */
    static Intent started() {
        // Each call takes one intent off Robolectric's queue of started activities, so a second
        // call after a single start returns null, which the reload test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle() {
        // Work posted to the main looper, such as spinner selection callbacks and dialog results,
        // runs only when the looper is drained here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity screen, int id) {
        // Searching from the decor view lets the same lookup serve any activity.
        return text(screen.getWindow().getDecorView(), id);
    }

    static ActivityController<SelectJobActivity> jobList(int type) {
        // Only builds the controller; the "job_Type" extra picks which jobs the list shows, and
        // callers must still call setup().
        return Robolectric.buildActivity(SelectJobActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectJobActivity.class).putExtra("job_Type", type));
    }

    /** A single tap on a row of the job list. */
    static void tap(RecyclerView list, int position) {
        // findViewByPosition only returns rows that have been laid out, so the list must be set up
        // first or row is null.
        View row = list.getLayoutManager().findViewByPosition(position);
        // One pixel inside the row's top-left corner, in the list's own coordinates, so the touch
        // lands on that row.
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        // A DOWN and an UP at the same point go through the RecyclerView's touch dispatch rather
        // than a view click, so the tap is handled the way a finger's would be.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void mainShowsCountsAndDayMarksAndOpensJobsDaysAndJobManagement() {
        User alan = Fixture.synced();
        // a ROTE inspection waiting to be sent, on a job flagged for sync
        Location_Inspection job = Shared.db.DB_Location_Inspection.getById(ROTE_JOB);
        // With the job flagged for sync and this one unsent inspection, the ROTE tile is expected
        // to read "Jobs to send: 1" while the service tile stays at 0.
        Shared.db.DB_Location_Inspection.update(Shared.db.getWritableDatabase(), job, true);
        Inspection inspection = new Inspection();
        inspection.location_Inspection_Id = ROTE_JOB;
        inspection.inspection_Images = new ArrayList<>();
        Shared.db.DB_Inspections.add(Shared.db.getWritableDatabase(), inspection);

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // The stored week copies startDate and weekNum from the spinner's selection so that it
        // matches the week the screen shows.
        Timesheet_Week selected = (Timesheet_Week) ((Spinner) main.findViewById(R.id.cmbWeeks)).getSelectedItem();
        // a stored timesheet for the selected week with Wednesday filled in
        Timesheet_Week week = new Timesheet_Week();
        week.id = "week-1";
        week.startDate = selected.startDate;
        week.weekNum = selected.weekNum;
        week.tabletUser_Id = alan.id;
        Timesheet_Day wednesday = new Timesheet_Day();
        wednesday.id = "day-1";
        // Day index 2 is Wednesday, as the checks on imgWednesday and on Shared.Data.TimeSheet.day
        // below show; no Monday entry is stored, so Monday's mark stays GONE.
        wednesday.day = 2;
        wednesday.empty = false;
        wednesday.entries = new ArrayList<>();
        week.days = new ArrayList<>();
        week.days.add(wednesday);
        Shared.db.DB_Timesheet.add(Shared.db.getWritableDatabase(), week, true);
        // The counts and day marks were drawn during setup(), before these rows existed; pausing
        // and resuming makes the screen read them again.
        c.pause().resume();

        TextView roteCount = main.findViewById(R.id.lblROTECount);
        TextView serviceCount = main.findViewById(R.id.lblServiceCount);
        assertEquals("Jobs to send: 1", text(main, R.id.lblROTEOutstanding));
        assertEquals("Jobs to send: 0", text(main, R.id.lblServiceOutstanding));
        assertEquals(main.getColor(R.color.safe), roteCount.getCurrentTextColor());
        assertEquals(main.getColor(R.color.black), serviceCount.getCurrentTextColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgWednesday).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.imgMonday).getVisibility());

        // A day button fills Shared.Data.TimeSheet with the selected week's start date and the day
        // index before it opens the timesheet.
        main.findViewById(R.id.btnWednesday).performClick();
        assertEquals(TimeSheetActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(selected.startDate, Shared.Data.TimeSheet.startDate);
        assertEquals(2, (int) Shared.Data.TimeSheet.day);

        main.findViewById(R.id.layoutBreakdowns).performClick();
        Intent jobs = started();
        assertEquals(SelectJobActivity.class.getName(), jobs.getComponent().getClassName());
        assertEquals(3, jobs.getIntExtra("job_Type", 0));

        // Opened from the main menu, job management gets standalone=true; the engineer report
        // opened from a job list gets false.
        shadowOf(main).clickMenuItem(R.id.action_job_management);
        Intent management = started();
        assertEquals(JobManagementActivity.class.getName(), management.getComponent().getClassName());
        assertTrue(management.getBooleanExtra("standalone", false));
    }

    @Test
    public void weekSpinnerKeepsWeekTwoAndPreselectsThisWeek() {
        Fixture.synced();
        Spinner weeks = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.cmbWeeks);
        // Position 1 of the spinner must hold week number 2, and the preselected entry must be the
        // current ISO week of the weekyear.
        assertEquals(2, (int) ((Timesheet_Week) weeks.getItemAtPosition(1)).weekNum);
        assertEquals(DateTime.now().getWeekOfWeekyear(), (int) ((Timesheet_Week) weeks.getSelectedItem()).weekNum);

        // days of years that begin on a Friday, Saturday or Sunday -> the Monday of the week selected
        String[][] days = {{"2021-01-02", "28/12/2020"}, {"2022-01-01", "27/12/2021"}, {"2022-12-28", "26/12/2022"}};
        // Each pair holds a day to fix as now and the expected start of the selected week; the
        // first two days fall in the last ISO week of the year before, so the Monday lies in
        // December of that year, and the third is a Wednesday whose Monday is two days earlier.
        try {
            for (String[] day : days) {
                // Joda's fixed clock changes what every DateTime.now() returns, so the screen
                // built next sees the chosen day.
                DateTimeUtils.setCurrentMillisFixed(DateTime.parse(day[0]).getMillis());
                weeks = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.cmbWeeks);
                // day[0] serves as the assertion message, naming the day that failed.
                assertEquals(day[0], day[1], ((Timesheet_Week) weeks.getSelectedItem()).startDate);
            }
        } finally {
            // Restoring the system clock in finally keeps a failing case from leaving the clock
            // fixed for later tests.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void jobListShowsOpenJobsRoutesATapAndClosesWhenEmpty() {
        User alan = Fixture.synced();
        // The type-1 list holds exactly one open job, and after setup() its first row is laid out,
        // so the row can be read at once.
        RecyclerView list = jobList(1).setup().get().findViewById(R.id.lv_Jobs);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Harbour Works Ltd", text(row, R.id.txtCompanyName));
        assertEquals("Main Shed", text(row, R.id.txtLocationName));
        assertEquals("1 Dock Road, PT1 1AA", text(row, R.id.txtAddress));
        assertEquals("J1001", text(row, R.id.txtJobNo));
        assertEquals("02/06/2025", text(row, R.id.txtScheduledDate));
        // Tapping a type-1 job sets Shared.Data.selectedJob and moves on to choosing equipment.
        tap(list, 0);
        assertEquals(SelectEquipmentActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(ROTE_JOB, Shared.Data.selectedJob.id);

        // type 4: the risk assessment until the job has RAMS for this user, then the engineer report
        RecyclerView erstr = jobList(4).setup().get().findViewById(R.id.lv_Jobs);
        // With no RAMS for this job and user, the tap leads to the risk assessment.
        tap(erstr, 0);
        assertEquals(RiskAssessmentActivity.class.getName(), started().getComponent().getClassName());
        RAMS rams = new RAMS();
        rams.id = "rams-1";
        rams.location_Inspection_Id = Shared.Data.selectedJob.id;
        rams.tabletUser_Id = alan.id;
        // Once a RAMS row for the same job and user is stored, the same list's next tap opens the
        // engineer report with standalone=false.
        Shared.db.DB_RAMS.Add(rams, true);
        tap(erstr, 0);
        Intent report = started();
        assertEquals(EngineerReportActivity.class.getName(), report.getComponent().getClassName());
        assertFalse(report.getBooleanExtra("standalone", true));

        // a type with no open job left
        JobViewModel breakdown = Shared.db.DB_Location_Inspection.getJobs(3, false).get(0);
        Location_Inspection done = Shared.db.DB_Location_Inspection.getById(breakdown.id);
        done.completed = true;
        Shared.db.DB_Location_Inspection.update(Shared.db.getWritableDatabase(), done, true);
        assertTrue(jobList(3).setup().get().isFinishing());
        assertEquals("There are no more Jobs left in this Type", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOpensTheJobOnceAfterReloads() {
        // The list is reloaded twice, once on resume and once by a sync from its own menu, and one
        // tap must still start exactly one activity; the assertNull checks that no second intent
        // was queued.
        Fixture.synced();
        ActivityController<SelectJobActivity> c = jobList(1).setup();
        c.pause().resume();
        Fixture.sync(c.get());
        tap(c.get().findViewById(R.id.lv_Jobs), 0);
        assertEquals(SelectEquipmentActivity.class.getName(), started().getComponent().getClassName());
        assertNull(started());
    }

    @Test
    public void jobManagementValidatesThenCreatesTheJobWithItsUserAndEquipment() {
        Fixture.synced();
        JobManagementActivity jm = Robolectric.buildActivity(JobManagementActivity.class).setup().get();
        Spinner companies = jm.findViewById(R.id.cmbCompanies);
        Spinner locations = jm.findViewById(R.id.cmbLocations);
        Button save = jm.findViewById(R.id.btnSave);

        // Saving with nothing chosen is refused with the company prompt first.
        save.performClick();
        assertEquals("Please select a company", ShadowToast.getTextOfLatestToast());
        ((SearchView) jm.findViewById(R.id.schCompanies)).setQuery("nothing like it", false);
        assertEquals(1, companies.getCount());
        ((SearchView) jm.findViewById(R.id.schCompanies)).setQuery("harb", false);
        assertEquals(2, companies.getCount());
        companies.setSelection(1);
        // Draining the looper lets the company selection callback fill the location spinner, which
        // then holds two entries.
        idle();
        assertEquals(2, locations.getCount());
        save.performClick();
        assertEquals("Please select a location", ShadowToast.getTextOfLatestToast());

        // Location 1 and job-type position 1 give a job of type 2, as the getJobs(2) check below
        // shows.
        locations.setSelection(1);
        ((Spinner) jm.findViewById(R.id.cmbJobType)).setSelection(1);
        ((EditText) jm.findViewById(R.id.txtJobNo)).setText("J2001");
        save.performClick();
        assertEquals("Successfully created job", ShadowToast.getTextOfLatestToast());
        // After a successful save the form resets, and the company spinner returns to position 0.
        assertEquals(0, companies.getSelectedItemPosition());

        ArrayList<JobViewModel> servicing = Shared.db.DB_Location_Inspection.getJobs(2, false);
        assertEquals(2, servicing.size());
        // The new job comes second in the type-2 list, after the seeded one; its scheduled date
        // defaults to today and three equipment rows are linked to it.
        JobViewModel made = servicing.get(1);
        assertEquals("J2001", made.job_No);
        assertEquals(DateTime.now().toLocalDate(), Shared.parseDate(made.scheduled_Date).toLocalDate());
        assertEquals(3, Shared.db.DB_Location_Inspection.getEquipment(made.id, "", "", false, 1).size());
    }

    @Test
    public void thePickedScheduledDateKeepsItsMonth() {
        Fixture.synced();
        JobManagementActivity jm = Robolectric.buildActivity(JobManagementActivity.class).setup().get();
        jm.findViewById(R.id.btnScheduledDate).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 0 must be shown as 01, not 00 or 02.
        picker.updateDate(2027, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/01/2027", text(jm, R.id.txtScheduledDate));
    }
}
