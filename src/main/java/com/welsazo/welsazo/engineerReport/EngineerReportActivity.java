/*
 * Collects an engineer's report for a job: works done, a weekly timesheet, parts used, completion
 * status and equipment details. The report is stored through MySQLHelper. Changes to the text
 * fields (except the job number), the radios, the timesheet days and the parts are each written as
 * a Gson JSON draft into the "ERSTR" preferences, keyed by the selected job's id.
 * loadSerialisedData restores that draft when the screen opens, so onCreate builds the lists and
 * adapters before loading. Completing runs validate, then saves directly when standalone, or first
 * collects a client name and signature in a dialog; a successful save deletes the draft and leaves
 * the screen.
 */
package com.welsazo.welsazo.engineerReport;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.MainActivity;
import com.welsazo.welsazo.MySQLHelper;
import com.welsazo.welsazo.R;
import com.welsazo.welsazo.SelectJobActivity;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.Utility;
import com.welsazo.welsazo.adapters.list.PartAdapter;
import com.welsazo.welsazo.adapters.list.ReportableTimesheetAdapter;
import com.welsazo.welsazo.adapters.spinners.PartSpinnerAdapter;
import com.welsazo.welsazo.helpers.OnItemClickListener;
import com.welsazo.welsazo.helpers.RecyclerItemClickListener;
import com.welsazo.welsazo.helpers.TimePickerFragment;
import com.welsazo.welsazo.models.Engineer_Report;
import com.welsazo.welsazo.models.Engineer_Report_Part;
import com.welsazo.welsazo.models.Engineer_Report_Timesheet;
import com.welsazo.welsazo.models.Part;
import com.welsazo.welsazo.models.serialised.SerialisedERSTR;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Minutes;

/**
 * Reads the current job and user from Shared.Data throughout, for the draft key, the report fields
 * and the inspection rows updated after saving.
 */
