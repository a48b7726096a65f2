/*
 * Each test starts with select, builds the activity with Robolectric, drives its views by clicks,
 * and idles the main looper so that posted work and dialogs settle. It then asserts on Toasts,
 * saved database rows and the next started Intent. Shared.Data and Shared.db are static, so what
 * one activity saves reaches the later activities a test builds, which the draft and recreation
 * tests rely on. Rows are read by adapter position, so every row a test touches must be laid out
 * on the screen the qualifier sets.
 */
package com.welsazo.welsazo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.adapters.list.RAMSAdapter;
import com.welsazo.welsazo.breakdown.BreakdownActivity;
import com.welsazo.welsazo.engineerReport.EngineerReportActivity;
import com.welsazo.welsazo.models.Breakdown_Inspection;
import com.welsazo.welsazo.models.RAMS;
import com.welsazo.welsazo.models.RAMS_Answered_Question;
import com.welsazo.welsazo.models.RAMS_Question;
import com.welsazo.welsazo.rams.RiskAssessmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Breakdown inspection (type-3 job) and the RAMS risk assessment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class BreakdownRamsTest {

    private static void idle() {
        // Runs the tasks posted to the main looper, so the adapter updates, dialogs and activity
        // starts that a click queued have happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in after a sync and picks the user's job of this type and its first equipment, as SelectJob and SelectEquipment do. */
    private static void select(int jobType) {
        Fixture.synced();
        // Only the first entry of each query is used, so the fixture must hold at least one job of
        // the type and one equipment on it, or get(0) throws.
        Shared.Data.selectedJob = Shared.db.DB_Location_Inspection.getJobs(jobType, false).get(0);
        Shared.Data.selectedEquip = Shared.db.DB_Location_Inspection.getEquipment(Shared.Data.selectedJob.id, "", "", false, jobType).get(0);
    }

    private static BreakdownActivity breakdown() {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // pages and lists exist before the first idle.
        BreakdownActivity a = Robolectric.buildActivity(BreakdownActivity.class).setup().get();
        idle();
        return a;
    }

    /** The page's view: 0 FAULTS, 1 SAVE. */
    private static View page(BreakdownActivity a, int index) {
        // The index is into the fragment manager's list, which is taken to follow page order;
        // tests read both pages without swiping, so both must already be attached.
        return a.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /**
     * Selection 2 is the fault later shown as "Mechanical" and saved with id 2; only the hours
     * vary, so callers can test how hours are checked.
     */
    private static void addFault(View faults, String hours) {
        ((Spinner) faults.findViewById(R.id.cmbFaults)).setSelection(2);
        ((EditText) faults.findViewById(R.id.txtActionTaken)).setText("Replaced brake");
        ((EditText) faults.findViewById(R.id.txtHours)).setText(hours);
        ((EditText) faults.findViewById(R.id.txtRemarks)).setText("Tested OK");
        // Add reads all four fields at the click and clears the form on success, as the first test
        // checks.
        faults.findViewById(R.id.btnAdd).performClick();
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // Throws if the row is not laid out, because findViewHolderForAdapterPosition then gives
        // null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Answers the androidx "Remove" dialog the last row tap opened. */
    private static String answerRemove(int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the click because the button click dismisses the dialog.
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(button).performClick();
        idle();
        return message;
    }

    @Test
    public void faultsAreCheckedAddedAndRemovedAfterConfirmation() {
        // Each tap of Add fills one more field and expects the Toast for the next empty one, in
        // the order fault, action, hours, remarks, with nothing added in between.
        select(3);
        View faults = page(breakdown(), 0);
        Button add = faults.findViewById(R.id.btnAdd);
        RecyclerView list = faults.findViewById(R.id.lv_Faults);

        add.performClick();
        assertEquals("Please select a fault", ShadowToast.getTextOfLatestToast());
        ((Spinner) faults.findViewById(R.id.cmbFaults)).setSelection(2);
        add.performClick();
        assertEquals("Please enter action taken", ShadowToast.getTextOfLatestToast());
        ((EditText) faults.findViewById(R.id.txtActionTaken)).setText("Replaced brake");
        add.performClick();
        assertEquals("Please enter hours of downtime", ShadowToast.getTextOfLatestToast());
        ((EditText) faults.findViewById(R.id.txtHours)).setText("1.5");
        add.performClick();
        assertEquals("Please enter some remarks", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
        // A lone "." is not empty but still fails with the same message as empty hours, so the
        // check is on the text being a number.
        addFault(faults, ".");
        assertEquals("Please enter hours of downtime", ShadowToast.getTextOfLatestToast());

        // A valid add gives one row with the fault's name and the hours as typed, and resets
        // remarks and the fault spinner.
        addFault(faults, "1.5");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Mechanical", ((TextView) row(list, 0).findViewById(R.id.txtFault)).getText().toString());
        assertEquals("1.5", ((TextView) row(list, 0).findViewById(R.id.txtHours)).getText().toString());
        assertEquals("", ((EditText) faults.findViewById(R.id.txtRemarks)).getText().toString());
        assertEquals(0, ((Spinner) faults.findViewById(R.id.cmbFaults)).getSelectedItemPosition());

        // Tapping the row's layout asks first; the negative answer keeps the fault and the
        // positive one removes it.
        row(list, 0).findViewById(R.id.layout).performClick();
        assertEquals("Are you sure you want to remove the following fault:\nMechanical", answerRemove(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.layout).performClick();
        answerRemove(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void saveStoresTheBreakdownWithItsFaultsAndPartsAndCompletesTheEquipment() {
        select(3);
        String job = Shared.Data.selectedJob.id, equip = Shared.Data.selectedEquip.equipment_Id;
        BreakdownActivity a = breakdown();
        addFault(page(a, 0), "2.5");
        // Next moves to the last page, where Save Progress is hidden.
        a.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.btnSaveProgress).getVisibility());

        View save = page(a, 1);
        Spinner parts = save.findViewById(R.id.cmbParts);
        RecyclerView list = save.findViewById(R.id.lv_Parts);
        // Add with no part chosen adds nothing; choosing 1 and then 3 gives two rows, and removing
        // row 0, the part at selection 1, leaves only part 3.
        save.findViewById(R.id.btnAdd).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        parts.setSelection(1);
        save.findViewById(R.id.btnAdd).performClick();
        parts.setSelection(3);
        save.findViewById(R.id.btnAdd).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.btnRemove).performClick();
        assertEquals("Are you sure you want to remove the following part:\nHook safety latch", answerRemove(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, list.getAdapter().getItemCount());

        // The saved record carries the job, equipment and user from Shared.Data, the fault with
        // its 2.5 hours and the one remaining part.
        save.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("Successfully saved inspection.", ShadowToast.getTextOfLatestToast());
        ArrayList<Breakdown_Inspection> saved = Shared.db.DB_Breakdown_Inspections.getForSync();
        assertEquals(1, saved.size());
        Breakdown_Inspection b = saved.get(0);
        assertEquals(equip, b.equipment_Id);
        assertEquals(job, b.location_Inspection_Id);
        assertEquals(Shared.Data.selectedUser.id, b.tabletUser_Id);
        assertEquals(2, b.colour_Id);
        assertEquals(2, b.faults.get(0).breakdown_Fault_Id.intValue());
        assertEquals(2.5f, b.faults.get(0).hours, 0);
        assertEquals(3, b.parts.get(0).part_Id.intValue());
        assertEquals(1, b.parts.size());
        // The same equipment query with its flag set to true now lists this equipment, which is
        // how completion shows.
        assertEquals(equip, Shared.db.DB_Location_Inspection.getEquipment(job, "", "", true, 3).get(0).equipment_Id);

        // Saving returns to equipment selection with FLAG_ACTIVITY_CLEAR_TOP and finishes the
        // breakdown screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectEquipmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveProgressKeepsADraftUntilTheBreakdownIsSaved() {
        select(3);
        BreakdownActivity a = breakdown();
        addFault(page(a, 0), "1");
        a.findViewById(R.id.btnNext).performClick();
        ((Spinner) page(a, 1).findViewById(R.id.cmbParts)).setSelection(2);
        // Selection 2 of the parts spinner is the part later shown as "Pendant control switch".
        page(a, 1).findViewById(R.id.btnAdd).performClick();
        // Previous returns to page 0, where Save Progress is shown, before the draft is saved.
        a.findViewById(R.id.btnPrevious).performClick();
        a.findViewById(R.id.btnSaveProgress).performClick();
        assertEquals("Saved progress", ShadowToast.getTextOfLatestToast());

        // A second activity on the same selection reloads the draft into both pages.
        BreakdownActivity again = breakdown();
        RecyclerView faults = page(again, 0).findViewById(R.id.lv_Faults);
        RecyclerView parts = page(again, 1).findViewById(R.id.lv_Parts);
        assertEquals(1, faults.getAdapter().getItemCount());
        assertEquals("Replaced brake", ((TextView) row(faults, 0).findViewById(R.id.txtActionTaken)).getText().toString());
        assertEquals("Pendant control switch", ((TextView) row(parts, 0).findViewById(R.id.txtDescription)).getText().toString());

        // Saved: the draft goes with it.
        page(again, 1).findViewById(R.id.btnSave).performClick();
        idle();
        // This is checked by a fresh activity's empty fault list.
        assertEquals(0, ((RecyclerView) page(breakdown(), 0).findViewById(R.id.lv_Faults)).getAdapter().getItemCount());
    }

    @Test
    public void afterARecreationSaveProgressKeepsTheFaultsShown() {
        select(3);
        ActivityController<BreakdownActivity> c = Robolectric.buildActivity(BreakdownActivity.class).setup();
        // Recreating before the fault is added checks that the rebuilt pages still write to the
        // data that Save Progress stores, so the fault shows again in a new activity.
        c.recreate();
        idle();
        addFault(page(c.get(), 0), "1");
        c.get().findViewById(R.id.btnSaveProgress).performClick();
        assertEquals(1, ((RecyclerView) page(breakdown(), 0).findViewById(R.id.lv_Faults)).getAdapter().getItemCount());
    }

    private static RiskAssessmentActivity rams() {
        RiskAssessmentActivity a = Robolectric.buildActivity(RiskAssessmentActivity.class).setup().get();
        idle();
        return a;
    }

    @Test
    public void ramsListsTheQuestionsInOrderWithARowForEachKind() {
        select(4);
        // The type 4 job has five questions, each drawn by its row kind: a Yes/No row with a radio
        // group, a risk row whose details open only when ticked, a row without the radio group,
        // and a method row with a text field.
        RecyclerView rows = rams().findViewById(R.id.lv_Questions);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("Have you signed in with site security?", ((TextView) row(rows, 0).findViewById(R.id.txtQuestion)).getText().toString());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.rbGroup).getVisibility());
        assertEquals("Working at height", ((TextView) row(rows, 1).findViewById(R.id.txtQuestion)).getText().toString());
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.layoutRisk).getVisibility());
        row(rows, 1).findViewById(R.id.chkSelected).performClick();
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.layoutRisk).getVisibility());
        assertEquals("Permit to work issued", ((TextView) row(rows, 3).findViewById(R.id.txtQuestion)).getText().toString());
        assertEquals(View.GONE, row(rows, 3).findViewById(R.id.rbGroup).getVisibility());
        assertTrue(row(rows, 4).findViewById(R.id.txtMethod) instanceof EditText);
    }

    @Test
    public void aRecycledRamsRowShowsAndWritesOnlyItsNewQuestion() {
        select(4);
        RecyclerView rows = rams().findViewById(R.id.lv_Questions);
        RAMSAdapter adapter = (RAMSAdapter) rows.getAdapter();
        // adapter.list holds the question objects the rows write into, so answers are read
        // straight from it.
        List<RAMS_Question> q = adapter.list;
        row(rows, 0).findViewById(R.id.rbYes).performClick();
        row(rows, 1).findViewById(R.id.chkSelected).performClick();
        EditText action = row(rows, 1).findViewById(R.id.txtAction);
        action.setText("Harness and lanyard");

        // The holders of rows 0 and 1 are reused for rows 3 and 2, as scrolling does.
        RecyclerView.ViewHolder yesNo = rows.findViewHolderForAdapterPosition(0), risk = rows.findViewHolderForAdapterPosition(1);
        // Rebinding a used holder to another position must show that question's state without
        // carrying the old answer over: question 3 stays unanswered and question 0 keeps its Yes,
        // stored as 1.
        adapter.bindViewHolder(yesNo, 3);
        adapter.bindViewHolder(risk, 2);
        assertEquals(null, q.get(3).response);
        assertEquals(1, q.get(0).response.intValue());
        assertTrue(q.get(1).selected);
        // The tick now goes to question 2, and rebinding clears the action field, which was typed
        // into while it was row 1.
        risk.itemView.findViewById(R.id.chkSelected).performClick();
        adapter.bindViewHolder(risk, 2);
        assertEquals("", action.getText().toString());
        // Text typed into the reused field reaches only question 2, and question 1 keeps its own.
        action.setText("Stay clear");
        assertEquals("Harness and lanyard", q.get(1).residual_Risk);
        assertEquals("Stay clear", q.get(2).residual_Risk);
    }

    @Test
    public void ramsSaveChecksTheAnswersThenSavesAndATypeFourJobGoesOnToTheEngineerReport() {
        select(4);
        RiskAssessmentActivity a = rams();
        RecyclerView rows = a.findViewById(R.id.lv_Questions);
        Button save = a.findViewById(R.id.btnSave);
        // Save is refused while a response is missing, then while a ticked risk has no action; the
        // method row's text is also filled before the save that passes.
        save.performClick();
        assertEquals("Please select all the responses before continuing.", ShadowToast.getTextOfLatestToast());
        row(rows, 0).findViewById(R.id.rbYes).performClick();
        row(rows, 1).findViewById(R.id.chkSelected).performClick();
        idle();
        save.performClick();
        assertEquals("Please enter an action.", ShadowToast.getTextOfLatestToast());
        ((EditText) row(rows, 1).findViewById(R.id.txtAction)).setText("Harness and lanyard");
        ((EditText) row(rows, 4).findViewById(R.id.txtMethod)).setText("Isolate at the panel");
        save.performClick();
        idle();

        assertEquals("Successfully saved RISKS", ShadowToast.getTextOfLatestToast());
        RAMS r = Shared.db.DB_RAMS.getForSync().get(0);
        assertEquals(Shared.Data.selectedJob.id, r.location_Inspection_Id);
        assertEquals(5, r.rams_Answered_Questions.size());
        // The answers are found by question id: 1 holds the Yes as 1, and 2 and 5 hold the action
        // and the method text, both in residual_Risk.
        for (RAMS_Answered_Question q : r.rams_Answered_Questions) {
            if (q.rams_Question_Id == 1) assertEquals(1, q.response.intValue());
            if (q.rams_Question_Id == 2) assertEquals("Harness and lanyard", q.residual_Risk);
            if (q.rams_Question_Id == 5) assertEquals("Isolate at the panel", q.residual_Risk);
        }
        // Looking the record up by job gives the same one, with the user and all five answers, and
        // the job points to it both in the database and in Shared.Data.
        RAMS byJob = Shared.db.DB_RAMS.getByJobId(Shared.Data.selectedJob.id);
        assertEquals(r.id, byJob.id);
        assertEquals(Shared.Data.selectedUser.id, byJob.tabletUser_Id);
        assertEquals(5, byJob.rams_Answered_Questions.size());
        assertEquals(r.id, Shared.db.DB_Location_Inspection.getById(Shared.Data.selectedJob.id).rams_Id);
        assertEquals(r.id, Shared.Data.selectedJob.rams_Id);
        // For a type 4 job the next screen is the engineer report, started through the application
        // rather than this activity and with standalone false, and the RAMS screen stays open.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EngineerReportActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("standalone", true));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aNoAnswerNeedsTheAlertConfirmedAndOtherJobTypesGoBack() {
        select(3);
        RiskAssessmentActivity a = rams();
        RecyclerView rows = a.findViewById(R.id.lv_Questions);
        // On a type 3 job a No answer makes Save show a dialog that cannot be cancelled, and
        // nothing is stored until its Continue button is pressed.
        row(rows, 0).findViewById(R.id.rbNo).performClick();
        a.findViewById(R.id.btnSave).performClick();
        idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(alert).isCancelable());
        assertTrue(Shared.db.DB_RAMS.getForSync().isEmpty());

        alert.findViewById(R.id.btnContinue).performClick();
        idle();
        assertEquals("Successfully saved RISKS", ShadowToast.getTextOfLatestToast());
        // The No is stored as 0 and the job then counts as having RAMS for this user; this job
        // type closes the screen instead of moving on.
        assertEquals(0, Shared.db.DB_RAMS.getForSync().get(0).rams_Answered_Questions.get(0).response.intValue());
        assertTrue(Shared.db.DB_RAMS.jobHasRAMS(Shared.Data.selectedJob.id, Shared.Data.selectedUser.id));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aHighSeverityStopsTheJobAndSavesItAsAborted() {
        select(4);
        RiskAssessmentActivity a = rams();
        RecyclerView rows = a.findViewById(R.id.lv_Questions);
        row(rows, 0).findViewById(R.id.rbYes).performClick();
        row(rows, 1).findViewById(R.id.chkSelected).performClick();
        idle();
        ((Spinner) row(rows, 1).findViewById(R.id.spinnerAfter)).setSelection(2);
        // Selection 2 of the after-severity spinner on the ticked risk is the level at which Save
        // stops.
        idle();
        a.findViewById(R.id.btnSave).performClick();
        idle();
        // This alert is the framework AlertDialog, not the androidx one the Remove dialogs use, so
        // it is read through ShadowAlertDialog.
        android.app.AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("STOP. The severity of this job is too high. Please report to the office for further instruction.",
                shadowOf(stop).getMessage().toString());
        // Accepting it still saves the RAMS and marks the job completed, so it leaves the type 4
        // job list, then returns to the main screen with FLAG_ACTIVITY_CLEAR_TOP.
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Successfully saved RISKS", ShadowToast.getTextOfLatestToast());
        assertTrue(Shared.db.DB_Location_Inspection.getById(Shared.Data.selectedJob.id).completed);
        assertTrue(Shared.db.DB_Location_Inspection.getJobs(4, false).isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
