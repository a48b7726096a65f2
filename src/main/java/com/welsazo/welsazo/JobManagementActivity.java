/*
 * Creates an inspection job from a form. The user filters a company list by search, picks a
 * company to fill the location spinner, then picks a job type and enters an optional scheduled
 * date and notes. On save, Validate checks that both spinners have moved past position 0. AddJob
 * then writes a Location_Inspection record, a link record for Shared.Data.selectedUser, and one
 * location_Inspection_Equip row per equipment item at the location, and clears the form on
 * success. Dates move between the picker and the save path as dd/MM/yyyy text.
 */
package com.welsazo.welsazo;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.welsazo.welsazo.adapters.spinners.CompanySpinnerAdapter;
import com.welsazo.welsazo.adapters.spinners.LocationSpinnerAdapter;
import com.welsazo.welsazo.helpers.DatePickerFragment;
import com.welsazo.welsazo.models.Company;
import com.welsazo.welsazo.models.Equipment;
import com.welsazo.welsazo.models.Location;
import com.welsazo.welsazo.models.Location_Inspection;
import com.welsazo.welsazo.models.Location_Inspection_User;

import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class JobManagementActivity extends AppCompatActivity {

    SearchView schCompanies;
    Spinner cmbCompanies;
    Spinner cmbLocations;
    EditText txtNotes;
    Spinner cmbJobType;
    Button btnSave;
    EditText txtJobNo;
    EditText txtScheduledDate;
    ImageView btnScheduledDate;
    DateTime datetime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_management);
        // SetupControls must run before SetupEvents, because the listeners are attached to the
        // view fields it assigns; in the other order those fields would still be null.
        SetupControls();
        SetupEvents();
        LoadCompanies("");
        // A company id of 0 fills the location spinner with only its placeholder entry until a
        // company is chosen.
        LoadLocations(0);
    }

    private void SetupControls()
    {
        schCompanies    = (SearchView) findViewById(R.id.schCompanies);
        cmbCompanies    = (Spinner) findViewById(R.id.cmbCompanies);
        cmbLocations    = (Spinner) findViewById(R.id.cmbLocations);
        txtNotes        = (EditText) findViewById(R.id.txtNotes);
        cmbJobType      = (Spinner) findViewById(R.id.cmbJobType);
        btnSave         = (Button) findViewById(R.id.btnSave);
        txtJobNo        = (EditText) findViewById(R.id.txtJobNo);
        txtScheduledDate = (EditText) findViewById(R.id.txtScheduledDate);
        btnScheduledDate = (ImageView) findViewById(R.id.btnScheduledDate);

    }

    private void SetupEvents()
    {
        schCompanies.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each change to the query reloads the companies matching the current text and
                // installs a new adapter and selection listener on the company spinner.
                LoadCompanies(schCompanies.getQuery().toString());
                return false;
            }
        });

       btnScheduledDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogFragment myFrag = new DatePickerFragment();
                    ((DatePickerFragment) myFrag).SetListener(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                            // DatePicker months are zero-based and Joda months are one-based, so a
                            // picked month of 0 becomes January; the time is set to midnight.
                            DateTime d = new DateTime(year, month + 1, dayOfMonth, 0,0);


                            txtScheduledDate.setText(d.toString("dd/MM/yyyy"));

                        }
                    });

                    // The field's current text, or today's date if the field is empty, is passed
                    // in dd/MM/yyyy form under the "date" argument for the picker fragment to
                    // start from.
                    String passedDate = txtScheduledDate.getText().toString();
                    if(passedDate.isEmpty())
                        passedDate = DateTime.now().toString("dd/MM/yyyy");

                    Bundle args = new Bundle();
                    args.putString("date", passedDate);
                    myFrag.setArguments(args);

                    myFrag.show(getSupportFragmentManager(), "datepicker");
                }
            });
        cmbJobType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Check elements are populated.
                boolean validated = Validate();
                if(!validated)
                    return;

                AddJob();
            }
        });

    }

    private boolean Validate()
    {
        boolean result = true;

        // Position 0 is the "Please Select" entry given to the adapters; because of the else-if,
        // only the first missing choice is reported.
        if(cmbCompanies.getSelectedItemPosition() == 0)
        {
            Toast.makeText(getApplicationContext(), "Please select a company", Toast.LENGTH_SHORT).show();
            result = false;
        }
        else if(cmbLocations.getSelectedItemPosition() == 0)
        {
            Toast.makeText(getApplicationContext(), "Please select a location", Toast.LENGTH_SHORT).show();
            result = false;
        }


        return result;
    }

    private void AddJob()
    {
        //Fetch Data
        SQLiteDatabase db = Shared.db.getReadableDatabase();

        // The transaction covers the equipment inserts made through db; unless
        // setTransactionSuccessful is reached, endTransaction in finally rolls them back.
        db.beginTransaction();

        try
        {
            // Location_Inspection
            String new_location_inspection_id = UUID.randomUUID().toString();
            int new_location_id = ((Location)cmbLocations.getSelectedItem()).id;
            MySQLHelper.DB_Equipment.getItemCountForLocation(new_location_id);

            //Default Data
            Location_Inspection item = new Location_Inspection();
            item.id = new_location_inspection_id;
            item.approved = false;
            item.colour_Id = 1;
            item.completed = false;
            item.created = DateTime.now().toString();

            item.deleted = false;
            item.job_No = txtJobNo.getText().toString();
            // The job type is stored as the one-based spinner position, so the first entry is
            // saved as 1.
            item.job_Type = cmbJobType.getSelectedItemPosition() + 1;
            item.notes = txtNotes.getText().toString();
            item.location_Id = ((Location)cmbLocations.getSelectedItem()).id;
            item.purpose_Of_Examination_Id = 1;
            // Scheduled Date is not mandatory
            item.scheduled_Date = txtScheduledDate.getText().toString();
            // An empty field falls back to the current time; otherwise the text must match
            // dd/MM/yyyy, and the picked day is stored as its midnight in ISO 8601 form, the same
            // format used for created.
            if(item.scheduled_Date.isEmpty())
            {
                item.scheduled_Date = DateTime.now().toString();
            }
            else
            {
                item.scheduled_Date = DateTime.parse(txtScheduledDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).toString();
            }

            // This call and the user insert below use their own getWritableDatabase handles rather
            // than db.
            MySQLHelper.DB_Location_Inspection.add(Shared.db.getWritableDatabase(), item, true);

            // Insert default user - the current logged in user
            Location_Inspection_User luser = new Location_Inspection_User();
            luser.id = UUID.randomUUID().toString();
            luser.expired = false;
            luser.location_Inspection_Id = new_location_inspection_id;
            // With no user logged in, reading the id throws, and the catch below reports the
            // failure.
            luser.tabletUser_Id = Shared.Data.selectedUser.id;
            luser.erstR_Complete = false;
            MySQLHelper.DB_Location_Inspection_Users.Add(Shared.db.getWritableDatabase(), luser, true);

            // Now create all equipment items based on assets at the location.

            ArrayList<Equipment> equipmentList = MySQLHelper.DB_Equipment.getByLocation(new_location_id);
            for(int i = 0; i<equipmentList.size(); i++)
            {
                ContentValues cv = new ContentValues();
                cv.put("id", UUID.randomUUID().toString());
                cv.put("location_Inspection_Id", new_location_inspection_id);
                cv.put("equipment_Id", equipmentList.get(i).id);
                cv.put("completed", 0);
                cv.put("toBeSynced", 1);
                long nResult = db.insert("location_Inspection_Equip", null, cv);

                // SQLiteDatabase.insert returns -1 on failure; returning here skips
                // setTransactionSuccessful, so the rows already inserted through db are rolled
                // back.
                if(nResult <= 0)
                {
                    Toast.makeText(getApplicationContext(), "Error creating job", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            db.setTransactionSuccessful();
            Toast.makeText(getApplicationContext(), "Successfully created job", Toast.LENGTH_SHORT).show();
            // The form is cleared only after a successful commit, so after an error the user can
            // correct the entries and save again.
            Clear();
        }
        catch(Exception ex)
        {
            // Any exception, including a parse failure on hand-typed date text, ends here without
            // marking the transaction successful.
            Toast.makeText(getApplicationContext(), "Error creating job", Toast.LENGTH_SHORT).show();
        }
        finally
        {
            db.endTransaction();
        }

    }

    private void Clear()
    {
        // Setting position 0 returns each spinner to its placeholder, so Validate will block an
        // immediate second save.
        cmbCompanies.setSelection(0);
        cmbLocations.setSelection(0);
        cmbJobType.setSelection(0);
        txtNotes.setText("");
        txtJobNo.setText("");
        txtScheduledDate.setText("");
    }

    private void LoadCompanies(String searchTerm)
    {
        // The list is final so the listener below can index it; the listener treats spinner
        // positions and list indices as the same.
        final ArrayList<Company> companies = MySQLHelper.DB_Companies.get(searchTerm);
        CompanySpinnerAdapter lAdapter = new CompanySpinnerAdapter(getApplicationContext(), R.layout.item_spinner, companies, true, "Please Select");
        cmbCompanies.setAdapter(lAdapter);

        cmbCompanies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0, the placeholder, does not reload locations.
                if(cmbCompanies.getSelectedItemPosition() > 0 )
                {
                    LoadLocations(companies.get(position).id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void LoadLocations(int companyId)
    {
        ArrayList<Location> locations = new ArrayList<>();
        // For an id of 0 or less the location list stays empty, so only the placeholder is shown;
        // otherwise locations for the company are fetched with an empty search term.
        if(companyId > 0)
        {
            locations = MySQLHelper.DB_Locations.getbycompany("", companyId);
        }

        LocationSpinnerAdapter lAdapter = new LocationSpinnerAdapter(getApplicationContext(), R.layout.item_spinner, locations, true, "Please Select");
        cmbLocations.setAdapter(lAdapter);

    }





}