public class EngineerReportActivity extends AppCompatActivity {
    /**
     * Starts as seven blank days from initialiseTimesheets; a loaded draft replaces the contents
     * in place, so the timesheet adapter keeps the same list object.
     */
    ArrayList<Engineer_Report_Timesheet> timesheets = new ArrayList<Engineer_Report_Timesheet>();
    /**
     * Mutated in place by loading, adding and removing; the instance created in setupPartAdapter
     * and handed to PartAdapter is the one used from then on.
     */
    ArrayList<Part> partList;
    PartAdapter partAdapter;
    ReportableTimesheetAdapter adapter;
    /**
     * One JSON draft string per job id; the editor is reused for every write, and apply saves
     * without blocking the UI thread.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    // CONTROLS
    LinearLayout layoutJobNo;
    EditText txtJobNo;
    EditText txtWorks;
    EditText txtFurtherWorks;
    RecyclerView lv_Timesheet;
    Spinner cmbParts;
    EditText txtPartNo;
    RecyclerView lv_Parts;
    Button btnAddPart;
    Button btnSearch;
    RadioButton rbCompleteNo;
    RadioButton rbCompleteYes;
    Button btnComplete;
    TextView txtMessage;

    LinearLayout layoutEquipment;
    EditText txtCraneNo;
    EditText txtSerialNo;
    EditText txtEquipment;

    /**
     * Decides whether a typed job number or a client signature is asked for, what goes into the
     * report, and which screen follows a save.
     */
    Boolean standalone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineer_report);

        sharedPref = getSharedPreferences("ERSTR", MODE_PRIVATE);
        editor = sharedPref.edit();

        standalone = getIntent().getBooleanExtra("standalone", false); // If the engineer is here for their own requirements from the main menu.

        // Controls must be found before events attach to them, and both adapters must exist before
        // loadSerialisedData notifies them.
        setupControls();
        setupEvents();
        initialiseTimesheets();
        setupPartAdapter();

        if (standalone) { // If the engineer needs to write down the job number
            layoutJobNo.setVisibility(View.VISIBLE);
        } else {
            layoutJobNo.setVisibility(View.GONE);
        }

        // The equipment section is always hidden here, yet its fields are still restored, drafted
        // and copied into the report.
        layoutEquipment.setVisibility(View.GONE);

        loadSerialisedData();
    }

    private void loadSerialisedData() {
        // An empty default means no draft, so nothing changes and the seven blank days stay.
        String json = sharedPref.getString(Shared.Data.selectedJob.id, "");
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<SerialisedERSTR>() { }.getType();
            SerialisedERSTR erstr = gson.fromJson(json, type);

            // The draft listeners are already attached, so each restored field triggers
            // serialiseData; further works is restored last, so the final write holds the whole
            // loaded state.
            txtCraneNo.setText(erstr.craneNo);
            txtSerialNo.setText(erstr.serialNo);
            txtEquipment.setText(erstr.equipment);
            txtWorks.setText(erstr.works);

            // Clearing and refilling keeps the list object the adapter was built with.
            timesheets.clear();
            timesheets.addAll(erstr.timesheets);
            adapter.notifyDataSetChanged();

            partList.clear();
            partList.addAll(erstr.parts);
            partAdapter.notifyDataSetChanged();

            if (erstr.complete) {
                rbCompleteYes.setChecked(true);
            } else {
                rbCompleteNo.setChecked(true);
            }

            txtFurtherWorks.setText(erstr.furtherWorks);
        }
    }

    /**
     * Snapshots the whole form and overwrites the job's previous draft. The job number is not part
     * of it, so a standalone draft comes back without one.
     */
    private void serialiseData() {
        SerialisedERSTR erstr = new SerialisedERSTR();
        erstr.craneNo = txtCraneNo.getText().toString();
        erstr.serialNo = txtSerialNo.getText().toString();
        erstr.equipment = txtEquipment.getText().toString();
        erstr.works = txtWorks.getText().toString();
        erstr.timesheets = timesheets;
        erstr.parts = partList;
        erstr.complete = rbCompleteYes.isChecked();
        erstr.furtherWorks = txtFurtherWorks.getText().toString();

        String json = new Gson().toJson(erstr);
        editor.putString(Shared.Data.selectedJob.id, json);
        editor.apply();
    }

    private void setupControls() {
        layoutJobNo = findViewById(R.id.layoutJobNo);
        txtJobNo = findViewById(R.id.txtJobNo);
        txtWorks = findViewById(R.id.txtWorks);
        txtFurtherWorks = findViewById(R.id.txtFurtherWorks);

        lv_Timesheet = findViewById(R.id.lv_Timesheet);
        // A one-column vertical grid behaves as a plain list; the parts list below uses the same
        // setup.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lv_Timesheet.setLayoutManager(layoutManager);

        /* Parts */
        cmbParts = findViewById(R.id.cmbParts);
        partList = new ArrayList<>();
        lv_Parts = findViewById(R.id.lv_Parts);
        GridLayoutManager layoutManager2 = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lv_Parts.setLayoutManager(layoutManager2);
        txtPartNo = findViewById(R.id.txtPartNo);
        btnAddPart = findViewById(R.id.btnAddPart);
        btnSearch = findViewById(R.id.btnSearch);

        rbCompleteNo = findViewById(R.id.rbCompleteNo);
        rbCompleteYes = findViewById(R.id.rbCompleteYes);
        // This default is set before the draft listeners exist, so it causes no write.
        rbCompleteYes.setChecked(true);
        btnComplete = findViewById(R.id.btnComplete);

        layoutEquipment = findViewById(R.id.layoutEquipment);
        txtCraneNo = findViewById(R.id.txtCraneNo);
        txtSerialNo = findViewById(R.id.txtSerialNo);
        txtEquipment = findViewById(R.id.txtEquipment);
    }

    private void setupEvents() {
        // Tapping a day opens the edit popup for that index in timesheets.
        lv_Timesheet.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                loadTimesheetPopup(timesheets.get(position), position);
            }
        }));

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideKeyboard(EngineerReportActivity.this);
                // Empty search text leaves the current spinner list as it is; only
                // setupPartAdapter loads the unfiltered list, with "".
                if (txtPartNo.getText().toString().isEmpty()) {
                    return;
                }

                setPartList(txtPartNo.getText().toString());
            }
        });

        btnAddPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 counts as no part chosen, so nothing is added.
                if (cmbParts.getSelectedItemPosition() == 0) {
                    return;
                }
                Part part = (Part)cmbParts.getSelectedItem();
                // There is no duplicate check, so the same part can be added more than once; the
                // spinner then returns to position 0 for the next choice.
                partList.add(part);
                partAdapter.notifyItemInserted(partList.size() - 1);
                cmbParts.setSelection(0);

                serialiseData();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validate()) {
                    return;
                }

                // For a job, the client must sign first, and clientPrompt calls saveEngineerReport
                // once its checks pass.
                if(!standalone) {
                    clientPrompt();
                } else {
                    saveEngineerReport();
                }
            }
        });

        setSerialiseEvents();
    }

    /**
     * Shows a toast and returns false at the first failing rule. A day counts as filled when
     * to_Site is non-null, and the popup sets it only once all four times are entered. Example:
     * "No" checked with further works blank gives "Further works is required".
     */
    private boolean validate() {
        boolean validTimesheetExists = false;
        for(Engineer_Report_Timesheet timesheet : timesheets) {
            if(timesheet.to_Site != null) {
                validTimesheetExists = true;
                break;
            }
        }

        if(!validTimesheetExists) {
            Toast.makeText(getApplicationContext(), "Please enter at least one timesheet", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(rbCompleteNo.isChecked() && txtFurtherWorks.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Further works is required", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(standalone) {
            if(txtJobNo.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Enter job no", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        Shared.Data.selectedJob.job_Type.intValue();

        return true;
    }

    /**
     * Every change to these controls rewrites the whole draft, so each keystroke in a text field
     * causes a full JSON write.
     */
    private void setSerialiseEvents() {
        // Fires on both checking and unchecking, so the draft follows either state.
        rbCompleteNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                serialiseData();
            }
        });
        rbCompleteYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                serialiseData();
            }
        });

        txtWorks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                serialiseData();
            }
        });

        txtEquipment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                serialiseData();
            }
        });

        txtCraneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                serialiseData();
            }
        });

        txtSerialNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                serialiseData();
            }
        });

        txtFurtherWorks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                serialiseData();
            }
        });
    }

    /**
     * A row click removes that part and refreshes every row, since the positions after it shift;
     * the spinner is then filled with the unfiltered parts.
     */
    private void setupPartAdapter() {
        partList = new ArrayList<>();
        partAdapter = new PartAdapter(partList, new OnItemClickListener() {
            @Override
            public void rowClicked(int position) {
                partList.remove(position);
                partAdapter.notifyDataSetChanged();

                serialiseData();
            }
        });
        lv_Parts.setAdapter(partAdapter);
        setPartList("");
    }

    /**
     * Loads the parts matching filter and replaces the spinner adapter, with "Please Select" given
     * as the prompt; replacing it resets the selection.
     */
    private void setPartList(String filter) {
        ArrayList<Part> list = MySQLHelper.DB_Parts.get(filter);
        PartSpinnerAdapter adapter = new PartSpinnerAdapter(getApplicationContext(), R.layout.item_spinner, list, true, "Please Select");
        adapter.setDropDownViewResource(R.layout.item_spinner);
        cmbParts.setAdapter(adapter);
    }

    /**
     * Only day is set on each entry; to_Site stays null, which validate reads as unfilled.
     */
    private void initialiseTimesheets() {
        Engineer_Report_Timesheet monday = new Engineer_Report_Timesheet();
        monday.day = "Monday";
        timesheets.add(monday);
        Engineer_Report_Timesheet tuesday = new Engineer_Report_Timesheet();
        tuesday.day = "Tuesday";
        timesheets.add(tuesday);
        Engineer_Report_Timesheet wednesday = new Engineer_Report_Timesheet();
        wednesday.day = "Wednesday";
        timesheets.add(wednesday);
        Engineer_Report_Timesheet thursday = new Engineer_Report_Timesheet();
        thursday.day = "Thursday";
        timesheets.add(thursday);
        Engineer_Report_Timesheet friday = new Engineer_Report_Timesheet();
        friday.day = "Friday";
        timesheets.add(friday);
        Engineer_Report_Timesheet saturday = new Engineer_Report_Timesheet();
        saturday.day = "Saturday";
        timesheets.add(saturday);
        Engineer_Report_Timesheet sunday = new Engineer_Report_Timesheet();
        sunday.day = "Sunday";
        timesheets.add(sunday);

        adapter = new ReportableTimesheetAdapter(timesheets);
        lv_Timesheet.setAdapter(adapter);
    }

    /**
     * Held on the activity so that the SAVE handler and the time pickers read the controls of the
     * most recently opened popup.
     */
    EditText txtToSite;
    EditText txtArrived;
    EditText txtDepart;
    EditText txtHome;
    EditText txtHours;
    EditText txtMiles;
    EditText txtExcess;
    /**
     * Opens the edit dialog for one day. It fills the fields from that day when it has a to_Site
     * time. On SAVE it writes the fields back into timesheets at position and saves the draft.
     */
    private void loadTimesheetPopup(final Engineer_Report_Timesheet timesheet, final int position) {
        View popup = getLayoutInflater().inflate(R.layout.popup_engineer_report_timesheet,null);

        // The buttons get null listeners here and the positive one is replaced in onShow: the
        // dialog's default click handling dismisses it, and the replacement keeps it open when the
        // check fails.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(popup)
                .setPositiveButton("SAVE", null)
                .setNegativeButton("CANCEL", null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the four times are required; hours, miles and excess may be saved
                        // blank.
                        if(txtToSite.getText().toString().isEmpty() ||
                            txtArrived.getText().toString().isEmpty() ||
                            txtDepart.getText().toString().isEmpty() ||
                            txtHome.getText().toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Enter hours", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Writes into the list entry at position, the same object passed in as
                        // timesheet.
                        timesheets.get(position).to_Site = txtToSite.getText().toString();
                        timesheets.get(position).arrived = txtArrived.getText().toString();
                        timesheets.get(position).depart = txtDepart.getText().toString();
                        timesheets.get(position).home = txtHome.getText().toString();
                        timesheets.get(position).hours = txtHours.getText().toString();
                        timesheets.get(position).miles = txtMiles.getText().toString();
                        timesheets.get(position).excess_Miles = txtExcess.getText().toString();

                        adapter.notifyItemChanged(position);
                        dialog.dismiss();

                        serialiseData();
                    }
                });
            }
        });

        txtToSite = popup.findViewById(R.id.txtToSite);
        txtArrived = popup.findViewById(R.id.txtArrived);
        txtDepart = popup.findViewById(R.id.txtDepart);
        txtHome = popup.findViewById(R.id.txtHome);
        // This tag marks txtHome as the field whose pick recalculates the hours.
        txtHome.setTag("calculate");
        txtHours = popup.findViewById(R.id.txtHours);
        txtMiles = popup.findViewById(R.id.txtMiles);
        txtExcess = popup.findViewById(R.id.txtExcess);

        if(!standalone) {
            // For a job, miles default to the job's value; a day already filled overwrites it
            // below.
            txtMiles.setText(Shared.Data.selectedJob.miles);
        }

        ArrayList<EditText> timeControls = new ArrayList<>();
        timeControls.add(txtToSite);
        timeControls.add(txtArrived);
        timeControls.add(txtDepart);
        timeControls.add(txtHome);

        // Each time field opens a time picker on click and receives its result.
        for(final EditText control : timeControls) {
            control.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment fragment = new TimePickerFragment();
                    ((TimePickerFragment) fragment).SetListener(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                            DateTime d = new DateTime();
                            // The picked time is built on today's date and rounded to the nearest
                            // quarter hour. For example, 09:07 gives 09:00, 09:08 gives 09:15 and
                            // 09:53 gives 10:00.
                            String time = roundDate(new DateTime(d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(), hourOfDay, minutes), 15).toString("HH:mm");

                            control.setText(time);
                            // Setting the home time fills in the hours worked since leaving for site
                            if(control.getTag() == "calculate" && !txtToSite.getText().toString().isEmpty()) {
                                // Both times are rebuilt on today's date from characters 0-1 and
                                // 3-4, so the fields must hold "HH:mm". For example, 08:00 to
                                // 17:30 gives 570 minutes, shown as 9.5. A return after midnight
                                // counts on the next day: 22:00 to 01:00 gives 3.0.
                                DateTime start = DateTime.now();
                                start = new DateTime(start.getYear(), start.getMonthOfYear(), start.getDayOfMonth(), 0, 0, 0)
                                        .plusHours(Integer.parseInt(txtToSite.getText().toString().substring(0, 2)))
                                        .plusMinutes(Integer.parseInt(txtToSite.getText().toString().substring(3, 5)));
                                DateTime end = DateTime.now();
                                end = new DateTime(end.getYear(), end.getMonthOfYear(), end.getDayOfMonth(), 0, 0, 0)
                                        .plusHours(Integer.parseInt(txtHome.getText().toString().substring(0, 2)))
                                        .plusMinutes(Integer.parseInt(txtHome.getText().toString().substring(3, 5)));
                                if (end.isBefore(start)) end = end.plusDays(1);
                                Minutes m = Minutes.minutesBetween(start, end);
                                float hours = m.getMinutes() / 60.0F;
                                txtHours.setText(String.valueOf(hours));
                            }
                        }
                    });
                    Bundle args = new Bundle();
                    String currentTime = control.getText().toString();
                    // The picker opens on the field's current text, or on the present time rounded
                    // to 15 minutes when the field is blank.
                    args.putString("time", currentTime.isEmpty() ? roundDate(DateTime.now(), 15).toString("HH:mm"): currentTime);
                    fragment.setArguments(args);
                    fragment.show(getSupportFragmentManager(), "datePicker");
                }
            });
        }

        // A blank day leaves the popup empty apart from the default miles.
        if (timesheet.to_Site != null && !timesheet.to_Site.isEmpty()) {
            txtToSite.setText(timesheet.to_Site);
            txtArrived.setText(timesheet.arrived);
            txtDepart.setText(timesheet.depart);
            txtHome.setText(timesheet.home);
            txtHours.setText(timesheet.hours);
            txtMiles.setText(timesheet.miles);
            txtExcess.setText(timesheet.excess_Miles);
        }

        dialog.show();
    }

    /**
     * Builds the report from the form and inserts it. When not standalone it reads sigClient and
     * txtClientName, which only clientPrompt assigns. If the insert returns 0 or less, nothing
     * further happens: there is no message, the draft stays and the screen stays open.
     */
    private void saveEngineerReport() {
        Engineer_Report report = new Engineer_Report();
        if(!standalone) {
            // The signature is compressed to JPEG at quality 40 and decoded again, so the base64
            // text is built from the reduced image.
            Bitmap bmiClient = sigClient.getSignatureBitmap();
            ByteArrayOutputStream outStreamClient = new ByteArrayOutputStream();
            bmiClient.compress(Bitmap.CompressFormat.JPEG, 40, outStreamClient);
            InputStream inStreamClient = new ByteArrayInputStream(outStreamClient.toByteArray());
            Bitmap clientSigCompressed = BitmapFactory.decodeStream(inStreamClient);

            report.location_Inspection_Id = Shared.Data.selectedJob.id;
            report.client_Name = txtClientName.getText().toString();
            report.client_Signature = Shared.imageToBase64(clientSigCompressed);
        } else {
            report.job_No = txtJobNo.getText().toString();
        }
        // The report is filed under the signed-in user in either mode.
        report.tabletUser_Id = Shared.Data.selectedUser.id;
        report.works_Carried_Out = txtWorks.getText().toString();
        report.further_Works = txtFurtherWorks.getText().toString();
        report.job_Completed = (rbCompleteYes.isChecked()) ? true : false;

        report.crane_No = txtCraneNo.getText().toString();
        report.serial_No = txtSerialNo.getText().toString();
        report.equipment = txtEquipment.getText().toString();

        report.timesheets = timesheets;
        report.parts = Engineer_Report_Part.convert(partList);
        if(MySQLHelper.DB_Engineer_Report.add(Shared.db.getWritableDatabase(), report) > 0) {
            // Removing the draft means reopening the job starts from a blank form.
            editor.remove(Shared.Data.selectedJob.id);
            editor.apply();
            Toast.makeText(getApplicationContext(), "Successfully saved engineer report.", Toast.LENGTH_SHORT).show();
            if(!standalone) {
                // The inspection row is flagged completed only once the report is stored.
                Shared.db.getWritableDatabase().execSQL("UPDATE `location_Inspections` SET `completed` = 1, `toBeSynced` = 1 WHERE `id` = ?", new String[]{Shared.Data.selectedJob.id});
                Shared.db.getWritableDatabase().execSQL("UPDATE `location_Inspection_Users` SET `erstr_Complete` = 1, `toBeSynced` = 1 WHERE `location_Inspection_Id` = ? AND `tabletUser_Id` = ?", new String[]{Shared.Data.selectedJob.id, Shared.Data.selectedUser.id});
                Intent i = new Intent(getApplicationContext(), SelectJobActivity.class);
                i.putExtra("job_Type", Shared.Data.selectedJob.job_Type);
                // CLEAR_TOP finishes any activities above an existing SelectJobActivity, so back
                // does not return to this report.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            // Closes this screen after either navigation.
            finish();
        }
    }

    /**
     * Assigned only when clientPrompt inflates its popup.
     */
    EditText txtClientName;
    Button btnClear;
    SignaturePad sigClient;
    /**
     * Asks the client for a signature and a name, checking the signature first. It uses the same
     * onShow override so that the dialog stays open while either is missing.
     */
    private void clientPrompt() {
        View popup = getLayoutInflater().inflate(R.layout.popup_client,null);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(popup)
                .setPositiveButton("CONFIRM", null)
                .setNegativeButton("CANCEL", null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(sigClient.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Enter client signature", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if(txtClientName.getText().toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Enter client name", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The dialog is dismissed after the save call whether or not the insert
                        // succeeded.
                        saveEngineerReport();
                        dialog.dismiss();
                    }
                });
            }
        });

        btnClear = popup.findViewById(R.id.btnClear);
        sigClient = popup.findViewById(R.id.sigClient);
        txtClientName = popup.findViewById(R.id.txtClientName);

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the pad; the typed name is kept.
                sigClient.clear();
            }
        });

        dialog.show();
    }

    /**
     * Rounds date to the nearest multiple of minutes within its hour. Example with 15: at
     * 10:07:30, 7.5 minutes / 15 = 0.5 rounds up to 1, giving 10:15. At 10:53, 3.53 rounds to 4,
     * giving 60 minutes and 11:00, and at 23:53 the result moves to the next day.
     */
    private DateTime roundDate(DateTime date, int minutes) {
        // Only step sizes that divide 60 are allowed (1 to 60); 7 or 0 throw.
        if (minutes < 1 || 60 % minutes != 0) { throw new IllegalArgumentException("minutes must be a factor of 60"); }

        DateTime hour = date.hourOfDay().roundFloorCopy();

        long millisSinceHour = new Duration(hour, date).getMillis();

        // Seconds and milliseconds are part of millisSinceHour, and Math.round sends exact halves
        // upward.
        double roundedTo = Math.round(millisSinceHour / 60000.0 / minutes) * minutes;

        int minutesRounded = (int)roundedTo;

        return hour.plusMinutes(minutesRounded);
    }
}
