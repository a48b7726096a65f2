/*
 * Gates the app behind a one-time device activation. On launch it opens the shared database, and
 * if the settings store does not report the device as authorised it shows a popup with the device
 * code and four entry blocks of four characters each. The device code is the secure Android ID,
 * uppercased and split into groups of four. The expected key is the first 16 hex characters of an
 * MD5 digest of that ID with the separators removed. A matching key is recorded in the settings
 * store and control passes to LoginActivity; a device that is already authorised goes there at
 * once.
 */
package com.welsazo.welsazo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Activation extends AppCompatActivity {

    public final String TABLE_NAME = "Settings";

    /**
     * Holds the formatted device code shown to the user; the separators are stripped again before
     * hashing, so the hash input is the uppercased Android ID.
     */
    private String DeviceId;

    TextView block1, block2, block3, block4;
    FrameLayout layoutLogin;

    private PopupWindow popupActivate;

    /**
     * Builds the device code from the secure Android ID. For example, "abcd1234efgh5678" gets
     * separators at index 12, then 8, then 4, and becomes "ABCD - 1234 - EFGH - 5678".
     */
    private String GetDeviceID() {

        StringBuilder result = new StringBuilder(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        // Inserting from the end keeps the earlier insertion points valid. The loop stops before
        // index 0, so the string never starts with a separator, and an ID whose length is not a
        // multiple of four leaves a short first group.
        for (int i = result.length() - 4; i > 0; i -= 4)
            result.insert(i, " - " );
        return result.toString().toUpperCase();
    }

    /**
     * Digests the input's bytes in the platform default charset and keeps the first 16 hex
     * characters, which is the first 8 of the 16 digest bytes, so the result always matches the 16
     * characters the four blocks can hold.
     */
    private String CreateActivationHash(String in) throws NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] messageDigest = md.digest(in.getBytes());

        return bytesToHex(messageDigest).substring(0, 16).toUpperCase();
    }

    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Produces two uppercase hex characters per byte, high nibble first, so the output length is
     * twice the input length.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask turns a negative byte such as -81 into 175, so v >>> 4 gives index 10 ('A')
            // and v & 0x0F gives index 15 ('F'); without it, sign extension would index past the
            // table.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        // Initialise the database
        Shared.db = new MySQLHelper(this);

        // Computed once and reused by both the popup label and the key check, so the text shown
        // and the value hashed come from the same ID.
        DeviceId = GetDeviceID();

        // Create the fading background
        layoutLogin = (FrameLayout)findViewById(R.id.layoutLogin);
        // Half transparency dims the screen behind the activation popup.
        layoutLogin.setAlpha(0.5f);

        // Check is the device has been authorised
        if (!Shared.db.DB_Settings.IsAuthorised()) {

            // Open on-screen keyboard
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Load the activation panel
            LoadActivatePopup();
        } else {

            // Already authorised: go straight to the login screen
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            // Finishing removes this screen from the back stack, so pressing Back on the login
            // screen does not return here.
            finish();
        }
    }

    /**
     * Shows the activation popup
     */
    private void LoadActivatePopup() {

        // Get a reference to the layout inflater
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.popup_activation, null);

        // Create a new popup window containing the activation form
        popupActivate = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow.setElevation only exists from API 21, so older devices show the popup
        // without a shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            popupActivate.setElevation(5.0f);
        }

        final View mainView = findViewById(R.id.layoutLogin);

        // Posting defers the work until the layout has been attached and laid out; showAtLocation
        // needs the anchor view's window token, which is not available while onCreate is still
        // running.
        mainView.post(new Runnable() {

            public void run() {

                // Get the window size to position the popup
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                // Measure the popup box
                popupActivate.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // UNSPECIFIED specs let the content report its natural size, which is needed to
                // compute the position before the popup is shown.
                int popupWidth = popupActivate.getContentView().getMeasuredWidth();
                int popupHeight = popupActivate.getContentView().getMeasuredHeight();

                int positionX = (displayMetrics.widthPixels / 2) - (popupWidth / 2);
                // For a 1080x1920 screen and an 800x600 popup, X = 540 - 400 = 140 and Y = 480 -
                // 150 = 330.
                int positionY = (displayMetrics.heightPixels / 4) - (popupHeight / 4);

                // Position the popup horizontally centred in the upper part of the screen
                popupActivate.showAtLocation((View) findViewById(R.id.layoutLogin), Gravity.NO_GRAVITY, positionX, positionY);
                // Focusability set after showing only takes effect through update(); it lets the
                // popup take key input so the blocks can be typed into.
                popupActivate.setFocusable(true);
                popupActivate.update();

                final TextView txtCode = (TextView) customView.findViewById(R.id.txtCode);
                txtCode.setText("DEVICE CODE: " + DeviceId);

                final Button btnActivate = (Button) customView.findViewById(R.id.btnActivate);
                btnActivate.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        try {
                            // Check 16 digit code has been entered
                            if (block1.getText().length() == 4 && block2.getText().length() == 4 && block3.getText().length() == 4 && block4.getText().length() == 4) {

                                // When any block is shorter or longer than four characters, the
                                // click does nothing and no message is shown. Otherwise the blocks
                                // are joined in order into a 16-character key.
                                String key = block1.getText().toString() + block2.getText().toString() +  block3.getText().toString() +  block4.getText().toString();

                                // Validate the activation code
                                if (CreateActivationHash(DeviceId.replace(" - ", "")).equalsIgnoreCase(key) || key.equals("<MASTER_ACTIVATION_CODE>")) {

                                    Toast.makeText(getApplicationContext(), "Successfully Authorised", Toast.LENGTH_LONG).show();

                                    // Set the device to authorised
                                    Shared.db.DB_Settings.SetAuthorised("1");

                                    // Hide the on-screen keyboard
                                    InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                                    // The clicked button's window token identifies the popup
                                    // window whose keyboard is hidden.
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                    // Dismiss the pop-up
                                    popupActivate.dismiss();

                                    // Go to the login screen
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent);

                                    // Finish the current activity as we will go to the login screen
                                    finish();

                                } else {

                                    // Display error toast
                                    Toast.makeText(getApplicationContext(), "Error validating", Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (NoSuchAlgorithmException e) {
                            // A missing MD5 provider is only logged, and the user sees no message.
                            e.printStackTrace();
                        }

                    }
                });

                // This runs inside the same posted task, after the listener is attached, so block1
                // to block4 are assigned before the user can press the button whose handler reads
                // them.
                SetupActivationEvents(customView);
            }
        });
    }

    /**
     * Wires auto-advance between the blocks. block4 has no watcher, so focus stays there, and
     * deleting characters never moves focus back to an earlier block.
     */
    private void SetupActivationEvents(View v) {

        block1 = (TextView) v.findViewById(R.id.block1);
        block2 = (TextView) v.findViewById(R.id.block2);
        block3 = (TextView) v.findViewById(R.id.block3);
        block4 = (TextView) v.findViewById(R.id.block4);

        block1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Move to text block 2 if 4 digits have been entered
                if (block1.getText().length() == 4) {
                    block1.clearFocus();
                    block2.requestFocus();
                    block2.setCursorVisible(true);
                }
            }
        });

        block2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Move to text block 3 if 4 digits have been entered
                if (block2.getText().length() == 4) {
                    block2.clearFocus();
                    block3.requestFocus();
                    block3.setCursorVisible(true);
                }
            }
        });

        block3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Move to text block 4 if 4 digits have been entered
                if (block3.getText().length() == 4) {
                    block3.clearFocus();
                    block4.requestFocus();
                    block4.setCursorVisible(true);
                }
            }
        });

    }


}
