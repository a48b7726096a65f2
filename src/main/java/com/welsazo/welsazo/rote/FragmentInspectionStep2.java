/*
 * Edits the danger-to-persons section of the inspection held in Shared.Data.Inspection.
 * onCreateView inflates the layout, setupControls binds the views and starts with three panels
 * disabled, and setupEvents attaches listeners that enable the panels in a chain: typing in the
 * danger field enables the immediate panel, "No" there enables the become panel, and "Yes" there
 * enables the repair panel. init copies the stored values into the views, isValid checks the
 * answers, and saveData writes them back. init reads the view fields, so it needs onCreateView to
 * have run first.
 */
package com.welsazo.welsazo.rote;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.Utility;
import com.welsazo.welsazo.helpers.DatePickerFragment;
import com.welsazo.welsazo.helpers.ValidatedFragment;

import org.joda.time.DateTime;

public class FragmentInspectionStep2 extends ValidatedFragment
{
    View rootView;

    LinearLayout panelDetails;
    LinearLayout panelImmediate;
    LinearLayout panelBecome;
    LinearLayout panelRepair;
    EditText txtDangerToPersons;
    RadioButton rbImmediateYes;
    RadioButton rbImmediateNo;
    RadioGroup rbGroupImmediate;
    RadioButton rbDangerYes;
    RadioButton rbDangerNo;
    RadioGroup rbGroupDanger;
    EditText txtRepair;
    TextView txtRepairDate;
    ImageView btnRepairDate;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The views are bound before the listeners are attached, so the default checks made in
        // setupControls do not fire the listeners.
        rootView = inflater.inflate(R.layout.fragment_inspection_step2,container,false);
        setupControls();
        setupEvents();

