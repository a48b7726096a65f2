/*
 * First inspection step: the user picks a colour and a purpose, says whether this is a first
 * examination and, if it is, whether the installation was correct. onCreateView finds the views,
 * links the exam answer to the install panel, and fills defaults from the selected equipment and
 * job. init then replaces those defaults with values already held in Shared.Data.Inspection.
 * saveData copies the answers back and writes the chosen colour to the job and, when it differs,
 * to its location_Inspections row.
 */
package com.welsazo.welsazo.rote;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.adapters.spinners.ColourSpinnerAdapter;
import com.welsazo.welsazo.helpers.ValidatedFragment;
import com.welsazo.welsazo.models.Colour;

import java.util.ArrayList;

public class FragmentInspectionStep1 extends ValidatedFragment {

    View rootView;

    RadioGroup rbGroupExam;
    RadioGroup rbGroupInstall;
    RadioButton rbExamNo;
    RadioButton rbExamYes;
    RadioButton rbInstalledNo;
    RadioButton rbInstalledYes;
    LinearLayout panelInstall;
    Spinner cmbColours;
    Spinner cmbPurposes;

    ColourSpinnerAdapter adapter;
    ArrayList<Colour> colours;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inspection_step1, container, false);

        // Order matters: views are found before listeners and defaults use them, and init runs
        // last so stored answers replace the defaults.
        SetupControls();
        SetupEvents();
        PopulateDefaultData();
        init();

        return rootView;
    }

    @Override
    public void init() {
        try {
            super.init();
            if (Shared.Data.Inspection.first_Examination) {
                // Checking a button fires the exam group's listener, so the install panel follows
                // the restored answer.
                rbExamYes.setChecked(true);
            } else {
                rbExamNo.setChecked(true);
            }

            if (Shared.Data.Inspection.installed_Correctly) {
                rbInstalledYes.setChecked(true);
            } else {
                rbInstalledNo.setChecked(true);
            }

            // Selects the row whose id matches the stored colour_Id; the loop has no break, so the
            // last match wins.
            for (int i = 0; i < cmbColours.getCount(); i++) {
                Colour colour = (Colour) cmbColours.getItemAtPosition(i);
                if (colour.id == Shared.Data.Inspection.colour_Id) {
                    cmbColours.setSelection(i);
                }
            }

            // purpose_Id holds a spinner position, since saveData stores it that way, so it maps
            // straight back to a selection.
            cmbPurposes.setSelection(Shared.Data.Inspection.purpose_Id);
        } catch (Exception e) {

        }
    }

    private void SetupControls() {
        panelInstall = rootView.findViewById(R.id.panelInstall);
        rbExamNo = rootView.findViewById(R.id.rbExamNo);
        rbExamYes = rootView.findViewById(R.id.rbExamYes);
        rbInstalledNo = rootView.findViewById(R.id.rbInstalledNo);
        rbInstalledYes = rootView.findViewById(R.id.rbInstalledYes);
        rbGroupExam = rootView.findViewById(R.id.rbGroupExam);
        rbGroupInstall = rootView.findViewById(R.id.rbGroupInstall);
        cmbPurposes = rootView.findViewById(R.id.cmbPurposes);
        cmbColours = rootView.findViewById(R.id.cmbColours);
    }

    private void SetupEvents() {
        // No hides the install panel and Yes shows it; install answers keep their state while
        // hidden.
        rbGroupExam.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbExamNo.isChecked()) {
                    panelInstall.setVisibility(View.GONE);
                }
                if (rbExamYes.isChecked()) {
                    panelInstall.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void PopulateDefaultData() {
        //Set the default purpose from the equipment's inspection interval.
        if (Shared.Data.selectedEquip.inspection_Interval == 6) {
            // Interval 6 selects purpose row 1, 12 selects row 2 and any other value selects row
            // 3; row 0 is refused by isValid.
            cmbPurposes.setSelection(1);
        } else if (Shared.Data.selectedEquip.inspection_Interval == 12) {
            cmbPurposes.setSelection(2);
        } else {
            cmbPurposes.setSelection(3);
        }

        // When this changes the checked button, the exam listener hides the install panel.
        rbExamNo.setChecked(true);
        colours = Shared.db.DB_Colours.get();
        //Populate Colours
        adapter = new ColourSpinnerAdapter(getContext(), R.layout.item_spinner, colours, true, "Select Colour");
        // Position 0 is treated as no colour: the searches below start at 1, and isValid rejects
        // positions under 1.
        cmbColours.setAdapter(adapter);

        //Set the default colour to the Job Colour if there is one already.
        for (int i = 1; i < cmbColours.getCount(); i++) {
            Colour colour = (Colour) cmbColours.getItemAtPosition(i);
            // Ids are compared as strings, ignoring case; the first match is selected and the
            // search stops.
            if (colour.id.toString().equalsIgnoreCase(Shared.Data.selectedJob.colour_Id.toString())) {
                cmbColours.setSelection(i);
                break;
            }
        }

        //If there was no colour found, set colour to none.
        if (cmbColours.getSelectedItemPosition() == 0) {
            // Falls back to the colour named None; if that is missing too, position 0 stays and
            // isValid asks for a colour.
            for (int i = 1; i < cmbColours.getCount(); i++) {
                Colour colour = (Colour) cmbColours.getItemAtPosition(i);
                if (colour.colour_Name.equalsIgnoreCase("None")) {
                    cmbColours.setSelection(i);
                    break;
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        // The first failing check shows a toast and returns false; an install answer is required
        // only when the exam answer is Yes.
        if (cmbColours.getSelectedItemPosition() < 1) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a colour.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (cmbPurposes.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a purpose.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!rbExamNo.isChecked() && !rbExamYes.isChecked()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a response before continuing", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (rbExamYes.isChecked()) {
            if (!rbInstalledNo.isChecked() && !rbInstalledYes.isChecked()) {
                Toast.makeText(getActivity().getApplicationContext(), "Please select a response before continuing", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean saveData() {
        // The in-memory job colour is set first, so needsUpdating compares the stored row against
        // the new value.
        Shared.Data.selectedJob.colour_Id = ((Colour)cmbColours.getSelectedItem()).id;
        if (needsUpdating()) {
            SQLiteDatabase db = Shared.db.getWritableDatabase();
            // Also flags the row with toBeSynced = 1; both values are bound as strings.
            db.execSQL("UPDATE location_Inspections SET colour_Id = ?, toBeSynced = 1 WHERE id = ?", new String[]{String.valueOf(Shared.Data.selectedJob.colour_Id), Shared.Data.selectedJob.id});
        }

        Shared.Data.Inspection.colour_Id = ((Colour)cmbColours.getSelectedItem()).id;
        Shared.Data.Inspection.purpose_Id = cmbPurposes.getSelectedItemPosition();
        Shared.Data.Inspection.first_Examination = rbExamYes.isChecked();
        // Copied even when the install panel is hidden, taking whatever the install buttons show.
        Shared.Data.Inspection.installed_Correctly = rbInstalledYes.isChecked();

        return true;
    }

    /**
     * Returns true only when the job's location_Inspections row exists and its colour_Id differs
     * from the in-memory value. Example: stored 3 and selected 5 give true; with no row it returns
     * false and no UPDATE is sent.
     */
    private Boolean needsUpdating() {
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        String sqlCheck = "SELECT colour_Id FROM location_Inspections WHERE id = ?";

        Cursor cur = db.rawQuery(sqlCheck, new String[]{Shared.Data.selectedJob.id});
        Boolean output = false;

        if (cur.moveToFirst()) {
            int column = cur.getColumnIndex("colour_Id");
            int outputInt = cur.getInt(column);
            if (outputInt != Shared.Data.selectedJob.colour_Id) {
                output = true;
            }
        }
        cur.close();

        return output;
    }
}
