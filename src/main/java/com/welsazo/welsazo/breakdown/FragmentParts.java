/*
 * Lets the user pick parts from a spinner and build a list of chosen parts. Each part can be
 * removed from the list after a confirmation dialog. Each add resets the spinner and asks
 * BreakdownActivity to serialise its draft. addedParts starts as a new empty list each time the
 * view is built, so it does not take the activity's restored savedParts.
 */
package com.welsazo.welsazo.breakdown;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.adapters.list.PartAdapter;
import com.welsazo.welsazo.adapters.spinners.PartSpinnerAdapter;
import com.welsazo.welsazo.helpers.OnItemClickListener;
import com.welsazo.welsazo.helpers.ValidatedFragment;
import com.welsazo.welsazo.models.Part;

import java.util.ArrayList;

public class FragmentParts extends ValidatedFragment {
    private View rootView;

    private Spinner cmbParts;
    private RecyclerView lv_Parts;
    private Button btnAdd;

    /**
     * A new list is created in setupAdapters, so it holds only the parts added since this view was
     * built.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_breakdown_parts, container, false);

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
    }
    private void setupEvents() {
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 counts as no choice, so the click is ignored.
                if (cmbParts.getSelectedItemPosition() == 0) {
                    return;
                }

                // The selected spinner item is added as it is. Picking the same part twice adds it
                // twice.
                addedParts.add((Part)cmbParts.getSelectedItem());
                listAdapter.notifyDataSetChanged();
                clear();

                ((BreakdownActivity)getActivity()).serialiseData();
            }
        });
    }
    private void clear() {
        cmbParts.setSelection(0);
    }

    private void setPartList(String filter) {
        // The spinner content comes from the parts database for the given filter. setupAdapters
        // calls this with an empty filter.
        ArrayList<Part> spinnerList = Shared.db.DB_Parts.get(filter);
        spinnerAdapter = new PartSpinnerAdapter(getActivity().getApplicationContext(), R.layout.item_spinner,spinnerList, true, "Please Select");
        // The dropdown rows use the same item layout as the closed spinner.
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner);
        cmbParts.setAdapter(spinnerAdapter);
    }
    private void setupAdapters() {
        setPartList("");

        addedParts = new ArrayList<>();

        listAdapter = new PartAdapter(addedParts, new OnItemClickListener() {
            @Override
            public void rowClicked(int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Remove");
                builder.setMessage("Are you sure you want to remove the following part:\n" + addedParts.get(position).part_Description)
                        .setCancelable(false)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Removes the tapped row and redraws the whole list, because the
                                // later rows shift up by one.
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
