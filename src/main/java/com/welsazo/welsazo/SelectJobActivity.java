/*
 * Shows the jobs of one job type, taken from the launching intent, and routes a tapped job to the
 * next screen. Jobs reload on every resume, and the screen closes itself once a successful load
 * finds none left. A tap stores the job in Shared.Data.selectedJob: type 4 jobs go to the engineer
 * report or risk assessment, and all other types go to equipment selection. The menu starts a full
 * sync, but only while a network connection is up.
 */
package com.welsazo.welsazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.adapters.list.JobAdapter;
import com.welsazo.welsazo.engineerReport.EngineerReportActivity;
import com.welsazo.welsazo.helpers.RecyclerItemClickListener;
import com.welsazo.welsazo.models.viewmodels.JobViewModel;
import com.welsazo.welsazo.rams.RiskAssessmentActivity;

import java.util.ArrayList;

public class SelectJobActivity extends AppCompatActivity {

    TextView txtHeaderCompany, txtHeaderLocation, txtHeaderJobNo, txtHeaderAddress, txtHeaderScheduledDate;

    RecyclerView lv_Jobs;
    ArrayList<JobViewModel> jobs;
    JobAdapter adapter;

    Activity appActivity;

    /**
     * Defaults to type 1 when the intent carries no job_Type extra.
     */
    Integer job_Type = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_job);

        Intent intent = getIntent();
        job_Type = intent.getIntExtra("job_Type", 1);

        this.appActivity = this;

        setupControls();
        setupEvents();
    }

    public void onResume() {
        super.onResume();

        loadJobs();

        // If the very first load failed, jobs is still null, so the screen stays open and shows
        // the error toast instead of closing.
        if(jobs != null && jobs.size() == 0) {
            Toast.makeText(getApplicationContext(), "There are no more Jobs left in this Type",Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    private void setupControls() {
        lv_Jobs = (RecyclerView)findViewById(R.id.lv_Jobs);

        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1, RecyclerView.VERTICAL, false);
        lv_Jobs.setLayoutManager(layoutManager);
    }

    public void loadJobs() {
        try {
            // On any exception the user is told, and jobs and the adapter stay as they were
            // before the call.
            jobs = Shared.db.DB_Location_Inspection.getJobs(job_Type, false);
            boolean firstLoad = adapter == null;
            adapter = new JobAdapter(jobs);
            lv_Jobs.setAdapter(adapter);
            // The tap listener reads the jobs field, so the one added on the first load serves
            // every reload.
            if (firstLoad) lv_Jobs.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override public void onItemClick(View view, int position) {
                    // Every following screen reads the job from Shared.Data.selectedJob, so it is
                    // set before any of them starts.
                    Shared.Data.selectedJob = jobs.get(position);

                    // Type 4 jobs never show equipment: with RAMS for this user they open the
                    // engineer report, and without them the user must do the risk assessment
                    // first.
                    if(Shared.Data.selectedJob.job_Type == 4) {
                        if(Shared.db.DB_RAMS.jobHasRAMS(Shared.Data.selectedJob.id, Shared.Data.selectedUser.id)) {
                            Intent i = new Intent(getApplicationContext(), EngineerReportActivity.class);
                            // Marks the engineer report as opened for an existing job rather than
                            // on its own.
                            i.putExtra("standalone", false);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getApplicationContext(), RiskAssessmentActivity.class);
                            startActivity(i);
                        }
                    } else {
                        Intent i = new Intent(getApplicationContext(), SelectEquipmentActivity.class);
                        startActivity(i);
                    }
                }
            }));
        } catch(Exception ex) {
            Toast.makeText(getApplicationContext(), "Error loading jobs", Toast.LENGTH_LONG).show();
        }
    }

    private void setupEvents() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_job, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_sync) {
            // Returning false here leaves the item unhandled and starts no sync.
            if(!isNetworkAvailable()) {
                Toast toast = Toast.makeText(getApplicationContext(), "No internet connection found, please ensure you have an active connection before updating.", Toast.LENGTH_LONG);
                toast.show();
                return false;
            }

            // The activity is passed in as well as the context.
            Shared.db.updateAll(this, true, appActivity);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A device with no active network, or one that is not connected, counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
