/*
 * Robolectric tests walk the three-step ROTE inspection screen for the first equipment of the
 * first type-1 job: step navigation and the back prompt, validation, defect and date fields,
 * pictures, saved progress and the final save. open() syncs, sets Shared.Data.selectedJob and
 * selectedEquip, and builds InspectionActivity, which reads those statics; screens built later in
 * a test reuse them along with Shared.Data.Inspection. Helpers click and return the latest toast,
 * press buttons on either kind of AlertDialog, set date pickers, and read one row straight from
 * SQLite to check what was stored. Unsaved progress lives in the "ROTE" shared preferences under
 * the equipment id.
 */
package com.welsazo.welsazo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welsazo.stubs.CameraApp;
import com.welsazo.welsazo.models.Colour;
import com.welsazo.welsazo.rote.InspectionActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ROTE thorough examination: the type-1 job's first equipment (CR1001, interval 12, job colour Red). */
@RunWith(RobolectricTestRunner.class)
public class RoteTest {

    /**
     * Both are worked out once when the class loads, day first as the screen shows dates;
     * IN_A_YEAR is the next-inspection date that the equipment's 12-month interval gives.
     */
    private static final String TODAY = DateTime.now().toString("dd/MM/yyyy");
    private static final String IN_A_YEAR = DateTime.now().plusMonths(12).toString("dd/MM/yyyy");

    /** As SelectJob and SelectEquipment pick them, then Inspect on ConfirmEquipment. */
    private static InspectionActivity open() {
        Fixture.synced();
        // The first open type-1 job and its first equipment are what the list screens would pick;
        // the activity reads these statics during setup, so they must be set before it is built.
        Shared.Data.selectedJob = MySQLHelper.DB_Location_Inspection.getJobs(1, false).get(0);
        Shared.Data.selectedEquip = MySQLHelper.DB_Location_Inspection.getEquipment(Shared.Data.selectedJob.id, "", "", false, 1).get(0);
        return Robolectric.buildActivity(InspectionActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and returns the toast it showed, if any. */
    private static String click(View v) {
        // Resetting first makes a click that shows no toast return null rather than an earlier
        // toast's text.
        ShadowToast.reset();
        v.performClick();
        // Handlers may post work, so the looper is drained before the toast is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String click(InspectionActivity a, int id) {
        return click(a.findViewById(id));
    }

    private static String press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The screen uses both platform and AppCompat dialogs, whose getButton methods live on
        // different classes, so the latest dialog is cast by its type.
        return click(d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which));
    }

