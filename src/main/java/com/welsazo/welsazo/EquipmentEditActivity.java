/*
 * Shows a form that creates a new equipment record or edits an existing one, depending on whether
 * the launching intent carries a non-empty "equipment_Id" extra. onCreate binds the views, wires
 * the listeners, then fills the spinners and, when editing, the fields from the stored record. Two
 * lists of extras, hoist and cross, are ArrayLists shared with their adapters; the add buttons
 * append to them and tapping a row removes it. The category spinner decides which sub-sections are
 * visible and clears switches and extras for loose gear. Save validates the form, writes through
 * MySQLHelper and closes the screen only on success.
 */
package com.welsazo.welsazo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.adapters.list.EquipmentExtraAdapter;
import com.welsazo.welsazo.adapters.spinners.CategorySpinnerAdapter;
import com.welsazo.welsazo.adapters.spinners.ManufacturerSpinnerAdapter;
import com.welsazo.welsazo.helpers.OnItemClickListener;
import com.welsazo.welsazo.models.Category;
import com.welsazo.welsazo.models.Equipment;
import com.welsazo.welsazo.models.Equipment_Extra;
import com.welsazo.welsazo.models.Location_Inspection_Equip;
import com.welsazo.welsazo.models.Manufacturer;

import java.util.ArrayList;
import java.util.UUID;

public class EquipmentEditActivity extends AppCompatActivity {
    /**
     * True when an equipment id arrived with the intent; it picks update versus insert in
     * SaveEquipment and stops category changes from overwriting the interval.
     */
    boolean editing = false;

    EditText txtDescription, txtSerialNum, txtAssetNum, txtSWL, txtOtherDetails, txtInterval;
    Spinner cmbManufacturers, cmbCategories;

    LinearLayout layoutCross, layoutPendant, layoutSlew, layoutJibOrCrane;
    Switch swCross, swPendant, swSlew;
    TextView txtCrossState, txtPendantState, txtSlewState;

    RecyclerView lv_CrossExtras, lv_HoistExtras;
    EditText txtMakeCrossExtra, txtSerialCrossExtra, txtMakeHoistExtra, txtSerialHoistExtra;
    Button btnCrossAdd, btnHoistAdd, btnSave;

    /**
     * Each adapter is built on the list of the same kind below, so the RecyclerView shows a change
     * only after the list is modified and its adapter is notified.
     */
    EquipmentExtraAdapter crossExtraAdapter, hoistExtraAdapter;
    ArrayList<Equipment_Extra> crossExtras;
    ArrayList<Equipment_Extra> hoistExtras;