        return rootView;
    }
    public void init()
    {
        try
        {
            super.init();

            // A null or "NONE" value means no danger. The panels are disabled after setText
            // because setText fires the text watcher, which would otherwise leave the immediate
            // panel enabled.
            if ((Shared.Data.Inspection.danger_To_Persons == null) || (Shared.Data.Inspection.danger_To_Persons.equals("NONE")))
            {
                Shared.Data.Inspection.danger_To_Persons = "NONE";
                txtDangerToPersons.setText(Shared.Data.Inspection.danger_To_Persons);

                Utility.disableEnableControls(false, panelImmediate);
                Utility.disableEnableControls(false, panelBecome);
                Utility.disableEnableControls(false, panelRepair);

            }
            else
            {
                // setText fires the text watcher here too. That enables the immediate panel, and
                // also the become panel while "No" is still checked.
                txtDangerToPersons.setText(Shared.Data.Inspection.danger_To_Persons);
                // A null Boolean means no answer was recorded, which leaves the default "No" from
                // setupControls in place.
                if (Shared.Data.Inspection.immediate_To_Persons != null)
                {
                    // The immediate answer is applied before the become answer. Checking "Yes"
                    // fires the group listener, which forces the become answer back to "No".
                    if (Shared.Data.Inspection.immediate_To_Persons == true)
                        rbImmediateYes.setChecked(true);
                    else
                        rbImmediateNo.setChecked(true);
                }
                if (Shared.Data.Inspection.become_Danger_To_Persons != null)
                {
                    if (Shared.Data.Inspection.become_Danger_To_Persons == true)
                        rbDangerYes.setChecked(true);
                    else
                        rbDangerNo.setChecked(true);
                }
                // The repair fields are filled last. Checking the become "No" button clears them
                // through the group listener, so filling them earlier would lose the stored text.
                txtRepair.setText(Shared.Data.Inspection.repair);
                txtRepairDate.setText(Shared.Data.Inspection.repair_Date);
            }
        }
        catch(Exception ex)
        {
        }
    }
    private void setupControls()
    {
        panelDetails = rootView.findViewById(R.id.panelDetails);
        txtDangerToPersons = rootView.findViewById(R.id.txtDangerToPersons);

        panelImmediate = rootView.findViewById(R.id.panelImmediate);
        panelBecome = rootView.findViewById(R.id.panelBecome);
        panelRepair = rootView.findViewById(R.id.panelRepair);

        rbImmediateYes = rootView.findViewById(R.id.rbImmediateYes);
        rbImmediateNo = rootView.findViewById(R.id.rbImmediateNo);
        rbGroupImmediate = rootView.findViewById(R.id.rbGroupImmediate);

        rbDangerYes = rootView.findViewById(R.id.rbDangerYes);
        rbDangerNo = rootView.findViewById(R.id.rbDangerNo);
        rbGroupDanger = rootView.findViewById(R.id.rbGroupDanger);

        txtRepair = rootView.findViewById(R.id.txtRepair);
        txtRepairDate = rootView.findViewById(R.id.txtRepairDate);
        btnRepairDate = rootView.findViewById(R.id.btnRepairDate);

        // All three dependent panels start disabled, with both questions defaulting to "No". Only
        // the danger text or init re-enables them.
        Utility.disableEnableControls(false, panelImmediate);
        Utility.disableEnableControls(false, panelBecome);
        Utility.disableEnableControls(false, panelRepair);

        rbImmediateNo.setChecked(true);
        rbDangerNo.setChecked(true);

    }
    private void setupEvents()
    {
        // "No" opens the become question. "Yes" disables it and forces it back to "No". If "Yes"
        // was checked there, that change fires the second listener, which disables the repair
        // panel and clears the repair text and date.
        rbGroupImmediate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbImmediateNo.getId())
                    Utility.disableEnableControls(true, panelBecome);
                else
                {
                    Utility.disableEnableControls(false, panelBecome);
                    rbDangerNo.setChecked(true);
                }
            }
        });
        // Only a "Yes" answer here enables the repair fields. Any other selection disables them
        // and clears the text and date, so a stale repair is not kept.
        rbGroupDanger.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == rbDangerYes.getId())
                    Utility.disableEnableControls(true, panelRepair);
                else
                {
                    Utility.disableEnableControls(false, panelRepair);
                    txtRepair.setText("");
                    txtRepairDate.setText("");
                }
            }
        });
        btnRepairDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DialogFragment picker = new DatePickerFragment();
                ((DatePickerFragment)picker).SetListener(new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added. For example,
                        // dayOfMonth 5 with month 2 becomes the text "05/03/" followed by the
                        // year.
                        DateTime dt = new DateTime(year, month+1, dayOfMonth, 0, 0);
                        txtRepairDate.setText(dt.toString("dd/MM/yyyy"));
                    }
                });

                Bundle args = new Bundle();
                String value = txtRepairDate.getText().toString();
                // The picker receives the current field text under "date", or today's date when
                // the field is empty. Both use the dd/MM/yyyy pattern that the listener above
                // writes.
                args.putString("date", ((value.isEmpty()) ? DateTime.now().toString("dd/MM/yyyy") : value));
                picker.setArguments(args);

                picker.show(getFragmentManager(), "datePicker");
            }
        });
        txtDangerToPersons.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text change, including the setText calls in init, enables the immediate
                // panel. The become panel is enabled only while "No" is checked, matching the rule
                // in the group listener. Clearing the text never disables anything.
                Utility.disableEnableControls(true, panelImmediate);
                if (rbImmediateNo.isChecked())
                    Utility.disableEnableControls(true, panelBecome);
            }
        });
    }

    /**
     * Navigation is never blocked here. Both handlers return true whatever the view state is.
     */
    public Boolean handlePrevious()
    {
        return true;
    }
    public Boolean handleNext()
    {
        return true;
    }
    public boolean isValid()
    {
        // This check fails only when neither immediate button is checked and the repair text is
        // not exactly "NONE".
        if (!rbImmediateNo.isChecked() && !rbImmediateYes.isChecked() && !txtRepair.getText().toString().equals("NONE"))
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a response before continuing", Toast.LENGTH_SHORT).show();
            return false;
        }
        else
        {
            // After "No", the become question must be answered, and a "Yes" there requires a
            // repair date. The repair text itself is not checked.
            if (rbImmediateNo.isChecked())
            {
                if (!rbDangerNo.isChecked() && !rbDangerYes.isChecked())
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Please select a response before continuing", Toast.LENGTH_SHORT).show();
                    return false;
                }

                if (rbDangerYes.isChecked())
                {
                    if (txtRepairDate.getText().toString().isEmpty())
                    {
                        Toast.makeText(getActivity().getApplicationContext(), "Please enter a repair date for the above defect.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        return true;
    }
    public boolean saveData()
    {
        // All five fields are written every time, without a validity check. The two answers are
        // stored as plain true or false, so after a save the null branches in init no longer
        // apply.
        Shared.Data.Inspection.danger_To_Persons = txtDangerToPersons.getText().toString();
        Shared.Data.Inspection.immediate_To_Persons = rbImmediateYes.isChecked();
        Shared.Data.Inspection.become_Danger_To_Persons = rbDangerYes.isChecked();
        Shared.Data.Inspection.repair = txtRepair.getText().toString();
        Shared.Data.Inspection.repair_Date = txtRepairDate.getText().toString();

        return true;
    }
}
