/*
 * Robolectric tests that drive the day screen of a weekly timesheet, its add-entry screen and the
 * receipt camera through their real views. Each test checks the result in toasts, list rows,
 * Shared.Data.TimeSheet and the SQLite tables behind Shared.db. Before each test, Fixture.synced()
 * sets the app up. The helpers set the chosen day in Shared.Data.TimeSheet before
 * TimeSheetActivity is built, open AddEntryActivity from the intent that the add menu item starts,
 * and read RecyclerView rows only after the main looper has idled.
 */
package com.welsazo.welsazo;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.stubs.CameraApp;
import com.welsazo.welsazo.engineerReport.AddEntryActivity;
import com.welsazo.welsazo.engineerReport.TimeSheetActivity;
import com.welsazo.welsazo.models.timesheet.Timesheet_Day_Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One day of the weekly timesheet, its entries (AddEntryActivity) and receipts. */
@RunWith(RobolectricTestRunner.class)
public class TimesheetTest {

    @Before
    public void loggedIn() {
        Fixture.synced();
    }

    private static void idle() {
        // This runs the tasks posted to the main looper, so RecyclerView layout and dialogs are in
        // place before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Wednesday of week 23 of 2025, as Main's day buttons set it. */
    private static ActivityController<TimeSheetActivity> openDay() {
        // Day 2 counted from Monday 02/06/2025 is Wednesday 04/06/2025, the date the first test
        // expects in the title.
        Shared.Data.TimeSheet.startDate = "02/06/2025";
        Shared.Data.TimeSheet.weekNum = 23;
        Shared.Data.TimeSheet.day = 2;
        return Robolectric.buildActivity(TimeSheetActivity.class).setup();
    }

    private static AddEntryActivity openAddEntry(TimeSheetActivity day) {
        shadowOf(day).clickMenuItem(R.id.action_add);
        // This takes the started intent off the shadow's queue, so each call uses up the one
        // intent the menu click produced.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AddEntryActivity.class, next).setup().get();
    }

    private static void type(android.app.Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String toastAfter(View button) {
        button.performClick();
        // The test reads the latest toast, so each assertion pins the message for the field now
        // being checked.
        return ShadowToast.getTextOfLatestToast();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds rows that have been laid out, which is why
        // the looper must idle first.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Adds an entry with two parts, the first removed again, and comes back to the day. */
    private static void addEntry(ActivityController<TimeSheetActivity> day) {
        AddEntryActivity add = openAddEntry(day.get());
        type(add, R.id.txtSiteNum, "S-12");
        type(add, R.id.txtTimeSite, "01:30");
        type(add, R.id.txtMileage, "40");
        type(add, R.id.txtDescription, "Hoist repair");
        type(add, R.id.txtTimeTotal, "02:15");
        // Two parts of cost 12 are added, and then row 0 ("Filter") is removed. Only "Rope" is
        // left, which the entry row and the timesheet_Part count expect.
        for (String part : new String[]{"Filter", "Rope"}) {
            type(add, R.id.txtPartDescription, part);
            type(add, R.id.txtPartCost, "12");
            add.findViewById(R.id.btnAddPart).performClick();
        }
        row(add.findViewById(R.id.lv_Parts), 0).findViewById(R.id.btnRemove).performClick();
        add.findViewById(R.id.btnSave).performClick();
        // The pause and resume take the day screen through its lifecycle again once
        // AddEntryActivity has saved the entry.
        day.pause().resume();
    }

    private static int count(String sql, String... args) {
        Cursor c = Shared.db.getReadableDatabase().rawQuery(sql, args);
        // A COUNT(*) query always returns exactly one row, so moveToFirst always has a row to move
        // to.
        c.moveToFirst();
        return c.getInt(0);
    }

    @Test
    public void theDayShowsItsTitleAndEntriesAddedAndRemoved() {
        ActivityController<TimeSheetActivity> day = openDay();
        assertEquals("Timesheet for Alan Jones ( 04/06/2025 ) ", day.get().getSupportActionBar().getTitle().toString());

        addEntry(day);
        RecyclerView entries = day.get().findViewById(R.id.lv_Entries);
        View row = row(entries, 0);
        assertEquals("S-12", text(row, R.id.txtSiteNum));
        assertEquals("01:30", text(row, R.id.txtTimeSite));
        assertEquals("02:15", text(row, R.id.txtTimeTotal));
        // The removed part is gone, and cost 12 is shown with a pound sign and two decimals.
        assertEquals("Rope [£12.00]", text(row, R.id.txtParts));

        row.findViewById(R.id.btnRemove).performClick();
        // The count is read right after the click, with no idle, so the row leaves the adapter
        // straight away.
        assertEquals(0, entries.getAdapter().getItemCount());
    }

    @Test
    public void addEntryChecksEachFieldInTurn() {
        AddEntryActivity add = openAddEntry(openDay().get());
        View addPart = add.findViewById(R.id.btnAddPart);
        assertEquals("Please enter a part Description", toastAfter(addPart));
        type(add, R.id.txtPartDescription, "Filter");
        assertEquals("Please enter a part cost", toastAfter(addPart));
        // A cost typed with a currency symbol is refused. The plain "4.50" is accepted and shown
        // in the list as "£4.50".
        type(add, R.id.txtPartCost, "£4.50");
        assertEquals("Please enter the cost without any symbols", toastAfter(addPart));
        type(add, R.id.txtPartCost, "4.50");
        addPart.performClick();
        assertEquals("£4.50", text(row(add.findViewById(R.id.lv_Parts), 0), R.id.txtPartCost));
        // After a part is added, the part cost field on the screen is empty again.
        assertEquals("", text(add.getWindow().getDecorView(), R.id.txtPartCost));

        View save = add.findViewById(R.id.btnSave);
        assertEquals("Please enter a site Number", toastAfter(save));
        type(add, R.id.txtSiteNum, "S-12");
        assertEquals("Please enter time on site", toastAfter(save));
        // "1:30" passes the empty check but not the HH:MM check. Every empty-field message
        // (mileage, description, total time) comes before any format message.
        type(add, R.id.txtTimeSite, "1:30");
        assertEquals("Please enter mileage", toastAfter(save));
        type(add, R.id.txtMileage, "40");
        assertEquals("Please enter description", toastAfter(save));
        type(add, R.id.txtDescription, "Hoist repair");
        assertEquals("Please enter total time (hrs)", toastAfter(save));
        // Both times are now in the wrong format. The site time is reported first; after it is
        // fixed, "02:60" fails because 60 is not a valid minute.
        type(add, R.id.txtTimeTotal, "02:60");
        assertEquals("Please enter time on site in valid format (HH:MM)", toastAfter(save));
        type(add, R.id.txtTimeSite, "01:30");
        assertEquals("Please enter total time in valid format (HH:MM)", toastAfter(save));
        type(add, R.id.txtTimeTotal, "02:15");
        save.performClick();

        Timesheet_Day_Entry entry = Shared.Data.TimeSheet.entry;
        // The saved entry holds hours as decimals: "01:30" becomes 1.5, "02:15" becomes 2.25, and
        // the part cost "4.50" becomes 4.5.
        assertEquals(1.5f, entry.timeOnSite, 0);
        assertEquals(2.25f, entry.timeTotal, 0);
        assertEquals(40, (int) entry.mileage);
        assertEquals(4.5f, entry.parts.get(0).cost, 0);
        assertTrue(add.isFinishing());
    }

    @Test
    public void aReceiptIsTakenAndRemovedAfterTheQuestion() throws Exception {
        TimeSheetActivity day = openDay().get();
        day.findViewById(R.id.btnCamera).performClick();
        // The camera button's request goes through the stub camera, which writes a JPEG and
        // returns the result to the day screen. That adds one receipt to the strip.
        CameraApp.takePicture(day);
        RecyclerView strip = day.findViewById(R.id.lv_Images);
        assertEquals(1, strip.getAdapter().getItemCount());

        // The first pass answers No, so the receipt stays and the question can be asked again. The
        // second pass answers Yes and removes it. Each pass clicks the row again to open a new
        // dialog.
        for (int answer : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            row(strip, 0).performClick();
            idle();
            AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Are you sure you want to remove this receipt?", text(question.getWindow().getDecorView(), android.R.id.message));
            question.getButton(answer).performClick();
            idle();
        }
        assertEquals(0, strip.getAdapter().getItemCount());
    }

    @Test
    public void saveStoresTheDayAndMainShowsItsMark() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View mark = main.get().findViewById(R.id.imgWednesday);
        // Before any save, Wednesday's mark is hidden.
        assertEquals(View.GONE, mark.getVisibility());

        // Pass 0 creates the day with one entry and one receipt. Pass 1 reopens the stored day and
        // saves it again. The counts after the loop show that the second save leaves one week, one
        // day, one entry, one part and one image rather than copies.
        for (int pass = 0; pass < 2; pass++) {
            main.get().findViewById(R.id.btnWednesday).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The day screen is built from the intent that Main's Wednesday button started, not
            // from openDay.
            ActivityController<TimeSheetActivity> day = Robolectric.buildActivity(TimeSheetActivity.class, next).setup();
            if (pass == 0) {
                addEntry(day);
                day.get().findViewById(R.id.btnCamera).performClick();
                CameraApp.takePicture(day.get());
            } else {
                // A stored day opens with its entries and receipts, and is replaced on save.
                assertEquals(1, ((RecyclerView) day.get().findViewById(R.id.lv_Entries)).getAdapter().getItemCount());
                assertEquals(1, ((RecyclerView) day.get().findViewById(R.id.lv_Images)).getAdapter().getItemCount());
            }
            day.get().findViewById(R.id.btnSave).performClick();
            assertTrue(day.get().isFinishing());
            // Saving clears the start date in the shared timesheet state.
            assertNull(Shared.Data.TimeSheet.startDate);
            // The mark is checked after Main resumes, and it must be visible after both passes.
            main.pause().resume();
            assertEquals(View.VISIBLE, mark.getVisibility());
        }

        String user = Shared.Data.selectedUser.id;
        // The week saved for the selected user is marked toBeSynced = 1.
        assertEquals(1, count("SELECT COUNT(*) FROM timesheet_Week WHERE tabletUser_Id = ? AND toBeSynced = 1", user));
        assertEquals(1, count("SELECT COUNT(*) FROM timesheet_Day d JOIN timesheet_Week w ON w.id = d.week_Id WHERE w.tabletUser_Id = ? AND d.day = 2", user));
        // The entry is stored with the site time as the number 1.5 and mileage 40, as converted on
        // the add screen.
        assertEquals(1, count("SELECT COUNT(*) FROM timesheet_Entry e JOIN timesheet_Day d ON d.id = e.day_Id WHERE e.siteNum = ? AND e.timeOnSite = 1.5 AND e.mileage = 40", "S-12"));
        assertEquals(1, count("SELECT COUNT(*) FROM timesheet_Part WHERE partDescription = ?", "Rope"));
        // The stored receipt has a non-empty image value.
        assertEquals(1, count("SELECT COUNT(*) FROM timesheet_Day_Images i JOIN timesheet_Day d ON d.id = i.day_Id WHERE i.image <> ?", ""));
    }
}
