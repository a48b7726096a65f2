/*
 * A tab of the service inspection screen that collects the inspection date, the next inspection
 * date and a safe-for-use choice, then stores the finished inspection. onCreateView inflates the
 * layout, finds the views and attaches listeners; init fills both dates from today and the service
 * interval. Save runs saveService, which asks the host ServiceInspectionActivity to validate every
 * tab and confirms PASS or FAIL in a dialog. On YES, saveInspection builds a Service_Inspection
 * from the form and the current selections in Shared.Data, writes it through Shared.db and returns
 * to SelectEquipmentActivity. Dates are shown as dd/MM/yyyy text and parsed back from the same
 * pattern when saving.
 */
package com.welsazo.welsazo.servicing;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.welsazo.welsazo.MySQLHelper;
import com.welsazo.welsazo.R;
import com.welsazo.welsazo.SelectEquipmentActivity;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.helpers.DatePickerFragment;
import com.welsazo.welsazo.helpers.ValidatedFragment;
import com.welsazo.welsazo.models.Equipment;
import com.welsazo.welsazo.models.Service_Inspection;
import com.welsazo.welsazo.models.Service_Inspection_Question;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class FragmentSave extends ValidatedFragment {
    EditText txtInspectionDate;
    EditText txtNextInspectionDate;

    RadioButton rbSafeNo;
    RadioButton rbSafeYes;
    RadioGroup rbGroupSafeForUse;
    Button btnSave;

    ImageView btnInspectionDateSet;
    ImageView btnNextInspectionDateSet;

    /**
     * Inflated view that setupControls searches, so it must be assigned before setupControls runs.
     */
    View rootView;

    public FragmentSave() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_service_save, container, false);

        // setupControls must run first: setupEvents attaches listeners to the fields it fills, and
        // they would still be null otherwise.
        setupControls();
        setupEvents();

        return rootView;
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private void setupControls() {
        txtInspectionDate = (EditText) rootView.findViewById(R.id.txtInspectionDate);
        txtNextInspectionDate = (EditText) rootView.findViewById(R.id.txtNextInspectionDate);
        rbSafeNo = (RadioButton) rootView.findViewById(R.id.rbSafeNo);
        rbSafeYes = (RadioButton) rootView.findViewById(R.id.rbSafeYes);
        rbGroupSafeForUse = (RadioGroup) rootView.findViewById(R.id.rbSafeForUse);
        btnSave = (Button) rootView.findViewById(R.id.btnSave);

        btnInspectionDateSet = (ImageView) rootView.findViewById(R.id.btnInspectionDateSet);
        btnNextInspectionDateSet = (ImageView) rootView.findViewById(R.id.btnNextInspectionDateSet);
    }

    private void setupEvents() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveService();
            }
        });

        btnInspectionDateSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new picker is built on each click, and its listener is set before show so the
                // chosen date writes back to this field.
                DialogFragment newFragment = new DatePickerFragment();

                ((DatePickerFragment) newFragment).SetListener(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months start at 0 and Joda months at 1, so a picked month 2
                        // becomes 3 here; the time is set to midnight and only the day is kept.
                        DateTime date = new DateTime(year, (month + 1), day, 0, 0);
                        String formattedDate = date.toString("dd/MM/yyyy");
                        txtInspectionDate.setText(formattedDate);
                    }
                });

                Bundle args = new Bundle();
                // The picker gets the field's current text under the "date" key.
                args.putString("date", txtInspectionDate.getText().toString());

                newFragment.setArguments(args);
                // Both date buttons show their pickers under the same "datePicker" tag.
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        btnNextInspectionDateSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new DatePickerFragment();

                ((DatePickerFragment) newFragment).SetListener(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Same conversion as the inspection date: the 0-based month is shifted by
                        // one and only the day is kept.
                        DateTime date = new DateTime(year, (month + 1), day, 0, 0);
                        String formattedDate = date.toString("dd/MM/yyyy");
                        txtNextInspectionDate.setText(formattedDate);
                    }
                });

                Bundle args = new Bundle();
                args.putString("date", txtNextInspectionDate.getText().toString());

                newFragment.setArguments(args);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        // The listener fires on every change, but the body acts only when No has just become
        // checked. It clears Yes by hand and offers to pull the next inspection date forward to
        // today.
        rbSafeNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rbSafeNo.isChecked()) {
                    rbSafeYes.setChecked(false);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Next Inspection Date");
                    builder.setMessage("You have selected this item is not safe for use. Would you like to amend the next inspection date to today?")
                            .setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Today's date is written in the same dd/MM/yyyy pattern that
                                    // saveInspection parses. Choosing NO leaves the next date
                                    // unchanged.
                                    String text = new DateTime().toString("dd/MM/yyyy");
                                    txtNextInspectionDate.setText(text);
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        rbSafeYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the No listener without a dialog, so choosing Yes does not change the
                // next inspection date.
                if (rbSafeYes.isChecked()) {
                    rbSafeNo.setChecked(false);
                }
            }
        });
    }

    @Override
    public void init() {
        // Inspection date becomes today, and the next date becomes today plus the interval in
        // months. The location's interval is the default, and a nonzero equipment interval
        // replaces it. For example, with a location of 12 and equipment of 6 the result is six
        // months; with equipment of 0 it is twelve. Joda's plusMonths clamps to the last valid day
        // when the target month is shorter.
        super.init();

        // Inspection date
        txtInspectionDate.setText(DateTime.now().toString("dd/MM/yyyy"));

        // Get interval
        int service_interval = Shared.db.DB_Locations.getById(Shared.Data.selectedJob.location_Id).service_Interval;
        // Get equipment
        Equipment equip = Shared.db.DB_Equipment.get(Shared.Data.selectedEquip.equipment_Id);
        if (equip.interval != 0) {
            service_interval = equip.interval;
        }
        // Set next inspection date
        txtNextInspectionDate.setText(DateTime.now().plusMonths(service_interval).toString("dd/MM/yyyy"));
    }

    // ------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------

    private void saveService() {
        // The cast requires the host to be ServiceInspectionActivity; if any tab fails validation,
        // no dialog is shown and nothing is saved.
        if (!((ServiceInspectionActivity) this.getActivity()).validateTabs())
            return;

        // With neither button checked the dialog still says FAIL. The check for a missing choice
        // happens only after YES, inside saveInspection.
        boolean safe = rbSafeYes.isChecked();
        String safeText = "FAIL";
        if (safe) {
            safeText = "PASS";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Inspection Status");
        builder.setMessage("Are you sure this item is a " + safeText + "?")
                .setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The record is built and written only on YES; NO just closes the dialog.
                        saveInspection();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void saveInspection() {
        // Validate
        if (!rbSafeNo.isChecked() && !rbSafeYes.isChecked()) {
            // Returns before anything is built or written, so the form stays as it is.
            Toast.makeText(getActivity().getApplicationContext(), "Please check if this item is safe for use", Toast.LENGTH_SHORT).show();
            return;
        }

        // Build inspection record
        Service_Inspection ins_inspection = new Service_Inspection();
        // Every id here comes from Shared.Data, so the equipment, user, job and purpose must
        // already be selected before this runs.
        ins_inspection.equipment_Id = Shared.Data.selectedEquip.equipment_Id;
        // Keeps the chosen day and adds the current hour and minute, with seconds always 00;
        // picking day 05/03 at 14:30 gives year/03/05 14:30:00.
        ins_inspection.inspected_At = DateTime.parse(txtInspectionDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy"))
                .plusHours(DateTime.now().getHourOfDay())
                .plusMinutes(DateTime.now().getMinuteOfHour())
                .toString("yyyy/MM/dd HH:mm:ss");
        // The tablet user is taken from the selected user, and the location inspection id comes
        // from the selected job.
        ins_inspection.tabletUser_Id = Shared.Data.selectedUser.id;
        ins_inspection.location_Inspection_Id = Shared.Data.selectedJob.id;
        // Always false here, because this screen records an inspected item.
        ins_inspection.missing = false;
        // Past the earlier check exactly one button is checked, so this is false only when No was
        // chosen.
        ins_inspection.safe_For_Use = rbSafeYes.isChecked();
        // Converts the display pattern dd/MM/yyyy to the stored yyyy/MM/dd. Joda's parse throws
        // IllegalArgumentException if the field text does not match the pattern.
        ins_inspection.next_Inspection_Date = DateTime.parse(txtNextInspectionDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).toString("yyyy/MM/dd");
        ins_inspection.purpose_Of_Examination_Id = Shared.Data.Inspection.purpose_Id;
        // The colour is taken from the selected job, not from the equipment.
        ins_inspection.colour_Id = Shared.Data.selectedJob.colour_Id;

        // Add questions
        ins_inspection.questions = Service_Inspection_Question.convert(((ServiceInspectionActivity) getActivity()).getQuestions());

        // Save inspection
        long result = Shared.db.DB_Service_Inspections.add(Shared.db.getWritableDatabase(), ins_inspection);
        // Only a positive result counts as saved. Otherwise only the error toast is shown and the
        // user stays on the form.
        if (result > 0) {
            // Mark the equipment as completed for this job
            Shared.db.DB_Location_Inspection_Equip.markCompleted(Shared.Data.selectedJob.id, Shared.Data.selectedEquip.equipment_Id);

            // Clear temp data
            Shared.db.DB_Service_Temp_Images.clear();

            ((ServiceInspectionActivity) getActivity()).saveTempQuestions();

            // Reached only after the equipment is marked completed, the temp images are cleared
            // and the temp questions are saved.
            Toast.makeText(getContext(), "Successfully saved inspection.", Toast.LENGTH_SHORT).show();

            // Return to equipment selection
            Intent i = new Intent(getContext(), SelectEquipmentActivity.class);
            // If SelectEquipmentActivity is already on the back stack, the activities above it are
            // closed and it is brought forward instead of opening a new copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            // Finishes the host activity so going back does not return to the saved inspection.
            getActivity().finish();
        } else {
            // Nothing else is written or cleared here, so the user can try saving again.
            Toast.makeText(getContext(), "Error saving inspection.", Toast.LENGTH_SHORT).show();
        }
    }
}
