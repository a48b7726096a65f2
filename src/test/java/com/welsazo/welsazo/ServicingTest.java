/*
 * Drives the servicing screens under Robolectric against synced fixture data. Each test selects
 * one piece of equipment of the first type-2 job by its serial and builds
 * ServiceInspectionActivity. It then reaches the ViewPager's question fragments by their pager
 * tags to click radio buttons, type comments and press the activity's buttons. State passes
 * through the static Shared.Data and Shared.db, so open must set the selected equipment before any
 * activity is built. Every click that posts work is followed by idle, so assertions see the
 * finished result.
 */
package com.welsazo.welsazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welsazo.stubs.CameraApp;
import com.welsazo.welsazo.adapters.list.JobEquipAdapter;
import com.welsazo.welsazo.models.Equipment;
import com.welsazo.welsazo.models.Equipment_Extra;
import com.welsazo.welsazo.models.Service_Inspection;
import com.welsazo.welsazo.models.Service_Question;
import com.welsazo.welsazo.servicing.FragmentQuestions;
import com.welsazo.welsazo.servicing.ServiceInspectionActivity;
import com.welsazo.welsazo.servicing.ViewInspectionActivity;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Servicing: a type-2 job's equipment inspected tab by tab, saved, and viewed read-only. */
@RunWith(RobolectricTestRunner.class)
public class ServicingTest {

