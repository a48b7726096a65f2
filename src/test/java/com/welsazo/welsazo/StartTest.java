/*
 * Covers the path from device activation through login to the main screen. Each test sets a fixed
 * ANDROID_ID before building any activity. Activation then either shows its activation popup or,
 * once the settings mark the device authorised, hands over to LoginActivity. Login is checked
 * against users loaded by a fixture sync, and the intent it starts is used to build MainActivity,
 * whose labels are then read.
 */
package com.welsazo.welsazo;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activation, login and the main screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void deviceId() {
        // Runs before each test so every Activation sees the same device id, which the device-code
        // assertion depends on.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    private View activationPopup() {
        Robolectric.buildActivity(Activation.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's content view is returned; getLatestPopupWindow gives null if Activation
        // showed no popup, and this line would then throw.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void activationShowsTheDeviceCodeInGroupsOfFour() {
        TextView code = activationPopup().findViewById(R.id.txtCode);
        // The expected code is the id in upper case, split into four groups of four characters
        // joined by " - ".
        assertEquals("DEVICE CODE: 9774 - D56D - 682E - 549C", code.getText().toString());
    }

    @Test
    public void aWrongCodeIsRefused() {
        View popup = activationPopup();
        int[] blocks = {R.id.block1, R.id.block2, R.id.block3, R.id.block4};
        // All four blocks get a code that does not match, so Activate shows the error toast and
        // the device stays unauthorised.
        for (int id : blocks) ((EditText) popup.findViewById(id)).setText("ABCD");
        ((Button) popup.findViewById(R.id.btnActivate)).performClick();
        assertEquals("Error validating", ShadowToast.getTextOfLatestToast());
        assertFalse(Shared.db.DB_Settings.IsAuthorised());
    }

    @Test
    public void anAuthorisedDeviceOpensLogin() {
        Shared.db = new MySQLHelper(RuntimeEnvironment.getApplication());
        // With the device already marked authorised, building Activation starts LoginActivity and
        // finishes itself without showing the popup.
        Shared.db.DB_Settings.SetAuthorised("1");
        Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activation.isFinishing());
    }

    @Test
    public void loginChecksUserAndPinThenOpensMain() {
        LoginActivity login = Fixture.login();
        // The sync fills the user spinner; without it only the first entry exists and no user can
        // log in.
        Fixture.sync(login);
        Spinner users = login.findViewById(R.id.cmbUsers);
        EditText pin = login.findViewById(R.id.txtPin);
        Button btnLogin = login.findViewById(R.id.btnLogin);

        btnLogin.performClick();
        // With no user chosen, login is refused before the PIN is checked.
        assertEquals("Please select a valid user", ShadowToast.getTextOfLatestToast());

        // Position 1 is the first synced user, since the spinner holds a single entry before any
        // sync.
        users.setSelection(1);
        pin.setText("0000");
        btnLogin.performClick();
        assertEquals("PIN is incorrect. Please try again", ShadowToast.getTextOfLatestToast());

        pin.setText("1234");
        btnLogin.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Spinner weeks = main.findViewById(R.id.cmbWeeks);
        // The week spinner offers at least a year of weeks.
        assertTrue(weeks.getCount() >= 52);
        // Each of the four job kinds shows one outstanding job from the fixture data.
        assertEquals("Jobs outstanding: 1", ((TextView) main.findViewById(R.id.lblROTECount)).getText().toString());
        assertEquals("Jobs outstanding: 1", ((TextView) main.findViewById(R.id.lblServiceCount)).getText().toString());
        assertEquals("Jobs outstanding: 1", ((TextView) main.findViewById(R.id.lblBreakdownCount)).getText().toString());
        assertEquals("Jobs outstanding: 1", ((TextView) main.findViewById(R.id.lblERSTRCount)).getText().toString());
    }
}
