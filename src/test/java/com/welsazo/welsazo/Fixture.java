package com.welsazo.welsazo;

import android.os.Looper;

import com.welsazo.stubs.SyncServer;
import com.welsazo.welsazo.models.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up: a fresh sync stand-in (stubs/seed.json) behind Shared.URL, and the app's database
 * filled from it by the app's own sync, run from the login screen. Background tasks run at once.
 */
public final class Fixture {

    public static SyncServer server;

    /** Starts the stand-in and opens the login screen, with nothing synced yet. */
    public static LoginActivity login() {
        if (server != null) server.stop();
        server = SyncServer.start(0, "stubs/seed.json");
        Shared.URL = server.url();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Runs the screen's sync menu item and waits for it. */
    public static void sync(android.app.Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_sync);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Syncs from the login screen and logs in as the seeded user Alan Jones. */
    public static User synced() {
        sync(login());
        for (User u : MySQLHelper.DB_Users.get())
            if ("Alan".equals(u.firstname)) return Shared.Data.selectedUser = u;
        throw new AssertionError("the seeded user did not sync");
    }
}