    /**
     * Runs before every test: prepares the data with Fixture.synced, then selects the first job
     * that getJobs(2, false) returns; every test reads and writes equipment of that one job.
     */
    @Before
    public void serviceJob() {
        Fixture.synced();
        // get(0) throws if the fixture holds no type-2 job, so each test fails at setup rather
        // than later.
        Shared.Data.selectedJob = Shared.db.DB_Location_Inspection.getJobs(2, false).get(0);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so fragment transactions, dialog callbacks
        // and adapter rebinds finish before the next lookup or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the equipment as SelectEquipmentActivity does and opens its service, as ConfirmEquipment's Inspect does. */
    private ServiceInspectionActivity open(String serial) {
        // getEquipment filters the selected job by serial for type 2; get(0) throws if that serial
        // is not on the job.
        Shared.Data.selectedEquip = Shared.db.DB_Location_Inspection.getEquipment(Shared.Data.selectedJob.id, serial, "", false, 2).get(0);
        // setup drives create, start and resume, and the following idle lets the pager attach its
        // fragments so tab and row can find them.
        ServiceInspectionActivity a = Robolectric.buildActivity(ServiceInspectionActivity.class).setup().get();
        idle();
        return a;
    }

    /**
     * Returns the titles in tab order, so a trailing SAVE tab shows up as the last entry when the
     * service is editable.
     */
    private static List<String> tabs(android.app.Activity a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    private static FragmentQuestions tab(ServiceInspectionActivity a, int i) {
        // Pager fragments are tagged "android:switcher:<pager id>:<position>", so the tab index
        // alone finds the fragment; the result is null if that page has not been created.
        return (FragmentQuestions) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }

    private static View row(ServiceInspectionActivity a, int tab, int position) {
        RecyclerView list = tab(a, tab).getView().findViewById(R.id.lv_Questions);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be a row the list has bound.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void passRemaining(ServiceInspectionActivity a) {
        a.findViewById(R.id.btnPassRemaining).performClick();
        // Pass Remaining only acts after its confirmation, so the positive button is pressed and
        // the looper drained before the caller checks answers or the selected tab.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Answers the latest androidx dialog with YES and returns its message. */
    private static String yes() {
        // These confirmations are androidx dialogs, which ShadowAlertDialog.getLatestAlertDialog
        // does not track because that only covers android.app.AlertDialog, so the latest dialog of
        // any kind is taken and cast.
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the click, because pressing YES dismisses the dialog.
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /** Opens Additional Check, fills the popup and presses CONFIRM. */
    private static void additionalCheck(ServiceInspectionActivity a, String text, int radio, String comments) {
        a.findViewById(R.id.btnAdditionalCheck).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.txtQuestion)).setText(text);
        // A radio of 0 leaves every response unchecked, which is how the missing-response toast is
        // reached.
        if (radio != 0) ((RadioButton) popup.findViewById(radio)).setChecked(true);
        ((EditText) popup.findViewById(R.id.txtComments)).setText(comments);
        // Validation runs on CONFIRM: invalid input shows a toast and adds nothing, so callers
        // check the toast or the list size afterwards.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void tabsFollowTheEquipmentsCategoryAndExtras() {
        // CR1001 gets its structure tab plus one tab per extra, titled with the extra's serial,
        // such as Hoist - 2001. JB2002 gets its structure tab plus its powered tabs. SAVE always
        // comes last.
        assertEquals(List.of("Crane Structure", "Hoist - 2001", "Cross Travel - 3001", "SAVE"), tabs(open("CR1001")));
        assertEquals(List.of("Jib Structure", "Powered Cross Travel", "Powered Slew", "SAVE"), tabs(open("JB2002")));
    }

    @Test
    public void aRowTakesAnswerCommentsAndAPhoto() throws Exception {
        ServiceInspectionActivity a = open("CR1001");
        View r = row(a, 0, 1);
        assertEquals("RADIO CONTROL CONTROLS OPERATE CORRECTLY", ((TextView) r.findViewById(R.id.txtQuestion)).getText().toString());
        // The row writes straight into the fragment's Service_Question, so the same object read
        // below shows Worn stored as response 2 and the typed comments.
        r.findViewById(R.id.rbWorn).performClick();
        ((EditText) r.findViewById(R.id.txtComments)).setText("Frayed cable");
        Service_Question q = tab(a, 0).questions.get(1);
        assertEquals(2, (int) q.response);
        assertEquals("Frayed cable", q.comments);

        r.findViewById(R.id.btnCamera).performClick();
        // The camera button starts a capture, and CameraApp.takePicture answers it; after idle the
        // photo is attached to the question.
        assertNotNull(CameraApp.takePicture(a));
        idle();
        assertNotNull(q.getImage());
        // The row is fetched again because the adapter rebinds once the image arrives, and the
        // earlier holder may no longer show it.
        r = row(a, 0, 1);
        assertNotNull(((ImageView) r.findViewById(R.id.imgView)).getDrawable());

        // Tapping the thumbnail asks whether to remove the image; YES clears it from the question.
        r.findViewById(R.id.imgView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(q.getImage());
    }

    @Test
    public void additionalCheckIsValidatedAddedAndRemovable() {
        ServiceInspectionActivity a = open("CR1001");
        List<Service_Question> questions = tab(a, 0).questions;
        // With no response chosen the popup refuses with a toast. Worn with empty comments is
        // refused next, and the list stays at its two original questions.
        additionalCheck(a, "Check festoon", 0, "");
        assertEquals("Please select a response", ShadowToast.getTextOfLatestToast());
        additionalCheck(a, "Check festoon", R.id.rbWorn, "");
        assertEquals("Please enter comments", ShadowToast.getTextOfLatestToast());
        assertEquals(2, questions.size());

        // Not Applicable needs no comments, so this one is appended as the third question with
        // response 4.
        additionalCheck(a, "Check festoon", R.id.rbNA, "");
        assertEquals(3, questions.size());
        assertEquals(4, (int) questions.get(2).response);
        View added = row(a, 0, 2);
        assertEquals("Check festoon", ((TextView) added.findViewById(R.id.txtQuestion)).getText().toString());
        // Only added checks show the remove control; the original question at position 1 keeps it
        // hidden.
        assertEquals(View.GONE, row(a, 0, 1).findViewById(R.id.layoutRemove).getVisibility());

        // Remove asks for confirmation in an androidx dialog, and YES takes the check out of the
        // fragment's list.
        added.findViewById(R.id.layoutRemove).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, questions.size());
    }

    @Test
    public void afterARecreationTheButtonsActOnTheTabsShown() {
        // open is used only to set the selected equipment; the activity under test is built
        // through a controller so that it can be recreated.
        open("JB2002");
        ActivityController<ServiceInspectionActivity> c = Robolectric.buildActivity(ServiceInspectionActivity.class).setup();
        idle();
        row(c.get(), 0, 0).findViewById(R.id.rbNA).performClick();
        // recreate destroys and rebuilds the activity, and its fragments are restored. Pass
        // Remaining and Save Progress must then act on those restored tabs: the NA answer of 4
        // survives and the pass of 1 is added.
        c.recreate();
        idle();
        passRemaining(c.get());
        assertEquals(1, ((TabLayout) c.get().findViewById(R.id.tabs)).getSelectedTabPosition());
        c.get().findViewById(R.id.btnSaveProgress).performClick();

        List<Service_Question> saved = tab(open("JB2002"), 0).questions;
        assertEquals(4, (int) saved.get(0).response);
        assertEquals(1, (int) saved.get(1).response);
    }

    @Test
    public void eachHoistResumesWithItsOwnSavedAnswers() {
        open("CR1001");
        // The crane record is loaded and given a second hoist extra, and update writes it back, so
        // the next open builds a tab for it.
        Equipment crane = Shared.db.DB_Equipment.get(Shared.Data.selectedEquip.equipment_Id);
        Equipment_Extra hoist = new Equipment_Extra();
        hoist.id = "5b0e8c2a-0103-4e6f-8a1d-000000000001";
        hoist.serial_Num = "2002";
        hoist.is_Hoist = true;
        crane.extras.add(hoist);
        Shared.db.DB_Equipment.update(Shared.db.getWritableDatabase(), crane, false);
        ServiceInspectionActivity a = open("CR1001");
        // The new hoist's tab comes third, after Crane Structure and Hoist - 2001.
        assertEquals("Hoist - 2002", tabs(a).get(2));
        row(a, 2, 0).findViewById(R.id.rbNA).performClick();
        a.findViewById(R.id.btnSaveProgress).performClick();

        ServiceInspectionActivity again = open("CR1001");
        // Both hoist tabs carry the same two questions, but their answers are kept apart: the
        // first hoist stays unanswered (0) and only the second has NA (4).
        assertEquals(2, tab(again, 1).questions.size());
        assertEquals(2, tab(again, 2).questions.size());
        assertEquals(0, (int) tab(again, 1).questions.get(0).response);
        assertEquals(4, (int) tab(again, 2).questions.get(0).response);
    }

    @Test
    public void passRemainingAnswersTheRestAndMovesOn() {
        ServiceInspectionActivity a = open("CR1001");
        row(a, 0, 1).findViewById(R.id.rbWorn).performClick();
        // Pass Remaining fills only unanswered questions: question 0 becomes 1, the Worn answer
        // keeps 2, and the next tab is selected.
        passRemaining(a);
        assertEquals(1, (int) tab(a, 0).questions.get(0).response);
        assertEquals(2, (int) tab(a, 0).questions.get(1).response);
        assertEquals(1, ((TabLayout) a.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void saveProgressIsRestoredOnTheNextOpen() {
        ServiceInspectionActivity a = open("JB2002");
        // Tab 2 of JB2002 holds the slew questions. Safety Defect is stored as response 3 and
        // restored below with its radio checked and its comments.
        row(a, 2, 1).findViewById(R.id.rbSafetyDefect).performClick();
        ((EditText) row(a, 2, 1).findViewById(R.id.txtComments)).setText("Ring cracked");
        // Save Progress shows a toast and finishes the activity; the next open reloads the saved
        // answers.
        a.findViewById(R.id.btnSaveProgress).performClick();
        assertEquals("Successfully saved questions", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        ServiceInspectionActivity again = open("JB2002");
        View r = row(again, 2, 1);
        assertEquals("Check slew ring", ((TextView) r.findViewById(R.id.txtQuestion)).getText().toString());
        assertTrue(((RadioButton) r.findViewById(R.id.rbSafetyDefect)).isChecked());
        assertFalse(((RadioButton) r.findViewById(R.id.rbNoApparentDefect)).isChecked());
        assertEquals("Ring cracked", ((EditText) r.findViewById(R.id.txtComments)).getText().toString());
        assertEquals(3, (int) tab(again, 2).questions.get(1).response);
    }

    @Test
    public void saveChecksEveryTabThenSavesTheServiceAndCompletesTheEquipment() {
        ServiceInspectionActivity a = open("JB2002");
        TabLayout tabs = a.findViewById(R.id.tabs);
        // Worn is chosen with no comments on the first question. Pass Remaining then fills the
        // rest of tab 0 and moves to tab 1, leaving tab 1 unanswered.
        row(a, 0, 0).findViewById(R.id.rbWorn).performClick();
        passRemaining(a);
        // The SAVE page is selected and the looper drained so its fragment view exists. It is
        // looked up by its pager tag without the FragmentQuestions cast.
        tabs.getTabAt(3).select();
        idle();
        View save = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView();
        EditText next = save.findViewById(R.id.txtNextInspectionDate);
        // The inspection date defaults to today and the next date to twelve months later, both in
        // dd/MM/yyyy.
        String today = DateTime.now().toString("dd/MM/yyyy");
        assertEquals(today, ((EditText) save.findViewById(R.id.txtInspectionDate)).getText().toString());
        assertEquals(DateTime.now().plusMonths(12).toString("dd/MM/yyyy"), next.getText().toString());

        // Save checks tabs in order and stops at the first problem, jumping to that tab and
        // marking the row with table_body_marked. Here that is the Worn answer without a comment
        // on tab 0, then the unanswered tab 1.
        save.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(R.drawable.table_body_marked, shadowOf(row(a, 0, 0).getBackground()).getCreatedFromResId());
        ((EditText) row(a, 0, 0).findViewById(R.id.txtComments)).setText("Bolts worn");
        save.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("Please select a response", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(R.drawable.table_body_marked, shadowOf(row(a, 1, 0).getBackground()).getCreatedFromResId());

        // The first call fills tab 1 and moves to tab 2; the second fills tab 2.
        passRemaining(a);
        passRemaining(a);
        save.findViewById(R.id.btnSave).performClick();
        // With every question answered but no safe-for-use choice, the confirmation says FAIL, and
        // confirming it only brings the safe-for-use toast.
        assertEquals("Are you sure this item is a FAIL?", yes());
        assertEquals("Please check if this item is safe for use", ShadowToast.getTextOfLatestToast());
        next.setText("01/01/2030");
        // Choosing Safe No asks for confirmation; after YES the next inspection date is reset to
        // today, overwriting the date typed just before.
        save.findViewById(R.id.rbSafeNo).performClick();
        yes();
        assertEquals(today, next.getText().toString());
        save.findViewById(R.id.btnSave).performClick();
        assertEquals("Are you sure this item is a FAIL?", yes());

        assertEquals("Successfully saved inspection.", ShadowToast.getTextOfLatestToast());
        Service_Inspection saved = Shared.db.DB_Service_Inspections.getForSync().get(0);
        assertFalse(saved.safe_For_Use);
        // The stored next date uses yyyy/MM/dd, unlike the dd/MM/yyyy shown on screen.
        assertEquals(DateTime.now().toString("yyyy/MM/dd"), saved.next_Inspection_Date);
        assertEquals(6, saved.questions.size());
        assertEquals("Bolts worn", saved.questions.get(0).comments);
        // Passing true to getEquipment lists completed equipment, so JB2002 appearing there shows
        // the save marked it complete.
        assertEquals("JB2002", Shared.db.DB_Location_Inspection.getEquipment(Shared.Data.selectedJob.id, "", "", true, 2).get(0).serial_Num);
        assertEquals(SelectEquipmentActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSavedServiceOpensReadOnlyFromViewInspections() {
        ServiceInspectionActivity a = open("JB2002");
        row(a, 0, 0).findViewById(R.id.rbWorn).performClick();
        ((EditText) row(a, 0, 0).findViewById(R.id.txtComments)).setText("Bolts worn");
        // Three passes fill the three question tabs and leave the SAVE tab showing, so its radio
        // and button can be found from the activity.
        for (int i = 0; i < 3; i++) passRemaining(a);
        a.findViewById(R.id.rbSafeYes).performClick();
        a.findViewById(R.id.btnSave).performClick();
        // With Safe Yes chosen the confirmation says PASS, even though one answer is Worn.
        assertEquals("Are you sure this item is a PASS?", yes());

        ViewInspectionActivity v = Robolectric.buildActivity(ViewInspectionActivity.class).setup().get();
        idle();
        RecyclerView list = v.findViewById(R.id.lv_Equipment);
        assertEquals(1, list.getAdapter().getItemCount());
        // Toggling the only row twice leaves it unselected, so its background is back to plain
        // table_body before the row is clicked.
        for (int i = 0; i < 2; i++) {
            ((JobEquipAdapter) list.getAdapter()).toggleSelected(0);
            idle();
        }
        assertEquals(R.drawable.table_body, shadowOf(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutRow).getBackground()).getCreatedFromResId());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutRow).performClick();
        Intent intent = shadowOf(v).getNextStartedActivity();
        // The activity is built from the intent the row click started, which opens the saved
        // service read-only. There is no SAVE tab and Save Progress is hidden, while the answers
        // and comments show with the radios disabled.
        ServiceInspectionActivity r = Robolectric.buildActivity(ServiceInspectionActivity.class, intent).setup().get();
        idle();
        assertEquals(List.of("Jib Structure", "Powered Cross Travel", "Powered Slew"), tabs(r));
        assertEquals(View.GONE, r.findViewById(R.id.btnSaveProgress).getVisibility());
        View row = row(r, 0, 0);
        assertTrue(((RadioButton) row.findViewById(R.id.rbWorn)).isChecked());
        assertFalse(row.findViewById(R.id.rbWorn).isEnabled());
        assertEquals("Bolts worn", ((EditText) row.findViewById(R.id.txtComments)).getText().toString());
    }
}
