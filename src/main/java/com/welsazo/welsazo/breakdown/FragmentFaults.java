/*
 * Builds the fault list for the breakdown from a form with a spinner and three text fields. Each
 * add is checked field by field, appended to faults and shown in a RecyclerView. Tapping a row
 * asks for confirmation before it is removed. faults is the activity's savedFaults object itself,
 * so restored entries appear here and every change is seen by getFaults when the draft is
 * serialised and when FragmentSave builds the inspection.
 */
package com.welsazo.welsazo.breakdown;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.adapters.list.FaultAdapter;
import com.welsazo.welsazo.helpers.OnItemClickListener;
import com.welsazo.welsazo.helpers.ValidatedFragment;
import com.welsazo.welsazo.models.Breakdown_Inspection_Fault;

import java.util.ArrayList;

public class FragmentFaults extends ValidatedFragment {
    private View rootView;

    private Spinner cmbFaults;
    private EditText txtRemarks;
    private EditText txtActionTaken;
    private EditText txtHours;
    private Button btnAdd;
    private RecyclerView lv_Faults;

    private FaultAdapter adapter;
    /**
     * Set in setupFaultsAdapter to the activity's savedFaults. It is the same list returned by
     * BreakdownActivity.getFaults.
     */
    public ArrayList<Breakdown_Inspection_Fault> faults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_breakdown_faults, container, false);

        setupControls();
        setupEvents();
        setupFaultsAdapter();

        return rootView;
    }

    private void setupControls() {
        cmbFaults = rootView.findViewById(R.id.cmbFaults);
        txtRemarks = rootView.findViewById(R.id.txtRemarks);
        txtActionTaken = rootView.findViewById(R.id.txtActionTaken);
        txtHours = rootView.findViewById(R.id.txtHours);
        btnAdd = rootView.findViewById(R.id.btnAdd);
        lv_Faults = rootView.findViewById(R.id.lv_Faults);

        // A grid with one vertical column lays the rows out as a plain list.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        lv_Faults.setLayoutManager(layoutManager);
    }

    private void setupEvents() {
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 counts as no choice. The checks run in form order, and only the first
                // missing field is reported.
                if (cmbFaults.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please select a fault", Toast.LENGTH_LONG).show();
                    return;
                }

                if (txtActionTaken.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter action taken", Toast.LENGTH_LONG).show();
                    return;
                }

                if (txtHours.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter hours of downtime", Toast.LENGTH_LONG).show();
                    return;
                }

                if (txtRemarks.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter some remarks", Toast.LENGTH_LONG).show();
                    return;
                }

                Breakdown_Inspection_Fault bdf = new Breakdown_Inspection_Fault();
                bdf.fault = cmbFaults.getSelectedItem().toString();
                // The id is the spinner position, so it follows the order of the spinner entries.
                // For example, the first entry after position 0 gives id 1.
                bdf.breakdown_Fault_Id = cmbFaults.getSelectedItemPosition();
                bdf.action_Taken = txtActionTaken.getText().toString();
                bdf.remarks = txtRemarks.getText().toString();
                // Parsed only after all four fields are non-empty; for example "1.5" gives 1.5
                // hours. Text that is no number, such as a lone ".", is asked for again.
                try {
                    bdf.hours = Float.parseFloat(txtHours.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter hours of downtime", Toast.LENGTH_LONG).show();
                    return;
                }

                faults.add(bdf);
                // The new fault is always at the end of the list, at index size minus 1, so only
                // that row is announced as inserted.
                adapter.notifyItemInserted(faults.size() - 1);

                // Resets the form after a successful add, which prevents the same entry from being
                // submitted twice by accident.
                clear();
            }
        });
    }
    private void clear() {
        cmbFaults.setSelection(0);
        txtActionTaken.setText("");
        txtRemarks.setText("");
        txtHours.setText("");
    }


    private void setupFaultsAdapter() {
        // The list is shared by reference with the activity. It is null when the restored draft
        // held no faults.
        faults = ((BreakdownActivity)getActivity()).savedFaults;

        if (faults == null) {
            faults = new ArrayList<>();
        }

        adapter = new FaultAdapter(faults, new OnItemClickListener() {
            @Override
            public void rowClicked(int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Remove");
                builder.setMessage("Are you sure you want to remove the following fault:\n" + faults.get(position).fault)
                        .setCancelable(false)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // position is the row that was tapped. After removal every row is
                                // redrawn, because the rows after it shift up by one.
                                faults.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.create().show();
            }
        });
        lv_Faults.setAdapter(adapter);
    }
}
