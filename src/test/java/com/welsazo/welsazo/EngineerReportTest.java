/*
 * Drives the engineer report screen for the first seeded type-4 job under Robolectric. It checks
 * the timesheet day popup, part search and removal, the draft kept in the "ERSTR" shared
 * preferences, and completion with a client signature. Each test starts from the synced fixture
 * through the @Before method and opens a fresh activity. After each UI event the test idles the
 * main looper so posted work and dialogs settle before anything is asserted. Database effects are
 * read back as raw SQL counts bound to the selected job id, and the draft is read straight from
 * preferences.
 */
package com.welsazo.welsazo;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.engineerReport.EngineerReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engineer report (ERSTR) of the seeded type-4 job. */
@RunWith(RobolectricTestRunner.class)
public class EngineerReportTest {

    /**
     * Runs before every test, so each test sees the same synced data and selected job; open()
     * depends on Shared.Data.selectedJob already being set.
     */
    @Before
    public void typeFourJob() {
        Fixture.synced();
        // get(0) throws if the fixture holds no uncompleted type-4 job, so a broken fixture fails
        // here instead of inside the activity.
        Shared.Data.selectedJob = MySQLHelper.DB_Location_Inspection.getJobs(4, false).get(0);
    }

    private static void idle() {
        // Runs every task queued on the main looper; without it, dialogs and list updates posted
        // by clicks would not be visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EngineerReportActivity open() {
        // setup() takes the activity through create, start, resume and visible, so views are laid
        // out and RecyclerView holders exist when tests look them up.
        return Robolectric.buildActivity(EngineerReportActivity.class).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, and the last argument of obtain is the
        // meta state, left at 0.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Taps a day row and returns the popup it opens. */
    private static AlertDialog tapDay(EngineerReportActivity er, int position) {
        RecyclerView days = er.findViewById(R.id.lv_Timesheet);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be on screen after setup.
        View row = days.findViewHolderForAdapterPosition(position).itemView;
        // The touch goes to the RecyclerView at a point one pixel inside the row, so whatever
        // touch handling the list itself has receives it, rather than a click on the row view.
        touch(days, MotionEvent.ACTION_DOWN, row.getX() + 1, row.getY() + 1);
        touch(days, MotionEvent.ACTION_UP, row.getX() + 1, row.getY() + 1);
        idle();
        // Returns the most recently shown AlertDialog, so the day popup must be the last one
        // opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pickTime(AlertDialog popup, int field, int hour, int minute) {
        popup.findViewById(field).performClick();
        idle();
        // The cast assumes the time field opened a TimePickerDialog and that no other dialog
        // appeared after it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Confirming through the positive button runs the picker's time-set callback with the
        // updated hour and minute.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void fillDay(AlertDialog popup) {
        // 08:07 and 17:38 are off the quarter hour on purpose; the first test expects them shown
        // as 08:00 and 17:45.
        pickTime(popup, R.id.txtToSite, 8, 7);
        pickTime(popup, R.id.txtArrived, 9, 0);
        pickTime(popup, R.id.txtDepart, 16, 0);
        pickTime(popup, R.id.txtHome, 17, 38);
    }

    private static void addPart(EngineerReportActivity er, String search) {
        ((EditText) er.findViewById(R.id.txtPartNo)).setText(search);
        er.findViewById(R.id.btnSearch).performClick();
        ((Spinner) er.findViewById(R.id.cmbParts)).setSelection(1);
        er.findViewById(R.id.btnAddPart).performClick();
    }

    private static int count(String sql) {
        // The one bind argument is the selected job id, so every query passed in must contain
        // exactly one ? placeholder.
        Cursor c = Shared.db.getReadableDatabase().rawQuery(sql, new String[]{Shared.Data.selectedJob.id});
        c.moveToFirst();
        // COUNT(*) always yields one row, so reading column 0 after moveToFirst is enough.
        return c.getInt(0);
    }

    private static String draft() {
        // The draft is keyed by job id and falls back to "" when absent, which the completion test
        // expects once the report is saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ERSTR", Context.MODE_PRIVATE)
                .getString(Shared.Data.selectedJob.id, "");
    }

    @Test
    public void aDayTakesFourRoundedTimesAndWorksOutTheHours() {
        EngineerReportActivity er = open();
        RecyclerView days = er.findViewById(R.id.lv_Timesheet);
        // Seven day rows; position 1 is labelled Tuesday further down.
        assertEquals(7, days.getAdapter().getItemCount());
        assertEquals("Tap to set", text(days.findViewHolderForAdapterPosition(1).itemView, R.id.txtExcess));

        AlertDialog popup = tapDay(er, 1);
        // Before any input, the miles field already reads 25.
        assertEquals("25", text(popup.getWindow().getDecorView(), R.id.txtMiles));
        pickTime(popup, R.id.txtToSite, 8, 7);
        // Saving with only one of the four times set is refused with "Enter hours", and the popup
        // stays open for the remaining times.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Enter hours", ShadowToast.getTextOfLatestToast());

        fillDay(popup);
        View p = popup.getWindow().getDecorView();
        assertEquals("08:00", text(p, R.id.txtToSite));
        assertEquals("17:45", text(p, R.id.txtHome));
        // 08:00 to 17:45 is 9 hours 45 minutes, so the hours field shows 9.75, taken from the
        // rounded times rather than the picked ones.
        assertEquals("9.75", text(p, R.id.txtHours));
        ((EditText) p.findViewById(R.id.txtExcess)).setText("5");
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(popup.isShowing());
        View row = days.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Tuesday", text(row, R.id.txtDay));
        assertEquals("09:00", text(row, R.id.txtArrived));
        assertEquals("9.75", text(row, R.id.txtHours));
        assertEquals("5", text(row, R.id.txtExcess));
        // The draft is written as soon as the day is saved, with the depart time stored as 16:00.
        assertTrue(draft().contains("\"depart\":\"16:00\""));
    }

    @Test
    public void partsAreSearchedAddedAndRemoved() {
        EngineerReportActivity er = open();
        Spinner parts = er.findViewById(R.id.cmbParts);
        // Four spinner entries before any search; searching "P-200" below narrows them to two.
        assertEquals(4, parts.getCount());

        // With the default spinner entry, adding puts nothing in the list.
        er.findViewById(R.id.btnAddPart).performClick();
        RecyclerView list = er.findViewById(R.id.lv_Parts);
        assertEquals(0, list.getAdapter().getItemCount());

        addPart(er, "P-200");
        assertEquals(2, parts.getCount());
        // After a part is added, the spinner returns to position 0.
        assertEquals(0, parts.getSelectedItemPosition());
        idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Pendant control switch", text(row, R.id.txtDescription));

        row.findViewById(R.id.btnRemove).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void theDraftIsSavedOnEachEditAndRestored() {
        EngineerReportActivity er = open();
        ((EditText) er.findViewById(R.id.txtWorks)).setText("Replaced latch");
        // The draft is already updated by the text change alone, with no explicit save.
        assertTrue(draft().contains("Replaced latch"));
        ((RadioButton) er.findViewById(R.id.rbCompleteNo)).setChecked(true);
        ((EditText) er.findViewById(R.id.txtFurtherWorks)).setText("New rope");
        addPart(er, "latch");

        // A second activity rebuilds every field and the part list from the stored draft alone.
        EngineerReportActivity again = open();
        assertEquals("Replaced latch", text(again.getWindow().getDecorView(), R.id.txtWorks));
        assertEquals("New rope", text(again.getWindow().getDecorView(), R.id.txtFurtherWorks));
        assertTrue(((RadioButton) again.findViewById(R.id.rbCompleteNo)).isChecked());
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.lv_Parts)).getAdapter().getItemCount());
    }

    @Test
    public void aRemovedPartStaysRemovedInTheDraft() {
        EngineerReportActivity er = open();
        addPart(er, "latch");
        idle();
        RecyclerView list = er.findViewById(R.id.lv_Parts);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRemove).performClick();

        // Removing the part rewrites the draft, so a freshly opened activity restores no parts.
        assertEquals(0, ((RecyclerView) open().findViewById(R.id.lv_Parts)).getAdapter().getItemCount());
    }

    @Test
    public void completeChecksThenSavesTheReportWithTheClientsSignature() {
        EngineerReportActivity er = open();
        Button complete = er.findViewById(R.id.btnComplete);
        complete.performClick();
        // Completion is blocked while no day has times.
        assertEquals("Please enter at least one timesheet", ShadowToast.getTextOfLatestToast());

        AlertDialog day = tapDay(er, 0);
        fillDay(day);
        // Saves the first day row, position 0, with the four filled times.
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        addPart(er, "rope");
        ((RadioButton) er.findViewById(R.id.rbCompleteNo)).setChecked(true);
        complete.performClick();
        // With "not complete" chosen and the further works field left empty, completion is
        // refused.
        assertEquals("Further works is required", ShadowToast.getTextOfLatestToast());

        ((RadioButton) er.findViewById(R.id.rbCompleteYes)).setChecked(true);
        // Choosing "complete" passes the checks and opens the client dialog.
        complete.performClick();
        idle();
        AlertDialog client = ShadowAlertDialog.getLatestAlertDialog();
        Button confirm = client.getButton(DialogInterface.BUTTON_POSITIVE);
        View pad = client.findViewById(R.id.sigClient);
        sign(pad);
        // Clearing the pad after drawing leaves no signature, so the next confirm reports the
        // missing signature.
        client.findViewById(R.id.btnClear).performClick();
        confirm.performClick();
        assertEquals("Enter client signature", ShadowToast.getTextOfLatestToast());
        sign(pad);
        confirm.performClick();
        // The signature is checked before the client name, so this toast only appears once the pad
        // holds a stroke.
        assertEquals("Enter client name", ShadowToast.getTextOfLatestToast());
        ((EditText) client.findViewById(R.id.txtClientName)).setText("Pat Client");
        confirm.performClick();

        assertEquals("Successfully saved engineer report.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT COUNT(*) FROM engineer_Reports WHERE location_Inspection_Id = ? AND client_Name = 'Pat Client' AND job_Completed = 1 AND length(client_Signature) > 0"));
        // Seven timesheet rows are saved, one per day row, although only one day was filled.
        assertEquals(7, count("SELECT COUNT(*) FROM engineer_Report_Timesheets t JOIN engineer_Reports r ON r.id = t.engineer_Report_Id WHERE r.location_Inspection_Id = ?"));
        // The part found by searching "rope" is stored with part_Id 3.
        assertEquals(1, count("SELECT COUNT(*) FROM engineer_Report_Parts p JOIN engineer_Reports r ON r.id = p.engineer_Report_Id WHERE r.location_Inspection_Id = ? AND p.part_Id = 3"));
        // The job and the user's row are both flagged complete and queued for sync.
        assertEquals(1, count("SELECT COUNT(*) FROM location_Inspections WHERE id = ? AND completed = 1 AND toBeSynced = 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM location_Inspection_Users WHERE location_Inspection_Id = ? AND erstr_Complete = 1 AND toBeSynced = 1"));
        // The draft is removed once the report is saved.
        assertEquals("", draft());

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectJobActivity.class.getName(), next.getComponent().getClassName());
        // Control returns to the job list filtered to type 4, and the report screen finishes.
        assertEquals(4, next.getIntExtra("job_Type", 0));
        assertTrue(er.isFinishing());
    }

    private static void sign(View pad) {
        // Down, two moves and up draw one stroke across the signature pad.
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        touch(pad, MotionEvent.ACTION_MOVE, 40, 30);
        touch(pad, MotionEvent.ACTION_MOVE, 80, 50);
        touch(pad, MotionEvent.ACTION_UP, 120, 60);
    }
}
