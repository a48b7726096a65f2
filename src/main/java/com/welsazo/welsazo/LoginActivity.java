package com.welsazo.welsazo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welsazo.welsazo.adapters.spinners.LoginSpinnerAdapter;
import com.welsazo.welsazo.models.User;

import java.util.ArrayList;

/**
 * Entry screen where a user is picked, checked against a PIN and stored as the app-wide user.
 */
public class LoginActivity extends AppCompatActivity {
    ArrayList<User> userList;

    Activity appActivity;
    Spinner cmbUsers;
    EditText txtPin;
    Button btnLogin;
    TextView txtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Kept so the sync menu action can pass this activity to updateAll.
        appActivity = this; // set the activity so it can be passed around.

        loadLogin();


    }

    private void loadLogin(){



        // Shared.db must exist before the users load and before any later screen reads or writes
        // data through it.
        Shared.db = new MySQLHelper(this);


        setupControls();
        setupEvents();
        loadUsers();

        weeksCheck();

    }

    @Override
    public void onResume()
    {
        // This also runs when the user returns from MainActivity, so the previous user and PIN are
        // cleared each time the screen is shown.
        super.onResume();

        // Clear the select user
        cmbUsers.setSelection(0);
        txtPin.setText("");

        //Get Load the app ver
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;

        // Get version control to display ver no.
        ((TextView) findViewById(R.id.txtVersion)).setText("V." + version);
    }

    public void loadUsers(){
        //Fetch Data
        userList = MySQLHelper.DB_Users.get();

        //Adaptor Helper
        LoginSpinnerAdapter lAdapter = new LoginSpinnerAdapter(getApplicationContext(), R.layout.item_spinner, userList, true);
        lAdapter.setDropDownViewResource(R.layout.item_spinner);
        //Spinner
        Spinner myspinner = (Spinner) findViewById(R.id.cmbUsers);
        myspinner.setAdapter(lAdapter);
    }

    private void setupControls()
    {
        cmbUsers = (Spinner) findViewById(R.id.cmbUsers);
        txtPin = (EditText) findViewById(R.id.txtPin);
        btnLogin = (Button) findViewById(R.id.btnLogin);
    }

    private void setupEvents()
    {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if the user hit the  select a user option.
                if(cmbUsers.getSelectedItemPosition() == 0)
                {
                    Toast.makeText(getApplicationContext(), "Please select a valid user", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Get the user.

                User user = (User) cmbUsers.getSelectedItem();

                // Check the pin entered matches the users stored Pin number.

                if(!user.pin.equalsIgnoreCase(txtPin.getText().toString()))
                {
                    Toast.makeText(getApplicationContext(), "PIN is incorrect. Please try again", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Login the user - Set the logged in user to this user on app level.
                Shared.Data.selectedUser = user;

                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // Sync needs a network connection. Without one, the method returns false and no update
        // starts.
        if (id == R.id.action_sync) {
            // Check if there is internet connection
            if(!isNetworkAvailable())
            {
                Toast.makeText(getApplicationContext(), "No internet connection found, please ensure you have an active connection before updating.", Toast.LENGTH_LONG).show();
                return false;
            }

            Shared.db.updateAll(this, true, appActivity);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void weeksCheck(){
    }
}
