/*
 * Exercises sync and "send database" against the local SyncServer held in Fixture.server, whose
 * stored rows per table and received database file the tests read back. Most tests build
 * MainActivity on synced fixture data, change something through the UI or the database, run
 * Fixture.sync, then compare the screen's counts, the local database and the server's rows.
 * Failure paths use a port that cannot be reached, an image folder that cannot be created and a
 * disconnected network. Each asserts what stays pending locally and that nothing reaches the
 * server.
 */
package com.welsazo.welsazo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welsazo.welsazo.engineerReport.TimeSheetActivity;
import com.welsazo.welsazo.models.Inspection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sync and "send database" against the stand-in (stubs/SyncServer). */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Both sync and send database show this exact text when offline, so one constant serves both
     * checks.
     */
    private static final String OFFLINE = "No internet connection found, please ensure you have an active connection before updating.";

    private MainActivity main() {
        // Fixture.synced prepares the data before MainActivity is built, so its counts and week
        // spinner reflect it.
        Fixture.synced();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Saves the selected week's Monday on the timesheet screen, as the Monday button opens it. */
    private void saveMonday(MainActivity main) {
        main.findViewById(R.id.btnMonday).performClick();
        Intent day = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The timesheet screen is built from the intent the Monday button started, so it opens on
        // that day and week before Save is pressed.
        Robolectric.buildActivity(TimeSheetActivity.class, day).setup().get().findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void syncOnLoginFillsTheUsersAndASeededPinLogsIn() {
        LoginActivity login = Fixture.login();
        Spinner users = login.findViewById(R.id.cmbUsers);
        // Before a sync the spinner holds only its first entry. The sync adds two users, and the
        // one at position 2 logs in with its seeded PIN.
        assertEquals(1, users.getCount());

        Fixture.sync(login);
        assertEquals(3, users.getCount());
        users.setSelection(2);
        ((EditText) login.findViewById(R.id.txtPin)).setText("ABCD");
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Beth", Shared.Data.selectedUser.firstname);
    }

    @Test
    public void aJobCreatedOnTheTabletIsPostedAndNoLongerToSend() {
        MainActivity main = main();
        JobManagementActivity jobs = Robolectric.buildActivity(JobManagementActivity.class).setup().get();
        ((Spinner) jobs.findViewById(R.id.cmbCompanies)).setSelection(1);
        // Picking a company fills the locations for it, so the looper is drained before a location
        // is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) jobs.findViewById(R.id.cmbLocations)).setSelection(1);
        ((EditText) jobs.findViewById(R.id.txtJobNo)).setText("T-1");
        jobs.findViewById(R.id.btnSave).performClick();
        assertEquals("Successfully created job", ShadowToast.getTextOfLatestToast());

        TextView toSend = main.findViewById(R.id.lblROTEOutstanding);
        // getCounts is called by hand to refresh the to-send label after the job was created on
        // another screen.
        main.getCounts();
        assertEquals("Jobs to send: 1", toSend.getText().toString());
        Fixture.sync(main);
        assertEquals("Jobs to send: 0", toSend.getText().toString());

        List<JsonObject> held = Fixture.server.rows("location_inspections");
        // The newest location_inspections row on the server is the job just posted. Its id ties it
        // to at least one user row and to three equipment rows.
        JsonObject job = held.get(held.size() - 1);
        assertEquals("T-1", job.get("job_No").getAsString());
        String id = job.get("id").getAsString();
        assertTrue(Fixture.server.rows("location_inspection_users").stream().anyMatch(u -> u.get("location_Inspection_Id").getAsString().equals(id)));
        assertEquals(3, Fixture.server.rows("location_inspection_equip").stream().filter(e -> e.get("location_Inspection_Id").getAsString().equals(id)).count());
    }

    @Test
    public void aSavedWeekKeepsItsDayMarkOnMainAfterASync() {
        MainActivity main = main();
        saveMonday(main);
        Fixture.sync(main);
        // The sync posts the saved week as one timesheet. MainActivity, built again, still marks
        // Monday, and saving Monday a second time keeps a single timesheet_Week row.
        assertEquals(1, Fixture.server.rows("timesheets").size());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.imgMonday).getVisibility());
        saveMonday(again);
        assertEquals(1, Shared.db.getReadableDatabase().rawQuery("SELECT id FROM timesheet_Week", null).getCount());
    }

    @Test
    public void aSyncWithNoServerLeavesNoTransactionOpen() {
        MainActivity main = main();
        // Nothing listens on this port, so the sync fails part way; the database must be left with
        // no transaction open.
        Shared.URL = "http://127.0.0.1:1/";
        Fixture.sync(main);
        assertFalse(Shared.db.getWritableDatabase().inTransaction());
    }

    @Test
    public void anInspectionWhoseImagesFailToCopyIsKeptAndSentAgain() throws Exception {
        MainActivity main = main();
        Inspection inspection = new Inspection();
        inspection.location_Inspection_Id = MainScreenTest.ROTE_JOB;
        inspection.inspection_Images = new ArrayList<>();
        // add returns the new inspection's id, which names its folder under the local images path,
        // where one photo is written.
        File photo = new File(Shared.ImagesURLLocal + Shared.db.DB_Inspections.add(Shared.db.getWritableDatabase(), inspection), "photo.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1});
        String remote = Shared.ImagesURLRemoteROTE;
        // The remote path points inside a file, so the copy fails and the inspection must stay
        // pending for the next sync.
        Shared.ImagesURLRemoteROTE = photo.getPath() + "/"; // a file, so no folder can be made in it
        Fixture.sync(main);
        Shared.ImagesURLRemoteROTE = remote;
        assertEquals(1, Shared.db.DB_Inspections.getForSync().size());

        // With the real path restored, the second sync sends the inspection and copies the photo
        // to a folder named after its id on the remote side.
        Fixture.sync(main);
        assertEquals(0, Shared.db.DB_Inspections.getForSync().size());
        List<JsonObject> sent = Fixture.server.rows("inspections");
        assertTrue(new File(remote + sent.get(sent.size() - 1).get("id").getAsString(), "photo.jpg").exists());
    }

    @Test
    public void sendDatabaseLeavesTheFileWithTheStandIn() throws Exception {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_send_database);
        // The progress bar shows while the work is pending and is hidden once the looper is
        // drained. The server then holds a byte-for-byte copy of the app's database file.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressbar).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Database sent", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.progressbar).getVisibility());
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("WelsaZo").toPath()), Fixture.server.database());
    }

    @Test
    public void withNoNetworkSyncSaysSoAndSendsNothing() {
        MainActivity main = main();
        saveMonday(main);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported disconnected, so sync and send database each show the
        // offline toast, two in all, and neither timesheets nor the database reach the server.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Fixture.sync(main);
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.action_send_database);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertEquals(0, Fixture.server.rows("timesheets").size());
        assertNull(Fixture.server.database());

        // A null active network also counts as offline, and the login screen's sync refuses in the
        // same way.
        shadowOf(cm).setActiveNetworkInfo(null);
        Fixture.sync(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertEquals(0, Fixture.server.rows("timesheets").size());
    }
}
