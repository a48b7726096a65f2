/*
 * Exercises the equipment list, the equipment details screen and the add/edit equipment screen
 * under Robolectric. Each test starts from the synced fixture with a chosen seeded job. The static
 * helpers launch these screens the way the earlier screens would, by setting
 * Shared.Data.selectedJob and selectedEquip first, and are package-visible so other tests can
 * reuse them. Assertions combine view text, list counts, toasts, the next started activity and
 * records read back through the DB_* helpers. Each test therefore covers both what a screen shows
 * and what it writes. UI actions that may post work are followed by idle() before checking.
 */
package com.welsazo.welsazo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.breakdown.BreakdownActivity;
import com.welsazo.welsazo.engineerReport.EngineerReportActivity;
import com.welsazo.welsazo.models.Category;
import com.welsazo.welsazo.models.Equipment;
import com.welsazo.welsazo.models.Equipment_Extra;
import com.welsazo.welsazo.models.Inspection;
import com.welsazo.welsazo.models.Manufacturer;
import com.welsazo.welsazo.models.Service_Inspection;
import com.welsazo.welsazo.models.Service_Inspection_Question;
import com.welsazo.welsazo.models.viewmodels.JobEquipViewModel;
import com.welsazo.welsazo.rams.RiskAssessmentActivity;
import com.welsazo.welsazo.rote.InspectionActivity;
import com.welsazo.welsazo.servicing.ServiceInspectionActivity;
import com.welsazo.welsazo.servicing.ViewInspectionActivity;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.welsazo.welsazo.MainScreenTest.idle;
import static com.welsazo.welsazo.MainScreenTest.started;
import static com.welsazo.welsazo.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Equipment list, equipment details and the equipment edit screen. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {

    /** Syncs, picks the seeded job of this type as SelectJobActivity does, and opens its equipment list. */
    static SelectEquipmentActivity equipment(int type, boolean ramsNotNeeded) {
        Fixture.synced();
        // Takes the first uncompleted job of the type, as the job list would, and throws if the
        // fixture has none.
        Shared.Data.selectedJob = Shared.db.DB_Location_Inspection.getJobs(type, false).get(0);
        // With false, opening the list shows the RAMS popup, which the first test relies on; the
        // other tests pass true to get straight to the list.
        Shared.Data.selectedJob.rams_Not_Needed = ramsNotNeeded;
        SelectEquipmentActivity list = Robolectric.buildActivity(SelectEquipmentActivity.class).setup().get();
        // Lets the list load and any popup appear before the caller inspects the screen.
        idle();
        return list;
    }

    static RecyclerView rows(Activity screen, int id) {
        return screen.findViewById(id);
    }

    static View row(Activity screen, int id, int position) {
        // findViewByPosition returns null for rows not laid out, so callers only use positions
        // visible after loading.
        return rows(screen, id).getLayoutManager().findViewByPosition(position);
    }

    static int count(Activity screen, int id) {
        return rows(screen, id).getAdapter().getItemCount();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static void search(Activity screen, String serial, String category) {
        ((SearchView) screen.findViewById(R.id.txtSearch)).setQuery(serial, false);
        ((SearchView) screen.findViewById(R.id.txtCategory)).setQuery(category, false);
        click(screen, R.id.btnSearch);
    }

    /** Syncs and selects the seeded ROTE job and its crane, as the job and equipment lists do. */
    static void crane() {
        Fixture.synced();
        Shared.Data.selectedJob = Shared.db.DB_Location_Inspection.getJobs(1, false).get(0);
        // The serial filter "CR1001" selects the crane row, and get(0) throws if it is missing.
        Shared.Data.selectedEquip = Shared.db.DB_Location_Inspection.getEquipment(Shared.Data.selectedJob.id, "CR1001", "", false, 1).get(0);
    }

    /** The edit screen in add mode, or in edit mode for the crane. */
    static EquipmentEditActivity edit(boolean crane) {
        crane();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EquipmentEditActivity.class);
        // Without this extra the screen opens in add mode; with the crane's equipment_Id it loads
        // that equipment for editing.
        if (crane) intent.putExtra("equipment_Id", Shared.Data.selectedEquip.equipment_Id);
        EquipmentEditActivity screen = Robolectric.buildActivity(EquipmentEditActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    static void pick(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Spinner selection callbacks are posted, so idling makes the category or manufacturer
        // handlers run before the next check.
        idle();
    }

    @Test
    public void ramsPopupOpensTheRiskAssessmentOrMarksTheJobAsNotNeedingRams() {
        equipment(1, false);
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btnGenerate).performClick();
        assertEquals(RiskAssessmentActivity.class.getName(), started().getComponent().getClassName());
        // Generating the risk assessment also dismisses the popup.
        assertFalse(popup.isShowing());

        // The job still has rams_Not_Needed false, so a new list shows the popup again for the
        // "none" choice.
        SelectEquipmentActivity list = Robolectric.buildActivity(SelectEquipmentActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNone).performClick();
        idle();
        assertTrue(Shared.db.DB_Location_Inspection.getById(Shared.Data.selectedJob.id).rams_Not_Needed);
        // Choosing none stores the flag on the job and queues the job for sync.
        assertEquals(Shared.Data.selectedJob.id, Shared.db.DB_Location_Inspection.getForSync().get(0).id);
        assertEquals(3, count(list, R.id.lv_Equipment));
    }

    @Test
    public void searchFiltersBySerialAndCategoryAndARowOpensItsDetails() {
        SelectEquipmentActivity list = equipment(1, true);
        assertEquals(3, count(list, R.id.lv_Equipment));
        // The lower-case partial serial "jb2" is expected to match JB2002.
        search(list, "jb2", "");
        assertEquals(1, count(list, R.id.lv_Equipment));
        assertEquals("JB2002", text(row(list, R.id.lv_Equipment, 0), R.id.txtSerialNum));
        search(list, "", "loose");
        assertEquals(1, count(list, R.id.lv_Equipment));
        // Tapping the row body sets Shared.Data.selectedEquip and opens the details screen.
        row(list, R.id.lv_Equipment, 0).findViewById(R.id.layoutRow).performClick();
        assertEquals(ConfirmEquipmentActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("LG3003", Shared.Data.selectedEquip.serial_Num);
    }

    @Test
    public void equipmentRowsShowTheAssetNumber() {
        SelectEquipmentActivity list = equipment(1, true);
        search(list, "CR1001", "");
        assertEquals("A-01", text(row(list, R.id.lv_Equipment, 0), R.id.txtAssetNum));
    }

    @Test
    public void selectedROTERowsAreMarkedPassedFailedOrNotPresented() {
        SelectEquipmentActivity list = equipment(1, true);
        View bulk = list.findViewById(R.id.layoutBulk);
        row(list, R.id.lv_Equipment, 0).findViewById(R.id.ChkSelect).performClick();
        // Both the check box and the select area toggle selection; the bulk bar appears and its
        // labels count the two selected rows.
        row(list, R.id.lv_Equipment, 1).findViewById(R.id.layoutSelect).performClick();
        assertEquals(View.VISIBLE, bulk.getVisibility());
        assertEquals("MARK 2 AS PASSED", text(list, R.id.btnMarkPassed));
        assertEquals("MARK 2 NOT PRESENTED", text(list, R.id.btnMarkPresented));
        click(list, R.id.btnMarkPassed);
        assertEquals(View.GONE, bulk.getVisibility());
        // Marked rows leave the list: 3 rows minus 2 passed leaves 1.
        assertEquals(1, count(list, R.id.lv_Equipment));
        row(list, R.id.lv_Equipment, 0).findViewById(R.id.ChkSelect).performClick();
        click(list, R.id.btnMarkFail);
        assertEquals(0, count(list, R.id.lv_Equipment));

        ArrayList<Inspection> made = Shared.db.DB_Inspections.getForSync();
        assertEquals(3, made.size());
        // Index 0 is one of the passed items and index 2 the failed one, which relies on
        // getForSync returning inspections in the order they were made.
        Inspection passed = made.get(0), failed = made.get(2);
        assertTrue(passed.safe_For_Use);
        assertFalse(passed.missing);
        DateTimeFormatter stamp = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
        // A passed item's next inspection is due exactly 12 months after it was inspected,
        // compared at second precision through the shared pattern.
        assertEquals(stamp.parseDateTime(passed.inspected_At).plusMonths(12), stamp.parseDateTime(passed.next_Inspection_Date));
        assertFalse(failed.safe_For_Use);
        // A failed item's next inspection date equals its inspection time.
        assertEquals(failed.inspected_At, failed.next_Inspection_Date);
        // With true as the fourth argument, the query still returns all three items that the list
        // no longer shows.
        assertEquals(3, Shared.db.DB_Location_Inspection.getEquipment(Shared.Data.selectedJob.id, "", "", true, 1).size());
    }

    @Test
    public void selectedServicingRowsGenerateServicesAndSavedServicesCanBeViewed() {
        SelectEquipmentActivity list = equipment(2, true);
        assertEquals(2, count(list, R.id.lv_Equipment));
        row(list, R.id.lv_Equipment, 0).findViewById(R.id.ChkSelect).performClick();
        row(list, R.id.lv_Equipment, 1).findViewById(R.id.ChkSelect).performClick();
        // On a servicing job this button generates services for the selected rows, marked missing
        // and not safe, with every question response set to 1.
        click(list, R.id.btnMarkPresented);
        assertEquals("Successfully Generated Services", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(list, R.id.lv_Equipment));
        for (Service_Inspection service : Shared.db.DB_Service_Inspections.getForSync()) {
            assertTrue(service.missing);
            assertFalse(service.safe_For_Use);
            assertFalse(service.questions.isEmpty());
            for (Service_Inspection_Question q : service.questions) assertEquals(1, (int) q.response);
        }

        // When saved services exist, the report button first asks whether to view them: yes opens
        // the services view, no opens the engineer report.
        click(list, R.id.btnEngineerReport);
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to see saved services?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ViewInspectionActivity.class.getName(), started().getComponent().getClassName());
        click(list, R.id.btnEngineerReport);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(EngineerReportActivity.class.getName(), started().getComponent().getClassName());
        // The menu item opens the services view directly, without the question.
        shadowOf(list).clickMenuItem(R.id.action_view_inspections);
        assertEquals(ViewInspectionActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void addEquipmentReportAndCompleteJobWithOrWithoutAReport() {
        SelectEquipmentActivity list = equipment(1, true);
        click(list, R.id.btnAddEquipment);
        Intent add = started();
        assertEquals(EquipmentEditActivity.class.getName(), add.getComponent().getClassName());
        // Add mode is started with no equipment_Id extra.
        assertNull(add.getStringExtra("equipment_Id"));
        click(list, R.id.btnEngineerReport);
        assertEquals(EngineerReportActivity.class.getName(), started().getComponent().getClassName());

        click(list, R.id.btnCompleteJob);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Choosing yes opens the engineer report and leaves the job uncompleted.
        assertEquals(EngineerReportActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(1, Shared.db.DB_Location_Inspection.getJobs(1, false).size());

        click(list, R.id.btnCompleteJob);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Successfully completed job", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
        // Choosing no completes the job at once, finishes the list and removes the job from the
        // uncompleted list.
        assertEquals(0, Shared.db.DB_Location_Inspection.getJobs(1, false).size());
    }

    @Test
    public void aSelectedRowCanBeDeselectedAfterTheListReloads() {
        SelectEquipmentActivity list = equipment(1, true);
        row(list, R.id.lv_Equipment, 0).findViewById(R.id.ChkSelect).performClick();
        search(list, "", "");
        // Selection survives the reload, so tapping the same row again deselects it and the bulk
        // bar hides.
        row(list, R.id.lv_Equipment, 0).findViewById(R.id.ChkSelect).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.layoutBulk).getVisibility());
    }

    @Test
    public void detailsShowTheEquipmentAndOpenTheInspectionOfTheJobTypeOrTheEditScreen() {
        crane();
        ConfirmEquipmentActivity details = Robolectric.buildActivity(ConfirmEquipmentActivity.class).setup().get();
        assertEquals("Overhead travelling crane", text(details, R.id.txtDescription));
        assertEquals("CR1001", text(details, R.id.txtSerialNum));
        assertEquals("A-01", text(details, R.id.txtAssetNum));
        assertEquals("5t", text(details, R.id.txtSWL));
        assertEquals("Acme Lifting", text(details, R.id.txtManufacturer));
        assertEquals("Crane", text(details, R.id.txtCategory));
        assertEquals("Bay 1", text(details, R.id.txtOtherDetails));

        Class<?>[] inspections = {InspectionActivity.class, ServiceInspectionActivity.class, BreakdownActivity.class};
        // Job types 1 to 3 open the inspection, service and breakdown screens in that order.
        for (int type = 1; type <= 3; type++) {
            Shared.Data.selectedJob.job_Type = type;
            click(details, R.id.btnInspect);
            assertEquals(inspections[type - 1].getName(), started().getComponent().getClassName());
        }
        Shared.Data.selectedJob.job_Type = 4;
        click(details, R.id.btnInspect);
        // For type 4 the inspect button starts nothing.
        assertNull(started());
        click(details, R.id.btnEdit);
        // The edit button passes the crane's equipment_Id, so the edit screen opens in edit mode.
        assertEquals(Shared.Data.selectedEquip.equipment_Id, started().getStringExtra("equipment_Id"));
    }

    @Test
    public void addingEquipmentValidatesEachFieldThenSavesItOnTheJob() {
        EquipmentEditActivity screen = edit(false);
        String[] toasts = {"Please select a manufacturer", "Please select a category", "Please enter a description",
                "Please enter a serial number", "Please enter a SWL", "Interval must be a number"};
        Runnable[] fixes = {
                () -> pick(screen, R.id.cmbManufacturers, 1),
                () -> pick(screen, R.id.cmbCategories, 2),
                () -> type(screen, R.id.txtDescription, "New jib"),
                () -> type(screen, R.id.txtSerialNum, "NEW1"),
                () -> { type(screen, R.id.txtSWL, "250kg"); type(screen, R.id.txtInterval, "six"); },
                () -> type(screen, R.id.txtInterval, "6")};
        // Each save shows the next validation toast, then the matching fix is applied, so the
        // checks must run in this order. For example, the fifth save sets SWL and an interval of
        // "six", and the sixth save then fails with "Interval must be a number".
        for (int i = 0; i < toasts.length; i++) {
            click(screen, R.id.btnSave);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            fixes[i].run();
        }
        type(screen, R.id.txtMakeHoistExtra, "Northern Hoists");
        type(screen, R.id.txtSerialHoistExtra, "H1");
        click(screen, R.id.btnHoistAdd);
        // Adding a hoist extra clears its serial field for the next entry.
        assertEquals("", text(screen, R.id.txtSerialHoistExtra));
        click(screen, R.id.btnSave);
        assertEquals("Successfully added NEW1", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        JobEquipViewModel added = Shared.db.DB_Location_Inspection.getEquipment(Shared.Data.selectedJob.id, "NEW1", "", false, 1).get(0);
        Equipment stored = Shared.db.DB_Equipment.get(added.equipment_Id);
        assertEquals("Jib", stored.category_Name);
        // The category at spinner position 2 is stored as "Jib", the interval typed as 6 is stored
        // as 6, and the hoist extra is kept with its hoist flag.
        assertEquals(6, (int) stored.interval);
        assertEquals("H1", stored.extras.get(0).serial_Num);
        assertTrue(stored.extras.get(0).is_Hoist);
    }

    @Test
    public void addingEquipmentWithNoJobSelectedSavesIt() {
        EquipmentEditActivity screen = edit(false);
        // The job is cleared after the screen opens, and saving still succeeds without one.
        Shared.Data.selectedJob = null;
        pick(screen, R.id.cmbManufacturers, 1);
        pick(screen, R.id.cmbCategories, 2);
        type(screen, R.id.txtDescription, "Spare jib");
        type(screen, R.id.txtSerialNum, "SPARE1");
        type(screen, R.id.txtSWL, "1t");
        click(screen, R.id.btnSave);
        assertEquals("Successfully added SPARE1", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void categoriesSetTheSectionsSwitchesAndExtras() {
        EquipmentEditActivity screen = edit(false);
        Switch slew = screen.findViewById(R.id.swSlew), cross = screen.findViewById(R.id.swCross), pendant = screen.findViewById(R.id.swPendant);
        pick(screen, R.id.cmbCategories, 2);
        // Choosing category 2 fills the interval with 12 and shows all four sections.
        assertEquals("12", text(screen, R.id.txtInterval));
        for (int id : new int[]{R.id.layoutCross, R.id.layoutSlew, R.id.layoutPendant, R.id.layoutJibOrCrane})
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        slew.setChecked(true);
        cross.setChecked(true);
        pendant.setChecked(true);
        // Turning a switch on changes its label: slew and cross read POWERED, and pendant reads
        // RADIO.
        assertEquals("POWERED", text(screen, R.id.txtSlewState));
        assertEquals("POWERED", text(screen, R.id.txtCrossState));
        assertEquals("RADIO", text(screen, R.id.txtPendantState));
        click(screen, R.id.btnCrossAdd);
        click(screen, R.id.btnHoistAdd);

        // Category 1 hides the cross and slew sections and turns the cross switch off, resetting
        // its label, while the pendant switch stays on.
        pick(screen, R.id.cmbCategories, 1);
        assertEquals(View.GONE, screen.findViewById(R.id.layoutCross).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutSlew).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutPendant).getVisibility());
        assertFalse(cross.isChecked());
        assertEquals("NONE POWERED", text(screen, R.id.txtCrossState));
        assertTrue(pendant.isChecked());

        // Category 3 hides the jib or crane section, sets the pendant label back to PENDANT and
        // empties both extras lists, including the extras added above.
        pick(screen, R.id.cmbCategories, 3);
        assertEquals(View.GONE, screen.findViewById(R.id.layoutJibOrCrane).getVisibility());
        assertEquals("PENDANT", text(screen, R.id.txtPendantState));
        assertEquals(0, count(screen, R.id.lv_CrossExtras));
        assertEquals(0, count(screen, R.id.lv_HoistExtras));
    }

    @Test
    public void editingShowsTheStoredEquipmentAndSavesItWithNewExtras() {
        EquipmentEditActivity screen = edit(true);
        assertEquals("Overhead travelling crane", text(screen, R.id.txtDescription));
        // In edit mode both spinners are set to the stored category and manufacturer.
        assertEquals("Crane", ((Category) ((Spinner) screen.findViewById(R.id.cmbCategories)).getSelectedItem()).name);
        assertEquals("Acme Lifting", ((Manufacturer) ((Spinner) screen.findViewById(R.id.cmbManufacturers)).getSelectedItem()).name);
        assertEquals("RADIO", text(screen, R.id.txtPendantState));
        assertEquals(1, count(screen, R.id.lv_HoistExtras));
        assertEquals(1, count(screen, R.id.lv_CrossExtras));

        type(screen, R.id.txtDescription, "Overhead crane, bay 1");
        click(screen, R.id.btnSave);
        assertEquals("Successfully updated CR1001", ShadowToast.getTextOfLatestToast());
        Equipment stored = Shared.db.DB_Equipment.get(Shared.Data.selectedEquip.equipment_Id);
        assertEquals("Overhead crane, bay 1", stored.description);
        // The one hoist and one cross extra shown on load are stored again as two extras.
        assertEquals(2, stored.extras.size());
        // None of the saved extras may keep an id starting with this literal prefix.
        for (Equipment_Extra extra : stored.extras)
            assertFalse(extra.id.startsWith("5b0e8c2a"));
    }

    @Test
    public void tappingAnExtraRemovesIt() {
        EquipmentEditActivity screen = edit(false);
        click(screen, R.id.btnHoistAdd);
        // Tapping an extra's row removes it from its list.
        row(screen, R.id.lv_HoistExtras, 0).performClick();
        idle();
        assertEquals(0, count(screen, R.id.lv_HoistExtras));
    }
}