    private static void pick(int year, int month, int day) {
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month, day);
        // updateDate alone only moves the picker; pressing OK is what fires the date-set callback
        // that writes the field.
        press(BUTTON_POSITIVE);
    }

    private static String text(InspectionActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int page(InspectionActivity a) {
        // Pages count from 0, so step 1 is page 0 and step 3 is page 2.
        return ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private static String[] row(String sql, String... args) {
        // The ? placeholders are bound from args, and only the first row is read.
        Cursor c = Shared.db.getReadableDatabase().rawQuery(sql, args);
        String[] r = new String[c.getColumnCount()];
        // With no matching row every entry stays null, so Arrays.toString shows nulls and the
        // comparison fails plainly.
        if (c.moveToFirst()) for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
        c.close();
        return r;
    }

    @Test
    public void stepsChangeOnlyThroughTheButtonsAndBackAsksFirst() {
        InspectionActivity a = open();
        assertEquals("Thorough Examination - CR1001 - Overhead travelling crane", a.getTitle().toString());
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("STEP 3", tabs.getTabAt(2).getText().toString());

        // The tab views are children of the TabLayout's first child; a DOWN then an UP 50 ms later
        // is a tap on the third tab, which must leave the pager on page 0.
        View tab3 = ((ViewGroup) tabs.getChildAt(0)).getChildAt(2);
        tab3.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab3.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertEquals(0, page(a));

        // Two Nexts with the default answers pass validation and reach step 3; Previous goes back
        // one page.
        click(a, R.id.btnNext);
        click(a, R.id.btnNext);
        assertEquals(2, page(a));
        click(a, R.id.btnPrevious);
        assertEquals(1, page(a));

        // Back asks first: the negative button keeps the screen open, and only the positive one
        // finishes it.
        a.onBackPressed();
        assertEquals("Are you sure you want to go back?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        press(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());

        // A fresh screen starts on step 1, where Previous has no page to go back to and finishes
        // the activity.
        InspectionActivity again = Robolectric.buildActivity(InspectionActivity.class).setup().get();
        click(again, R.id.btnPrevious);
        assertTrue(again.isFinishing());
    }

    @Test
    public void savedProgressIsRestoredOnReturn() {
        InspectionActivity a = open();
        ((Spinner) a.findViewById(R.id.cmbPurposes)).setSelection(4);
        click(a, R.id.rbExamYes);
        click(a, R.id.rbInstalledYes);
        assertEquals("Saved progress", click(a, R.id.btnSaveProgress));
        // Progress is stored under the equipment id in the "ROTE" preferences.
        assertTrue(a.getSharedPreferences("ROTE", 0).contains(Shared.Data.selectedEquip.equipment_Id));
        a.finish();

        // Clearing the shared inspection means the next screen can only get these answers from the
        // saved preferences.
        Shared.Data.Inspection.Clear();
        InspectionActivity back = Robolectric.buildActivity(InspectionActivity.class).setup().get();
        assertEquals(4, ((Spinner) back.findViewById(R.id.cmbPurposes)).getSelectedItemPosition()); // slip: was never restored
        assertTrue(((RadioButton) back.findViewById(R.id.rbExamYes)).isChecked());
        assertTrue(((RadioButton) back.findViewById(R.id.rbInstalledYes)).isChecked());
        // The install panel shows because the restored "examined before" answer is Yes, as in the
        // step 1 test.
        assertEquals(View.VISIBLE, back.findViewById(R.id.panelInstall).getVisibility());
    }

    @Test
    public void afterARecreationTheButtonsActOnTheStepsShown() {
        open();
        // A second screen is built after open(); Next moves it to step 2 before the recreation.
        ActivityController<InspectionActivity> c = Robolectric.buildActivity(InspectionActivity.class).setup();
        click(c.get(), R.id.btnNext);
        // Recreation builds a new activity instance, which must come back on page 1 with buttons
        // that read the fields now on screen, so the text typed after it reaches
        // Shared.Data.Inspection.
        c.recreate();
        InspectionActivity a = c.get();
        assertEquals(1, page(a));
        ((EditText) a.findViewById(R.id.txtDangerToPersons)).setText("Worn hook latch");
        click(a, R.id.btnNext);
        assertEquals(2, page(a));
        assertEquals("Worn hook latch", Shared.Data.Inspection.danger_To_Persons);
        // The purpose preselected on step 1 is carried into the shared inspection together with
        // the step 2 text.
        assertEquals(2, (int) Shared.Data.Inspection.purpose_Id);
    }

    @Test
    public void step1PreselectsColourAndPurposeAndAChangedColourUpdatesTheJob() {
        InspectionActivity a = open();
        Spinner colours = a.findViewById(R.id.cmbColours);
        assertEquals("Red", ((Colour) colours.getSelectedItem()).colour_Name);
        // For a 12-month interval purpose position 2 is preselected; the end of this test shows
        // interval 6 with colour 0 giving position 1 and "None".
        assertEquals(2, ((Spinner) a.findViewById(R.id.cmbPurposes)).getSelectedItemPosition());
        // The install panel stays hidden until "examined before" is answered Yes.
        assertEquals(View.GONE, a.findViewById(R.id.panelInstall).getVisibility());
        click(a, R.id.rbExamYes);
        assertEquals(View.VISIBLE, a.findViewById(R.id.panelInstall).getVisibility());
        click(a, R.id.rbExamNo);

        String job = "SELECT colour_Id, toBeSynced FROM location_Inspections WHERE id = ?";
        click(a, R.id.btnNext);
        // Leaving the job colour unchanged writes the same colour_Id and leaves toBeSynced at 0.
        assertEquals("[2, 0]", Arrays.toString(row(job, Shared.Data.selectedJob.id)));
        click(a, R.id.btnPrevious);
        colours.setSelection(1);
        assertEquals("Blue", ((Colour) colours.getSelectedItem()).colour_Name);
        click(a, R.id.btnNext);
        // Picking another colour and pressing Next stores the new colour on the job and flags it
        // for sync, while the shared inspection takes the same colour.
        assertEquals("[4, 1]", Arrays.toString(row(job, Shared.Data.selectedJob.id)));
        assertEquals(4, (int) Shared.Data.Inspection.colour_Id);
        assertEquals(2, (int) Shared.Data.Inspection.purpose_Id);
        // "Examined before: No" was the last answer given, so first_Examination is false.
        assertFalse(Shared.Data.Inspection.first_Examination);

        // Changing the statics and building another screen shows that preselection follows the
        // job's colour and the equipment's interval.
        Shared.Data.selectedJob.colour_Id = 0;
        Shared.Data.selectedEquip.inspection_Interval = 6;
        InspectionActivity other = Robolectric.buildActivity(InspectionActivity.class).setup().get();
        assertEquals("None", ((Colour) ((Spinner) other.findViewById(R.id.cmbColours)).getSelectedItem()).colour_Name);
        assertEquals(1, ((Spinner) other.findViewById(R.id.cmbPurposes)).getSelectedItemPosition());
    }

    @Test
    public void step1AndStep2Validation() {
        InspectionActivity a = open();
        Spinner colours = a.findViewById(R.id.cmbColours), purposes = a.findViewById(R.id.cmbPurposes);
        // Position 0 of either spinner is rejected with its own prompt, colour first.
        colours.setSelection(0);
        assertEquals("Please select a colour.", click(a, R.id.btnNext));
        colours.setSelection(2);
        purposes.setSelection(0);
        assertEquals("Please select a purpose.", click(a, R.id.btnNext));
        purposes.setSelection(2);
        // Once "examined before" is Yes, the install question must be answered too; answering it
        // lets Next through with no toast.
        click(a, R.id.rbExamYes);
        assertEquals("Please select a response before continuing", click(a, R.id.btnNext));
        click(a, R.id.rbInstalledNo);
        assertNull(click(a, R.id.btnNext));
        assertEquals(1, page(a));

        ((EditText) a.findViewById(R.id.txtDangerToPersons)).setText("Worn hook latch");
        // A defect that may become dangerous needs a repair date before step 2 can be left.
        click(a, R.id.rbDangerYes);
        assertEquals("Please enter a repair date for the above defect.", click(a, R.id.btnNext));
        assertEquals(1, page(a));
    }

    @Test
    public void step2RecordsTheDefectAndItsRepairDate() {
        InspectionActivity a = open();
        click(a, R.id.btnNext);
        EditText danger = a.findViewById(R.id.txtDangerToPersons);
        // Step 2 starts with "NONE", and both Yes options stay disabled until the text differs
        // from it.
        assertEquals("NONE", danger.getText().toString());
        assertFalse(a.findViewById(R.id.rbImmediateYes).isEnabled());
        assertFalse(a.findViewById(R.id.rbDangerYes).isEnabled());

        danger.setText("Worn hook latch");
        assertTrue(a.findViewById(R.id.rbImmediateYes).isEnabled());
        assertTrue(a.findViewById(R.id.rbDangerYes).isEnabled());
        // The repair text stays disabled until "may become dangerous" is Yes.
        assertFalse(a.findViewById(R.id.txtRepair).isEnabled());
        click(a, R.id.rbDangerYes);
        ((EditText) a.findViewById(R.id.txtRepair)).setText("Replace latch");
        click(a, R.id.btnRepairDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The repair-date picker opens on today.
        assertEquals(DateTime.now().getDayOfMonth(), picker.getDatePicker().getDayOfMonth());
        pick(2030, 0, 15);
        assertEquals("15/01/2030", text(a, R.id.txtRepairDate));

        // Next copies the step 2 fields into Shared.Data.Inspection; the repair date is kept in
        // the day-first form shown on screen.
        click(a, R.id.btnNext);
        assertEquals(2, page(a));
        assertEquals("Worn hook latch", Shared.Data.Inspection.danger_To_Persons);
        assertFalse(Shared.Data.Inspection.immediate_To_Persons);
        assertTrue(Shared.Data.Inspection.become_Danger_To_Persons);
        assertEquals("Replace latch", Shared.Data.Inspection.repair);
        assertEquals("15/01/2030", Shared.Data.Inspection.repair_Date);

        click(a, R.id.btnPrevious);
        // An immediate danger turns off the later-danger option: No is checked, Yes is disabled,
        // and the repair text and date are cleared.
        click(a, R.id.rbImmediateYes);
        assertTrue(((RadioButton) a.findViewById(R.id.rbDangerNo)).isChecked());
        assertFalse(a.findViewById(R.id.rbDangerYes).isEnabled());
        assertEquals("", text(a, R.id.txtRepair) + text(a, R.id.txtRepairDate));
    }

    @Test
    public void step3DatesFollowSafeForUseAndThePicker() {
        InspectionActivity a = open();
        click(a, R.id.btnNext);
        ((EditText) a.findViewById(R.id.txtDangerToPersons)).setText("Cracked hook");
        // With an immediate danger, step 3 opens as not safe for use, with both the inspection
        // date and the next inspection date set to today.
        click(a, R.id.rbImmediateYes);
        click(a, R.id.btnNext);
        assertTrue(((RadioButton) a.findViewById(R.id.rbSafeNo)).isChecked());
        assertEquals(TODAY, text(a, R.id.txtInspectionDate));
        assertEquals(TODAY, text(a, R.id.txtNextInspectionDate));

        // The two safe-for-use buttons exclude each other; Yes moves the next inspection date to
        // today plus the 12-month interval, and No sets it back to today.
        click(a, R.id.rbSafeYes);
        assertFalse(((RadioButton) a.findViewById(R.id.rbSafeNo)).isChecked());
        assertEquals(IN_A_YEAR, text(a, R.id.txtNextInspectionDate));
        click(a, R.id.rbSafeNo);
        assertFalse(((RadioButton) a.findViewById(R.id.rbSafeYes)).isChecked());
        assertEquals(TODAY, text(a, R.id.txtNextInspectionDate));

        // Both dates can still be overridden with their pickers; month 11 is December.
        click(a, R.id.btnInspectionDateSet);
        pick(2030, 0, 15);
        assertEquals("15/01/2030", text(a, R.id.txtInspectionDate));
        click(a, R.id.btnNextInspectionDateSet);
        pick(2031, 11, 31);
        assertEquals("31/12/2031", text(a, R.id.txtNextInspectionDate));
    }

    @Test
    public void step3TakesUpToThreeNamedPicturesAndRemovesOne() throws Exception {
        InspectionActivity a = open();
        click(a, R.id.btnNext);
        click(a, R.id.btnNext);
        click(a, R.id.btnPictures);
        // OK with an empty name shows a toast and starts no camera request.
        assertEquals("Please enter a filename", press(BUTTON_POSITIVE));
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // "Hook" is shown as "Hook.jpg", while "Plate.JPG" already carries an extension and is
        // kept as typed, both in the image tag and in the file name.
        String[] names = {"Hook", "Plate.JPG", "Wire"};
        for (String name : names) {
            click(a, R.id.btnPictures);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtPictureName)).setText(name);
            press(BUTTON_POSITIVE);
            CameraApp.takePicture(a);
            // Draining the looper lets the picture result reach the screen before the next
            // request.
            idle();
        }
        assertEquals("Hook.jpg", text(a, R.id.txtPic1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtPic3).getVisibility());
        ImageView img2 = a.findViewById(R.id.img2);
        assertEquals("Plate.JPG", img2.getTag(R.string.imageTagData));
        assertTrue(new File(Shared.ImagesURLCurrent, "Plate.JPG").exists());
        // After three pictures a fourth request is refused.
        assertEquals("You have reached the maximum number of images.", click(a, R.id.btnPictures));

        click(img2);
        assertEquals("Would you like to remove this picture?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Confirming the removal clears the image's tag and bitmap and deletes its file from the
        // current images folder.
        press(BUTTON_POSITIVE);
        assertNull(img2.getTag(R.string.imageTagData));
        assertNull(((BitmapDrawable) img2.getDrawable()).getBitmap());
        assertFalse(new File(Shared.ImagesURLCurrent, "Plate.JPG").exists());
    }

    @Test
    public void confirmedPassSavesTheInspectionWithItsPictures() throws Exception {
        InspectionActivity a = open();
        String equip = Shared.Data.selectedEquip.equipment_Id, job = Shared.Data.selectedJob.id;
        // The saved progress is expected to be removed once the inspection is saved.
        click(a, R.id.btnSaveProgress);
        assertTrue(a.getSharedPreferences("ROTE", 0).contains(equip));
        click(a, R.id.btnNext);
        click(a, R.id.btnNext);
        click(a, R.id.btnPictures);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtPictureName)).setText("Hook");
        press(BUTTON_POSITIVE);
        CameraApp.takePicture(a);
        idle();
        ((EditText) a.findViewById(R.id.txtParticulars)).setText("Load tested");

        click(a, R.id.btnNext);
        // With no danger the item counts as a pass, and Next on step 3 asks for confirmation; the
        // negative button keeps the screen open.
        assertEquals("Are you sure this item is a PASS?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        press(BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        click(a, R.id.btnNext);
        assertEquals("Successfully saved inspection.", press(BUTTON_POSITIVE));

        // substr(..., 1, 13) keeps the first 13 characters of "yyyy/MM/dd HH" (4+1+2+1+2+1+2), so
        // only the date and hour are compared and the minutes cannot break the check.
        String[] saved = row("SELECT id, safe_For_Use, purpose_Of_Examination_Id, colour_Id, next_Inspection_Date, particulars, danger_To_Persons, substr(inspected_At, 1, 13) FROM inspections WHERE equipment_Id = ?", equip);
        // Dates are stored year first with slashes, and the next inspection date is 12 months
        // after today for this equipment's interval.
        assertEquals("[1, 1, 2, 2, " + DateTime.now().plusMonths(12).toString("yyyy/MM/dd") + ", Load tested, NONE, " + DateTime.now().toString("yyyy/MM/dd HH") + "]", Arrays.toString(saved));
        assertEquals("1", row("SELECT COUNT(*) FROM inspection_Images WHERE inspection_Id = ?", saved[0])[0]);
        // The job's equipment row is marked completed and flagged for sync.
        assertEquals("[1, 1]", Arrays.toString(row("SELECT completed, toBeSynced FROM location_Inspection_Equip WHERE location_Inspection_Id = ? AND equipment_Id = ?", job, equip)));
        assertTrue(new File(Shared.ImagesURLLocal + "/" + saved[0], "Hook.jpg").exists()); // slip: folder was never made
        assertFalse(a.getSharedPreferences("ROTE", 0).contains(equip));

        // After the save the screen returns to equipment selection with FLAG_ACTIVITY_CLEAR_TOP
        // and finishes itself.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectEquipmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }
}