    /**
     * Id taken from the intent extra; null or empty means a new record is being created.
     */
    String equipId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_edit);

        equipId = getIntent().getStringExtra("equipment_Id");
        if(equipId != null && !equipId.isEmpty()) editing = true;

        // Order matters: the listeners in SetupEvents use views found in SetupControls, and
        // PopulateData runs last so its adapters and selections are set after the category
        // listener is attached.
        SetupControls();
        SetupEvents();
        PopulateData();
    }

    private void SetupControls() {
        txtDescription = findViewById(R.id.txtDescription);
        txtSerialNum = findViewById(R.id.txtSerialNum);
        txtAssetNum = findViewById(R.id.txtAssetNum);
        txtSWL = findViewById(R.id.txtSWL);
        cmbManufacturers = findViewById(R.id.cmbManufacturers);
        cmbCategories = findViewById(R.id.cmbCategories);
        txtOtherDetails = findViewById(R.id.txtOtherDetails);
        txtInterval = findViewById(R.id.txtInterval);

        layoutJibOrCrane = findViewById(R.id.layoutJibOrCrane);

        swPendant = findViewById(R.id.swPendant);
        txtPendantState = findViewById(R.id.txtPendantState);

        swCross = findViewById(R.id.swCross);
        txtCrossState = findViewById(R.id.txtCrossState);

        swSlew = findViewById(R.id.swSlew);
        txtSlewState = findViewById(R.id.txtSlewState);

        lv_CrossExtras = findViewById(R.id.lv_CrossExtras);
        // A grid with one vertical column, which lays the extras out one per row.
        GridLayoutManager mgrC = new GridLayoutManager(getApplicationContext(), 1, LinearLayoutManager.VERTICAL, false);
        lv_CrossExtras.setLayoutManager(mgrC);
        crossExtras = new ArrayList<>();
        crossExtraAdapter = new EquipmentExtraAdapter(crossExtras, new OnItemClickListener() {
            @Override
            public void rowClicked(int position) {
                // Tapping a row deletes that extra; position indexes the same list the adapter was
                // given, so the removal and the display stay aligned.
                crossExtras.remove(position);
                crossExtraAdapter.notifyDataSetChanged();
            }
        });
        lv_CrossExtras.setAdapter(crossExtraAdapter);

        txtMakeCrossExtra = findViewById(R.id.txtMakeCrossExtra);
        txtSerialCrossExtra = findViewById(R.id.txtSerialCrossExtra);
        btnCrossAdd = findViewById(R.id.btnCrossAdd);

        lv_HoistExtras = findViewById(R.id.lv_HoistExtras);
        GridLayoutManager mgrH = new GridLayoutManager(getApplicationContext(), 1, LinearLayoutManager.VERTICAL, false);
        lv_HoistExtras.setLayoutManager(mgrH);
        hoistExtras = new ArrayList<>();
        hoistExtraAdapter = new EquipmentExtraAdapter(hoistExtras, new OnItemClickListener() {
            @Override
            public void rowClicked(int position) {
                hoistExtras.remove(position);
                hoistExtraAdapter.notifyDataSetChanged();
            }
        });
        lv_HoistExtras.setAdapter(hoistExtraAdapter);

        txtMakeHoistExtra = findViewById(R.id.txtMakeHoistExtra);
        txtSerialHoistExtra = findViewById(R.id.txtSerialHoistExtra);
        btnHoistAdd = findViewById(R.id.btnHoistAdd);

        btnSave = findViewById(R.id.btnSave);

        layoutCross = findViewById(R.id.layoutCross);
        layoutPendant = findViewById(R.id.layoutPendant);
        layoutSlew = findViewById(R.id.layoutSlew);
    }

    private void SetupEvents() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity stays open after a failed validation or a failed database write, so
                // the user can correct the form and try again.
                if(SaveEquipment()) finish();
            }
        });

        btnHoistAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Equipment_Extra extra = new Equipment_Extra();
                extra.make = txtMakeHoistExtra.getText().toString();
                extra.serial_Num = txtSerialHoistExtra.getText().toString();
                // is_Hoist records which list the extra returns to when an existing record is
                // loaded in PopulateData.
                extra.is_Hoist = true;
                hoistExtras.add(extra);
                hoistExtraAdapter.notifyDataSetChanged();
                // Both fields are cleared after each add; empty make or serial text is still
                // accepted as an extra.
                txtMakeHoistExtra.setText("");
                txtSerialHoistExtra.setText("");
            }
        });
        btnCrossAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Equipment_Extra extra = new Equipment_Extra();
                extra.make = txtMakeCrossExtra.getText().toString();
                extra.serial_Num = txtSerialCrossExtra.getText().toString();
                extra.is_Hoist = false;
                crossExtras.add(extra);
                crossExtraAdapter.notifyDataSetChanged();
                txtMakeCrossExtra.setText("");
                txtSerialCrossExtra.setText("");
            }
        });

        cmbCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Category selectedItem = (Category)cmbCategories.getSelectedItem();
                // For a new record the category's default interval fills the field on every
                // category change; when editing, the stored interval is kept, and an item with a
                // null id is skipped.
                if(!editing && selectedItem.id != null) txtInterval.setText(String.valueOf(selectedItem.inspection_Interval));
                // Names are compared as exact strings; a category named anything other than Jib,
                // Crane or Loose Gear leaves the sections as they were.
                if(selectedItem.name.equals("Jib")) {
                    layoutCross.setVisibility(View.VISIBLE);
                    layoutSlew.setVisibility(View.VISIBLE);
                    layoutPendant.setVisibility(View.VISIBLE);
                    layoutJibOrCrane.setVisibility(View.VISIBLE);
                }
                else if(selectedItem.name.equals("Crane")) {
                    layoutCross.setVisibility(View.GONE);
                    layoutSlew.setVisibility(View.GONE);
                    layoutPendant.setVisibility(View.VISIBLE);
                    layoutJibOrCrane.setVisibility(View.VISIBLE);

                    // Cranes hide the cross and slew sections, so those switches are reset to
                    // unchecked and hidden values are not saved as powered.
                    swCross.setChecked(false);
                    swSlew.setChecked(false);
                }
                else if(selectedItem.name.equals("Loose Gear")) {
                    layoutCross.setVisibility(View.GONE);
                    layoutSlew.setVisibility(View.GONE);
                    layoutPendant.setVisibility(View.GONE);
                    layoutJibOrCrane.setVisibility(View.GONE);

                    swCross.setChecked(false);
                    swPendant.setChecked(false);
                    swSlew.setChecked(false);

                    // Loose gear has no extras, so both lists are emptied and both adapters told
                    // to redraw.
                    crossExtras.clear();
                    hoistExtras.clear();

                    crossExtraAdapter.notifyDataSetChanged();
                    hoistExtraAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected only the jib-or-crane section is hidden, and the same
                // reset as for loose gear is applied.
                layoutJibOrCrane.setVisibility(View.GONE);

                swCross.setChecked(false);
                swPendant.setChecked(false);
                swSlew.setChecked(false);

                crossExtras.clear();
                hoistExtras.clear();

                crossExtraAdapter.notifyDataSetChanged();
                hoistExtraAdapter.notifyDataSetChanged();
            }
        });

        swSlew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means powered; the label changes only when the checked state changes,
                // including changes made by setChecked in PopulateData.
                if(b) txtSlewState.setText("POWERED");
                else txtSlewState.setText("NONE POWERED");
            }
        });
        swPendant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // For the pendant switch, checked means radio control and unchecked means pendant;
                // the value is stored in the pendant field.
                if(b) txtPendantState.setText("RADIO");
                else txtPendantState.setText("PENDANT");
            }
        });
        swCross.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) txtCrossState.setText("POWERED");
                else txtCrossState.setText("NONE POWERED");
            }
        });
    }

    private Boolean SaveEquipment() {
        // Nothing is written unless every check in Validate passes.
        if(!Validate()) return false;

        if(editing) {
            // Reloads the stored record and overwrites its editable fields, so any field not set
            // here keeps the value of the reloaded object.
            Equipment editEquip = MySQLHelper.DB_Equipment.get(equipId);
            editEquip.description = txtDescription.getText().toString();
            // With a selected job the equipment takes that job's location; otherwise location_Id
            // stays as loaded.
            if(Shared.Data.selectedJob != null) editEquip.location_Id = Shared.Data.selectedJob.location_Id;
            editEquip.cross_Powered = swCross.isChecked();
            editEquip.slew_Powered = swSlew.isChecked();
            editEquip.pendant = swPendant.isChecked();
            editEquip.serial_Num = txtSerialNum.getText().toString();
            editEquip.asset_Num = txtAssetNum.getText().toString();
            editEquip.swl = txtSWL.getText().toString();
            editEquip.manufacturer_Id = ((Manufacturer)cmbManufacturers.getSelectedItem()).id;
            editEquip.category_Id = ((Category)cmbCategories.getSelectedItem()).id;
            editEquip.other_Details = txtOtherDetails.getText().toString();
            // An empty interval is saved as 0; PopulateData later shows a 0 interval as the
            // selected equipment's inspection_Interval.
            if(!txtInterval.getText().toString().isEmpty()) editEquip.interval = Integer.valueOf(txtInterval.getText().toString());
            else editEquip.interval = 0;
            // The extras list is rebuilt from the screen, hoist extras first then cross, and every
            // extra, including ones loaded from the database, gets a fresh random UUID on each
            // save.
            editEquip.extras = new ArrayList<>();
            editEquip.extras.addAll(hoistExtras);
            editEquip.extras.addAll(crossExtras);
            for (Equipment_Extra xtra : editEquip.extras) xtra.id = UUID.randomUUID().toString();

            // The result of update decides the toast text and whether the screen closes.
            if(MySQLHelper.DB_Equipment.update(Shared.db.getWritableDatabase(), editEquip, true)) {
                Toast.makeText(getApplicationContext(), "Successfully updated " + editEquip.serial_Num, Toast.LENGTH_LONG).show();
                return true;
            }
            else {
                Toast.makeText(getApplicationContext(), "Error updating " + editEquip.serial_Num, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        else {
            Equipment newEquip = new Equipment();
            // A new record gets a random UUID, which is also used below to link the equipment to
            // the selected job.
            newEquip.id = UUID.randomUUID().toString();
            newEquip.description = txtDescription.getText().toString();
            if(Shared.Data.selectedJob != null) newEquip.location_Id = Shared.Data.selectedJob.location_Id;
            newEquip.cross_Powered = swCross.isChecked();
            newEquip.slew_Powered = swSlew.isChecked();
            newEquip.pendant = swPendant.isChecked();
            newEquip.serial_Num = txtSerialNum.getText().toString();
            newEquip.asset_Num = txtAssetNum.getText().toString();
            newEquip.swl = txtSWL.getText().toString();
            newEquip.manufacturer_Id = ((Manufacturer)cmbManufacturers.getSelectedItem()).id;
            newEquip.category_Id = ((Category)cmbCategories.getSelectedItem()).id;
            newEquip.other_Details = txtOtherDetails.getText().toString();
            if(!txtInterval.getText().toString().isEmpty()) newEquip.interval = Integer.valueOf(txtInterval.getText().toString());
            else newEquip.interval = 0;
            newEquip.extras = new ArrayList<>();
            newEquip.extras.addAll(hoistExtras);
            newEquip.extras.addAll(crossExtras);
            for (Equipment_Extra xtra : newEquip.extras) xtra.id = UUID.randomUUID().toString();

            if(MySQLHelper.DB_Equipment.add(Shared.db.getWritableDatabase(), newEquip, true)) {
                // Only after the equipment row is added, and only when a job is selected, a link
                // row ties the equipment to that job's id with completed set to false.
                if(Shared.Data.selectedJob != null) {
                    Location_Inspection_Equip newLocInsp = new Location_Inspection_Equip();
                    newLocInsp.id = UUID.randomUUID().toString();
                    newLocInsp.equipment_Id = newEquip.id;
                    newLocInsp.location_Inspection_Id = Shared.Data.selectedJob.id;
                    newLocInsp.completed = false;
                    MySQLHelper.DB_Location_Inspection_Equip.add(Shared.db.getWritableDatabase(), newLocInsp, true);
                }
                Toast.makeText(getApplicationContext(), "Successfully added " + newEquip.serial_Num, Toast.LENGTH_LONG).show();
                return true;
            }
            else {
                Toast.makeText(getApplicationContext(), "Error adding " + newEquip.serial_Num, Toast.LENGTH_LONG).show();
                return false;
            }
        }
    }

    private boolean Validate() {
        // Position 0 counts as no choice made; the lookup loops in PopulateData start at 1 for the
        // same reason, and both adapters are created with a prompt text.
        if(cmbManufacturers.getSelectedItemPosition() == 0) {
            Toast.makeText(getApplicationContext(), "Please select a manufacturer", Toast.LENGTH_LONG).show();
            return false;
        }
        if(cmbCategories.getSelectedItemPosition() == 0) {
            Toast.makeText(getApplicationContext(), "Please select a category", Toast.LENGTH_LONG).show();
            return false;
        }
        if(txtDescription.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter a description", Toast.LENGTH_LONG).show();
            return false;
        }
        if(txtSerialNum.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter a serial number", Toast.LENGTH_LONG).show();
            return false;
        }
        if(txtSWL.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter a SWL", Toast.LENGTH_LONG).show();
            return false;
        }
        // Interval is optional: empty text passes, while non-empty text must pass
        // Utility.isNumeric before Integer.valueOf parses it in SaveEquipment.
        if(!txtInterval.getText().toString().isEmpty() && !Utility.isNumeric(txtInterval.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Interval must be a number", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void PopulateData() {
        // Both lists are loaded with an empty string argument and handed to spinner adapters
        // together with a prompt string.
        ArrayList<Category> cats = MySQLHelper.DB_Categories.get("");
        CategorySpinnerAdapter catAdpt = new CategorySpinnerAdapter(getApplicationContext(), R.layout.item_spinner, cats, true, "Please Select Category");
        cmbCategories.setAdapter(catAdpt);

        ArrayList<Manufacturer> manus = MySQLHelper.DB_Manufacturers.get("");
        ManufacturerSpinnerAdapter manuAdpt = new ManufacturerSpinnerAdapter(getApplicationContext(), R.layout.item_spinner, manus, true, "Please Select");
        cmbManufacturers.setAdapter(manuAdpt);

        if(!(equipId == null || equipId.isEmpty())) {
            Equipment equip = MySQLHelper.DB_Equipment.get(equipId);
            txtDescription.setText(equip.description);
            txtSerialNum.setText(equip.serial_Num);
            txtAssetNum.setText(equip.asset_Num);
            txtSWL.setText(equip.swl);
            // A stored interval of 0 is replaced by Shared.Data.selectedEquip's
            // inspection_Interval on the loaded object, and that value is shown in the field.
            if(equip.interval == 0) equip.interval = Shared.Data.selectedEquip.inspection_Interval;
            txtInterval.setText(String.valueOf(equip.interval));
            // Linear search for the item whose id equals the stored id, starting past position 0;
            // if none matches, the selection stays where the adapter left it and Validate rejects
            // a save at position 0.
            for (int i=1; i < cmbCategories.getCount(); i++) {
                if(((Category)cmbCategories.getItemAtPosition(i)).id.equals(equip.category_Id)) {
                    cmbCategories.setSelection(i);
                    break;
                }
            }
            for (int i=1; i < cmbManufacturers.getCount(); i++) {
                if(((Manufacturer)cmbManufacturers.getItemAtPosition(i)).id.equals(equip.manufacturer_Id)) {
                    cmbManufacturers.setSelection(i);
                    break;
                }
            }
            txtOtherDetails.setText(equip.other_Details);
            // Setting the switches fires their listeners whenever the state changes, so the labels
            // follow the loaded values.
            swPendant.setChecked(equip.pendant);
            swCross.setChecked(equip.cross_Powered);
            swSlew.setChecked(equip.slew_Powered);

            // Loaded extras are split back into the two lists by their is_Hoist flag, the reverse
            // of how SaveEquipment joins them.
            for (Equipment_Extra extra : equip.extras) {
                if(extra.is_Hoist) hoistExtras.add(extra);
                else crossExtras.add(extra);
            }
        }
    }
}
