/*
 * Loads the selected job's equipment off the main thread whenever the screen comes to the front,
 * showing a loader until the list is ready. Tapping a row stores that equipment as the shared
 * selection before starting ServiceInspectionActivity, which reads it to build its tabs.
 */
package com.welsazo.welsazo.servicing;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.adapters.list.JobEquipAdapter;
import com.welsazo.welsazo.helpers.OnEquipClickListener;
import com.welsazo.welsazo.models.viewmodels.JobEquipViewModel;

import java.util.ArrayList;

// Lists the equipment of the selected job and opens its inspection in view only mode
public class ViewInspectionActivity extends AppCompatActivity {

    JobEquipAdapter adapter;
    LinearLayout layoutLoader;
    LinearLayout layoutTable;
    RecyclerView lv_Equipment;
    ArrayList<JobEquipViewModel> equip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_equipment);
        this.setupControls();
    }

    @Override
    public void onResume() {
        super.onResume();
        LinearLayout layout = (LinearLayout) findViewById(R.id.focusLayout);
        layout.requestFocus();
        // An AsyncTask runs only once, so each resume starts a new one; this reloads the list
        // after returning from an inspection.
        new EquipmentData().execute();
    }

    private void setupControls() {
        this.layoutLoader = (LinearLayout) findViewById(R.id.layoutLoader);
        this.layoutTable = (LinearLayout) findViewById(R.id.layoutTable);
        this.lv_Equipment = (RecyclerView) findViewById(R.id.lv_Equipment);

        // One column makes the grid behave as a plain vertical list.
        GridLayoutManager mLayoutManager =
                new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lv_Equipment.setLayoutManager(mLayoutManager);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the background query, so the
     * views change only there.
     */
    private class EquipmentData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Equipment data
            equip = Shared.db.DB_Location_Inspection.getEquipment(Shared.Data.selectedJob.id, "", "", true, Shared.Data.selectedJob.job_Type);
            // The result is passed through the equip field, which onPostExecute and the row clicks
            // read.
            return null;
        }

        @Override
        protected void onPreExecute() {
            layoutLoader.setVisibility(View.VISIBLE);
            layoutTable.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void result) {
            adapter = new JobEquipAdapter(equip, false, new OnEquipClickListener() {
                @Override
                public void rowClicked(int position) {
                    // Set the data and move to the next screen
                    Shared.Data.selectedEquip = equip.get(position);
                    final Intent intent = new Intent(getBaseContext(), ServiceInspectionActivity.class);
                    // With viewOnly true, ServiceInspectionActivity hides its save, pass-remaining
                    // and additional-check buttons and adds no save tab.
                    intent.putExtra("viewOnly", true);
                    startActivity(intent);
                }

                @Override
                public void rowSelected(int position) {

                }
            });
            lv_Equipment.setAdapter(adapter);
            layoutLoader.setVisibility(View.GONE);
            layoutTable.setVisibility(View.VISIBLE);
        }
    }
}
