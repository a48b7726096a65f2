/*
 * The final page of the breakdown: a part picker whose list starts from the activity's restored
 * savedParts, plus a Save button. Because addedParts is the list that BreakdownActivity.getParts
 * returns, both restored and new parts reach the draft and the inspection. saveBreakdown builds a
 * Breakdown_Inspection from the shared selections, the activity's faults and the converted parts,
 * then writes it to the database. On success it marks the equipment completed for the job, deletes
 * the draft and returns to SelectEquipmentActivity. On failure it stays on this page.
 */
package com.welsazo.welsazo.breakdown;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.SelectEquipmentActivity;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.adapters.list.PartAdapter;
import com.welsazo.welsazo.adapters.spinners.PartSpinnerAdapter;
import com.welsazo.welsazo.helpers.OnItemClickListener;
import com.welsazo.welsazo.helpers.ValidatedFragment;
import com.welsazo.welsazo.models.Breakdown_Inspection;
import com.welsazo.welsazo.models.Breakdown_Part;
import com.welsazo.welsazo.models.Part;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class FragmentSave extends ValidatedFragment {
    View rootView;
    Button btnSave;
    private Spinner cmbParts;
    private RecyclerView lv_Parts;
    private Button btnAdd;
    /**
     * Set in setupAdapters to the activity's savedParts. It is the same list returned by
     * BreakdownActivity.getParts.
     */
    public ArrayList<Part> addedParts;
    public ArrayList<Part> parts;
    public PartSpinnerAdapter spinnerAdapter;

    private PartAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_breakdown_save, container, false);

        setupControls();
        setupEvents();
        setupAdapters();

        return rootView;
    }
    private void setupControls() {
        cmbParts = rootView.findViewById(R.id.cmbParts);
        btnAdd = rootView.findViewById(R.id.btnAdd);
        lv_Parts = rootView.findViewById(R.id.lv_Parts);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        lv_Parts.setLayoutManager(layoutManager);

        btnSave = rootView.findViewById(R.id.btnSave);
    }
    private void setupEvents() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBreakdown();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 counts as no choice. Duplicates are allowed, and the spinner is reset
                // after each add.
                if (cmbParts.getSelectedItemPosition()==0){
                    return;
                }

                addedParts.add((Part)cmbParts.getSelectedItem());
                listAdapter.notifyDataSetChanged();
                cmbParts.setSelection(0);
            }
        });
    }

    private void saveBreakdown() {
        Breakdown_Inspection inspection = new Breakdown_Inspection();
        inspection.equipment_Id = Shared.Data.selectedEquip.equipment_Id;
        // Formatted as year/month/day followed by 24-hour time to the second.
        inspection.inspected_At = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        inspection.tabletUser_Id = Shared.Data.selectedUser.id;
        inspection.location_Inspection_Id = Shared.Data.selectedJob.id;
        // A breakdown is always recorded as not safe for use and not missing.
        inspection.safe_For_Use = false;
        inspection.missing = false;
        // The next inspection date is taken from a separate now() call, so it is set to the
        // current moment to the second.
        inspection.next_Inspection_Date = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        inspection.purpose_Of_Examination_Id = Shared.Data.Inspection.purpose_Id;
        inspection.colour_Id = Shared.Data.selectedJob.colour_Id;
        // Takes the FragmentFaults list by reference through the activity.
        inspection.faults = ((BreakdownActivity)getActivity()).getFaults();
        inspection.parts = Breakdown_Part.convert(addedParts);

        // Only a positive result counts as a saved inspection.
        long status = Shared.db.DB_Breakdown_Inspections.add(Shared.db.getWritableDatabase(), inspection);

        if (status > 0) {
            // The equipment is marked completed only after its inspection has been stored.
            Shared.db.DB_Location_Inspection_Equip.markCompleted(Shared.Data.selectedJob.id, Shared.Data.selectedEquip.equipment_Id);

            SharedPreferences removeData = getActivity().getSharedPreferences("BREAKDOWN", Context.MODE_PRIVATE);
            // Removes the draft under the same key that BreakdownActivity writes, so reopening
            // this equipment starts with empty lists.
            removeData.edit().remove(Shared.Data.selectedEquip.equipment_Id).apply();

            Toast.makeText(getContext(), "Successfully saved inspection.", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(getContext(), SelectEquipmentActivity.class);
            // CLEAR_TOP removes any activities above an existing SelectEquipmentActivity instead
            // of stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        } else {
            Toast.makeText(getContext(), "Error saving inspection.", Toast.LENGTH_SHORT).show();
        }
    }

    private void setPartList(String filter) {
        ArrayList<Part> spinnerList = Shared.db.DB_Parts.get(filter);
        spinnerAdapter = new PartSpinnerAdapter(getActivity().getApplicationContext(), R.layout.item_spinner,spinnerList, true, "Please Select");
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner);
        cmbParts.setAdapter(spinnerAdapter);
    }
    private void setupAdapters() {
        setPartList("");

        // Shares the activity's restored list, so getParts sees both the loaded parts and the
        // parts added here. It is null when the draft held no parts.
        addedParts = ((BreakdownActivity)getActivity()).savedParts;
        if (addedParts == null) {
            addedParts = new ArrayList<>();
        }

        listAdapter = new PartAdapter(addedParts, new OnItemClickListener() {
            @Override
            public void rowClicked(int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Remove");
                builder.setMessage("Are you sure you want to remove the following part:\n" + addedParts.get(position).part_Description)
                        .setCancelable(false)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Removes the tapped part and redraws every row, because the later
                                // rows shift up by one.
                                addedParts.remove(position);
                                listAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.create().show();
            }
        });
        lv_Parts.setAdapter(listAdapter);
    }
}
