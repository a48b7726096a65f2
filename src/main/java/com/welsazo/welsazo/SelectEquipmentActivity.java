/*
 * Lists the equipment on the job held in Shared.Data.selectedJob and lets the user open one item
 * or record a result for many items at once. Each time the screen resumes, the job must either
 * have RAMS for the current user or be flagged as not needing them; otherwise a popup makes the
 * user generate RAMS or waive them before anything loads. Loading runs in EquipmentData, which
 * fills the equip field off the main thread and then rebuilds the adapter. Ticked rows collect in
 * selectedequips, and the bulk buttons turn them into inspection or service records.
 * generateReport then clears the selection and reloads the list.
 */
package com.welsazo.welsazo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.adapters.list.JobEquipAdapter;
import com.welsazo.welsazo.engineerReport.EngineerReportActivity;
import com.welsazo.welsazo.helpers.OnEquipClickListener;
import com.welsazo.welsazo.models.Equipment;
import com.welsazo.welsazo.models.Inspection;
import com.welsazo.welsazo.models.Location_Inspection;
import com.welsazo.welsazo.models.Service_Inspection;
import com.welsazo.welsazo.models.Service_Inspection_Question;
import com.welsazo.welsazo.models.Service_Question;
import com.welsazo.welsazo.models.Service_Question_Category;
import com.welsazo.welsazo.models.viewmodels.JobEquipViewModel;
import com.welsazo.welsazo.rams.RiskAssessmentActivity;
import com.welsazo.welsazo.servicing.ViewInspectionActivity;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class SelectEquipmentActivity extends AppCompatActivity {

    SearchView txtSearch,txtCategory;
    RecyclerView lv_Equipment;
    /**
     * equip is replaced by each background load and read by the row callbacks, so positions refer
     * to the latest load; selectedequips is the bulk selection, which survives reloads until a
     * bulk action replaces it.
     */
    ArrayList<JobEquipViewModel> equip, selectedequips;
    JobEquipAdapter adapter;
    LinearLayout layoutLoader, layoutTable, layoutBulk;
    Button btnMarkPresented,btnMarkPassed,btnMarkFail, btnEngineerReport, btnAddEquipment, btnCompleteJob, btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_equipment);

        // Created before onResume runs, so updateCounters and the row callbacks always find a list
        // here.
        selectedequips = new ArrayList<JobEquipViewModel>();

        setupControls();
        setupEvents();
    }

    public void onResume() {
        super.onResume();

        // Both filters are cleared on every resume, so returning from another screen always
        // reloads the full, unfiltered equipment list.
        txtSearch.setQuery("", false);
        txtCategory.setQuery("", false);

        //Control stealing focus to the text box. Have to claim it before after coming here
        LinearLayout ll = (LinearLayout)findViewById(R.id.focusLayout);
        ll.requestFocus();

        // Gate for loading: the job has RAMS for this user or is marked as not needing them. If
        // neither holds, the popup takes over and the list stays unloaded until the user chooses.
        if(Shared.db.DB_RAMS.jobHasRAMS(Shared.Data.selectedJob.id, Shared.Data.selectedUser.id) || Shared.Data.selectedJob.rams_Not_Needed) {
            EquipmentData task = new SelectEquipmentActivity.EquipmentData();
            // Search text and category are params[0] and params[1]; the third argument is never
            // read.
            task.execute(txtSearch.getQuery().toString(), txtCategory.getQuery().toString(), null);
        } else {
            loadRAMSPopup();
        }

        // Runs before the background load ends, so the counts reflect the selection kept from
        // earlier, not the new list.
        updateCounters();
    }

    private void updateCounters() {
        // Guard only; the field is set in onCreate and after each bulk action.
        if(selectedequips == null) {
            return;
        }

        int selectedCount = selectedequips.size();
        // With 3 rows ticked, the bulk bar shows and the buttons read "MARK 3 NOT PRESENTED" and
        // "MARK 3 AS PASSED"; at 0 the bar is hidden.
        if(selectedCount > 0) {
            layoutBulk.setVisibility(View.VISIBLE);
            btnMarkPresented.setText("MARK " + selectedCount + " NOT PRESENTED");
            btnMarkPassed.setText("MARK " + selectedCount + " AS PASSED");

        } else {
            layoutBulk.setVisibility(View.GONE);
            btnMarkPresented.setText("MARK 0 NOT PRESENTED");
            btnMarkPassed.setText("MARK 0 AS PASSED");
        }
    }

    private void setupControls() {
        layoutLoader = (LinearLayout)findViewById(R.id.layoutLoader);
        layoutTable = (LinearLayout)findViewById(R.id.layoutTable);
        layoutBulk = (LinearLayout)findViewById(R.id.layoutBulk);
        txtSearch = (SearchView)findViewById(R.id.txtSearch);
        txtCategory = (SearchView)findViewById(R.id.txtCategory);
        lv_Equipment = (RecyclerView)findViewById(R.id.lv_Equipment);

        // A one-column grid, so the list behaves as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1, RecyclerView.VERTICAL, false);
        lv_Equipment.setLayoutManager(layoutManager);

        btnMarkPresented = (Button)findViewById(R.id.btnMarkPresented);
        btnMarkPassed = (Button)findViewById(R.id.btnMarkPassed);
        btnMarkFail = (Button)findViewById(R.id.btnMarkFail);
        btnEngineerReport = (Button)findViewById(R.id.btnEngineerReport);
        btnAddEquipment = (Button)findViewById(R.id.btnAddEquipment);
        btnCompleteJob = (Button)findViewById(R.id.btnCompleteJob);
        btnSearch = (Button)findViewById(R.id.btnSearch);

    }

    private void setupEvents() {
        btnEngineerReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Only service jobs (type 2) offer saved services first; every other type goes
            // straight to the engineer report.
            if(Shared.Data.selectedJob.job_Type == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectEquipmentActivity.this);
                builder.setMessage("Do you want to see saved services?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(getApplicationContext(), ViewInspectionActivity.class);
                                startActivity(i);
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(getApplicationContext(), EngineerReportActivity.class);
                                startActivity(i);
                            }
                        });
                builder.create();
                builder.show();
            }
            else
            {
                Intent i = new Intent(getApplicationContext(), EngineerReportActivity.class);
                startActivity(i);
            }
            }

        });

        btnAddEquipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), EquipmentEditActivity.class);
                startActivity(i);
            }
        });

       // Completing asks first whether to write an engineer report; see popupcompletejob.
       btnCompleteJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupcompletejob();
            }

        });

        btnMarkPassed.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               // Result codes shared by generateROTE and generateService: 0 is passed, 1 is failed
               // (not safe), 2 is not presented (not safe and missing).
               generateReport(0);
           }

        });


        btnMarkFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateReport(1);
            }

        });

        btnMarkPresented.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateReport(2);
            }

        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing the search boxes does not reload anything by itself; a load starts only
                // from this button, from onResume, from the RAMS waiver and after a bulk action.
                EquipmentData task = new SelectEquipmentActivity.EquipmentData();
                task.execute(txtSearch.getQuery().toString(), txtCategory.getQuery().toString(), null);
            }
        });

    }

    private void  popupcompletejob() {

        // The dialog cannot be cancelled. YES opens the engineer report without marking the job
        // complete here; only NO completes the job at once.
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                this);

        builder.setTitle("Complete Job");
        builder.setMessage("Would you like to fill out a engineer report")
                .setCancelable(false)
                .setPositiveButton("YES",

                        new DialogInterface.OnClickListener() {


                            public void onClick(DialogInterface dialog, int id) {


                                Intent i = new Intent(getApplicationContext(), EngineerReportActivity.class);
                               startActivity(i);
                            }
                        })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {



                    public void onClick(DialogInterface dialog, int id) {



                                completeJob();
                    }
                });

        builder.create().show();


    }

    private void completeJob() {
        String debugString = Shared.Data.selectedJob.id;

        SQLiteDatabase db = Shared.db.getWritableDatabase();
        // Sets the completed and toBeSynced flags on the job row directly, with the job id bound
        // as the only parameter.
        db.execSQL("UPDATE location_Inspections SET completed = 1, toBeSynced = 1 WHERE id = ?", new String[] {Shared.Data.selectedJob.id});

        Toast toast = Toast.makeText(this, "Successfully completed job", Toast.LENGTH_SHORT);
        toast.show();
        // Closing this screen returns to the one that started it, such as the job list, whose
        // onResume reloads jobs.
        SelectEquipmentActivity.this.finish();
    }

    private void loadRAMSPopup() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View promptView = layoutInflaterAndroid.inflate(R.layout.popup_rams, null);
        builder.setView(promptView);

        builder.create();

        Button btnGenerate = (Button)promptView.findViewById(R.id.btnGenerate);
        Button btnNone = (Button)promptView.findViewById(R.id.btnNone);

        final Dialog alert = builder.show();
        // Neither back nor an outside touch closes the popup, so the user must pick one of the two
        // buttons.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);

        btnNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The waiver is saved to the database and also set on the in-memory job, so the
                // next onResume passes the RAMS check without reading the database again.
                Location_Inspection li = Shared.db.DB_Location_Inspection.getById(Shared.Data.selectedJob.id);
                li.rams_Not_Needed = true;
                Shared.db.DB_Location_Inspection.update(Shared.db.getWritableDatabase(), li, true);

                Shared.Data.selectedJob.rams_Not_Needed = true;

                alert.dismiss();

                EquipmentData task = new SelectEquipmentActivity.EquipmentData();
                task.execute(txtSearch.getQuery().toString(), txtCategory.getQuery().toString(), null);
            }
        });

        btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), RiskAssessmentActivity.class);
                // When the risk assessment screen closes, this activity resumes and onResume
                // checks for RAMS again, loading the list or showing this popup again.
                startActivity(i);

                alert.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        if(Shared.Data.selectedJob.job_Type == 2) {
            // The service-inspection menu is inflated only for job type 2; other job types get no
            // items from this activity.
            getMenuInflater().inflate(R.menu.menu_service_inspection, menu);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_view_inspections) {

            // Same screen as the YES answer in the engineer report dialog.
            Intent i = new Intent(getApplicationContext(), ViewInspectionActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Loads the job's equipment off the main thread. onPreExecute shows the loader, doInBackground
     * queries the database, and onPostExecute builds a new adapter and shows the table. Each call
     * makes a new task, and every task writes the same equip field.
     */
    private class EquipmentData extends AsyncTask<String, String, Void> {

        @Override
        protected Void doInBackground(String... params) {

            // The false argument and the job type are passed through unchanged to the database
            // query.
            equip = Shared.db.DB_Location_Inspection.getEquipment(Shared.Data.selectedJob.id, params[0], params[1], false, Shared.Data.selectedJob.job_Type);
            return null;
        }

        @Override
        protected void onPreExecute() {
            layoutLoader.setVisibility(View.VISIBLE);
            layoutTable.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void result) {

            Boolean selectable = true;

            // Job types 3 and 4 get rows that cannot be ticked, so the bulk buttons have nothing
            // to act on for them.
            if(Shared.Data.selectedJob.job_Type == 4 || Shared.Data.selectedJob.job_Type == 3){
                selectable = false;
            }

            adapter = new  JobEquipAdapter(equip, selectable, new OnEquipClickListener() {
                @Override
                public void rowClicked(int position) {
                    // ConfirmEquipmentActivity reads the chosen row from
                    // Shared.Data.selectedEquip, so it must be set before the activity starts.
                    Shared.Data.selectedEquip = equip.get(position);

                    Intent i = new Intent(getApplicationContext(), ConfirmEquipmentActivity.class);
                    startActivity(i);
                }

                @Override
                public void rowSelected(int position) {
                    JobEquipViewModel e = equip.get(position);
                    JobEquipViewModel found = null;
                    // Rows are matched by equipment_Id, not by object identity, as a reload makes
                    // new row objects.
                    for (JobEquipViewModel es : selectedequips) {
                        if (e.equipment_Id.equals(es.equipment_Id)) {
                            found = es;
                        }
                    }

                    // Toggle the row in the bulk selection
                    if (found == null) {
                        selectedequips.add(e);
                    } else {
                        selectedequips.remove(found);
                    }
                    updateCounters();
                }
            });
            lv_Equipment.setAdapter(adapter);
            // Caches as many row views as there are rows, so rows scrolled off screen are kept
            // rather than rebound.
            lv_Equipment.setItemViewCacheSize(equip.size());

            layoutLoader.setVisibility(View.GONE);
            layoutTable.setVisibility(View.VISIBLE);
        }
    }

    //region Generate Report
    public void generateReport(int resultType) {
        // Only ROTE jobs (type 1) and service jobs (type 2) write records. For any other type
        // nothing is saved, but the selection is still cleared and the list reloaded.
        int job_type = Shared.Data.selectedJob.job_Type;

        if(job_type == 1) {
            generateROTE(resultType);
        } else if(job_type == 2) {
            generateService(resultType);
        }

        // A fresh list rather than clear(), then a reload so the rows just marked completed show
        // their new state.
        selectedequips = new ArrayList<JobEquipViewModel>();
        updateCounters();

        EquipmentData task = new SelectEquipmentActivity.EquipmentData();
        task.execute(txtSearch.getQuery().toString(), txtCategory.getQuery().toString(), null);
    }

    private void generateService(int resultType){
        // Defaults cover resultType 0: safe and not missing.
        Boolean safe_For_Use = true, missing = false;

        if(resultType == 1) {
            safe_For_Use = false;
            missing = false;
        } else if (resultType == 2) {
            safe_For_Use = false;
            missing = true;
        }

        for(JobEquipViewModel e : selectedequips) {
            Service_Inspection service = new Service_Inspection();
            ArrayList<Service_Inspection_Question> questions = new ArrayList<Service_Inspection_Question>();

            service.equipment_Id = e.equipment_Id;
            final DateTime dtNow = DateTime.now();
            // Timestamps here and in generateROTE are stored as text in the pattern yyyy/MM/dd
            // HH:mm:ss.
            service.inspected_At = dtNow.toString("yyyy/MM/dd HH:mm:ss");
            service.tabletUser_Id = Shared.Data.selectedUser.id;
            service.location_Inspection_Id = Shared.Data.selectedJob.id;
            service.missing = missing;

            service.safe_For_Use = safe_For_Use;
            if(safe_For_Use) {
                // A safe item is next due its interval in months from now. For example, with an
                // interval of 12 inspected on 2020/03/15 it is due 2021/03/15; a failed or missing
                // item is due at once.
                service.next_Inspection_Date = dtNow.plusMonths(e.inspection_Interval).toString("yyyy/MM/dd HH:mm:ss");
            } else {
                service.next_Inspection_Date = dtNow.toString("yyyy/MM/dd HH:mm:ss");
            }

            // The interval picks the purpose id: 6 months gives 1, 12 months gives 2, and any
            // other interval gives 3.
            if(e.inspection_Interval == 6) {
                service.purpose_Of_Examination_Id = 1;
            } else if(e.inspection_Interval == 12) {
                service.purpose_Of_Examination_Id = 2;
            } else {
                service.purpose_Of_Examination_Id = 3;
            }

            service.colour_Id = 1;

            // This local equip hides the activity's equip list field for the rest of the loop
            // body.
            Equipment equip = Shared.db.DB_Equipment.get(e.equipment_Id);
            Service_Question_Category.Service_Category_Category category = Service_Question_Category.Service_Category_Category.Crane;
            // A category name of exactly "Crane" picks the Crane question set; any other name
            // falls back to Jib.
            if(!equip.category_Name.equals("Crane")) {
                category = Service_Question_Category.Service_Category_Category.Jib;
            }

            // The question categories also depend on whether the cross and slew movements are
            // powered, so two cranes can get different question sets.
            ArrayList<Service_Question_Category> service_question_categories = Shared.db.DB_Service_Questions.getCategories(category, equip.cross_Powered, equip.slew_Powered);

            ArrayList<Integer> category_ids = new ArrayList<Integer>();
            for (Service_Question_Category category_entry:
                    service_question_categories) {
                category_ids.add(category_entry.id);
            }

            ArrayList<Service_Question> service_questions = Shared.db.DB_Service_Questions.getQuestions(category_ids);
            for (Service_Question question_entry: service_questions) {
                // Every question is answered with response 1 whatever the result type, so only
                // safe_For_Use and missing mark a fail or a missing item.
                question_entry.response = 1;
            }

            service.questions = Service_Inspection_Question.convert(service_questions);

            // Equipment is marked completed on the job only when the add returns a value above 0.
            if(Shared.db.DB_Service_Inspections.add(Shared.db.getWritableDatabase(), service) > 0) {
                Shared.db.DB_Location_Inspection_Equip.markCompleted(Shared.Data.selectedJob.id, e.equipment_Id);
            }
        }

        // Shown once after the loop, whatever was saved, including when nothing was selected.
        Toast toast = Toast.makeText(this, "Successfully Generated Services", Toast.LENGTH_SHORT);
        toast.show();
    }

    private void generateROTE(int resultType) {
        // The else branch covers resultType 0 and any unknown code, which are both recorded as
        // safe and not missing.
        Boolean safe_For_Use = false, missing = false;

        if(resultType == 1) {
            safe_For_Use = false;
            missing = false;
        } else if (resultType == 2) {
            safe_For_Use = false;
            missing = true;
        } else {
            safe_For_Use = true;
            missing = false;
        }

        for(JobEquipViewModel e : selectedequips) {
            Inspection rote = new Inspection();

            rote.equipment_Id = e.equipment_Id;
            final DateTime dtNow = DateTime.now();
            rote.inspected_At = dtNow.toString("yyyy/MM/dd HH:mm:ss");
            rote.tabletUser_Id = Shared.Data.selectedUser.id;
            rote.location_Inspection_Id = Shared.Data.selectedJob.id;
            rote.missing = missing;

            rote.safe_For_Use = safe_For_Use;
            if(safe_For_Use) {
                rote.next_Inspection_Date = dtNow.plusMonths(e.inspection_Interval).toString("yyyy/MM/dd HH:mm:ss");
            } else {
                rote.next_Inspection_Date = dtNow.toString("yyyy/MM/dd HH:mm:ss");
            }

            if(e.inspection_Interval == 6) {
                rote.purpose_Of_Examination_Id = 1;
            } else if(e.inspection_Interval == 12) {
                rote.purpose_Of_Examination_Id = 2;
            } else {
                rote.purpose_Of_Examination_Id = 3;
            }

            rote.colour_Id = 1;

            // A bulk ROTE has no defects to report, so every free-text field is empty and the
            // installed and danger flags take fixed values.
            rote.first_Examination = false;
            rote.installed_Correctly = true;
            rote.immediate_To_Persons = false;
            rote.danger_To_Persons = "";
            rote.become_Danger_To_Persons = false;
            rote.repair = "";
            rote.repair_Date = "";
            rote.particulars = "";
            rote.inspection_Images = new ArrayList<>();

            // As with services, equipment is marked completed only when the add returns a value
            // above 0.
            if(Shared.db.DB_Inspections.add(Shared.db.getWritableDatabase(), rote) > 0) {
                Shared.db.DB_Location_Inspection_Equip.markCompleted(Shared.Data.selectedJob.id, e.equipment_Id);
            }
        }
    }
    //endregion
}
