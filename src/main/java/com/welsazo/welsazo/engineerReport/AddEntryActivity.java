/*
 * Collects a single timesheet day entry (site number, time on site, mileage, description and total
 * time) along with a list of parts, each made of a description and a cost. Parts are added one by
 * one into a list that the RecyclerView adapter shows. Tapping a part row removes it. Save
 * validates the form and builds a Timesheet_Day_Entry that refers to the same parts list. It then
 * leaves the entry in Shared.Data.TimeSheet.entry and closes, and TimeSheetActivity picks the
 * entry up when it resumes.
 */
package com.welsazo.welsazo.engineerReport;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.Utility;
import com.welsazo.welsazo.adapters.list.TimesheetPartListAdapter;
import com.welsazo.welsazo.helpers.OnItemClickListener;
import com.welsazo.welsazo.models.timesheet.Timesheet_Day_Entry;
import com.welsazo.welsazo.models.timesheet.Timesheet_Part;

import java.util.ArrayList;

public class AddEntryActivity extends AppCompatActivity {

    /****************
     * Members
     ****************/
    RecyclerView lv_Parts;
    EditText txtDescription, txtSiteNum, txtMileage, txtTimeSite, txtTimeTotal, txtPartCost, txtPartDescription;
    Button btnSave, btnAddPart, btnCancel;
    /**
     * Parts added on this screen, in the order they were entered. The adapter and the saved entry
     * both hold this same list object.
     */
    ArrayList<Timesheet_Part> timesheet_parts;
    TimesheetPartListAdapter timesheetPartListAdapter;

    /****************
     * Lifecycle
     ****************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_entry);
        // SetupControls has to run first, because SetupEvents attaches listeners to buttons that
        // are still null until findViewById has been called.
        SetupControls();
        SetupEvents();
        PopulateData();
    }

    /****************
     * Init
     ****************/
    private void SetupControls(){

        txtDescription = (EditText)findViewById(R.id.txtDescription);
        txtSiteNum = (EditText)findViewById(R.id.txtSiteNum);
        txtMileage = (EditText)findViewById(R.id.txtMileage);
        txtTimeSite = (EditText)findViewById(R.id.txtTimeSite);
        txtPartCost = (EditText)findViewById(R.id.txtPartCost);
        txtPartDescription = (EditText)findViewById(R.id.txtPartDescription);
        btnAddPart = (Button)findViewById(R.id.btnAddPart);
        txtTimeTotal = (EditText)findViewById(R.id.txtTimeTotal);
        btnSave = (Button)findViewById(R.id.btnSave);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        lv_Parts = (RecyclerView) findViewById(R.id.lv_Parts);

        timesheet_parts = new ArrayList<>();

        // One column with vertical orientation, so the parts appear as a plain top-to-bottom list.
        GridLayoutManager layoutManager2 = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL,false);
        lv_Parts.setLayoutManager(layoutManager2);

        //Set Parts Adapter
        timesheetPartListAdapter = new TimesheetPartListAdapter(timesheet_parts, new OnItemClickListener() {
            @Override
            public void rowClicked(int position) {
                // The row is removed at once, with no confirmation. The full refresh redraws every
                // row, since every position after the removed one shifts up by one.
                timesheet_parts.remove(position);
                timesheetPartListAdapter.notifyDataSetChanged();
            }
        });
        lv_Parts.setAdapter(timesheetPartListAdapter);

    }

    private void SetupEvents(){

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes only when SaveEntry returns true. Otherwise it stays open and
                // a toast names the first field that failed.
                if(SaveEntry())
                    finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnAddPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks stop at the first failure, so an empty description is reported even
                // if the cost is also blank. The cost is parsed only after Utility.isFloat accepts
                // it.
                if(txtPartDescription.getText().toString().isEmpty()){
                    Toast.makeText(getApplicationContext(), "Please enter a part Description", Toast.LENGTH_SHORT).show();
                }
                else if(txtPartCost.getText().toString().isEmpty()){
                    Toast.makeText(getApplicationContext(), "Please enter a part cost", Toast.LENGTH_SHORT).show();
                }
                else if(!Utility.isFloat(txtPartCost.getText().toString())){
                    Toast.makeText(getApplicationContext(), "Please enter the cost without any symbols", Toast.LENGTH_SHORT).show();
                }
                else {
                    Timesheet_Part timesheet_part = new Timesheet_Part();
                    timesheet_part.cost = Float.valueOf(txtPartCost.getText().toString());
                    timesheet_part.partDescription = txtPartDescription.getText().toString();

                    timesheet_parts.add(timesheet_part);
                    timesheetPartListAdapter.notifyDataSetChanged();

                    // Clearing both fields readies the form for the next part. Nothing stops the
                    // same description and cost from being added again as a second row.
                    txtPartCost.setText("");
                    txtPartDescription.setText("");

                }
            }
        });



    }

    private void PopulateData(){

    }

    private Boolean SaveEntry(){

        // Every blank-field check runs before the two time-format checks. A blank total time is
        // therefore reported ahead of a badly formatted time on site.
        if(txtSiteNum.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Please enter a site Number", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(txtTimeSite.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Please enter time on site", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(txtMileage.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Please enter mileage", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(txtDescription.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Please enter description", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(txtTimeTotal.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Please enter total time (hrs)", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(!Utility.isTime(txtTimeSite.getText().toString())){
            Toast.makeText(getApplicationContext(), "Please enter time on site in valid format (HH:MM)", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(!Utility.isTime(txtTimeTotal.getText().toString())){
            Toast.makeText(getApplicationContext(), "Please enter total time in valid format (HH:MM)", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Both times are stored as whatever Utility.convertTime returns rather than as the text
        // typed. Mileage is parsed as a whole number.
        Timesheet_Day_Entry entry = new Timesheet_Day_Entry();
        entry.siteNum = txtSiteNum.getText().toString();
        entry.timeOnSite = Utility.convertTime(txtTimeSite.getText().toString());
        entry.mileage = Integer.parseInt(txtMileage.getText().toString());
        entry.description = txtDescription.getText().toString();
        entry.timeTotal = Utility.convertTime(txtTimeTotal.getText().toString());
        entry.parts = timesheet_parts;

        // Nothing is written to the database here. TimeSheetActivity.onResume appends this entry
        // to its list and sets the field back to null.
        Shared.Data.TimeSheet.entry = entry;

        return true;
    }

}
