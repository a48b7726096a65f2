/*
 * Shows the details of the currently selected equipment and lets the user either start the
 * inspection that matches the selected job's type or open the edit screen. The selected job and
 * equipment come from Shared.Data, and the record is read through Shared.db, so both must be set
 * before this screen opens. The details are reloaded in onResume rather than onCreate, so changes
 * saved on the edit screen appear when the user returns.
 */
package com.welsazo.welsazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welsazo.welsazo.breakdown.BreakdownActivity;
import com.welsazo.welsazo.models.Equipment;
import com.welsazo.welsazo.rote.InspectionActivity;
import com.welsazo.welsazo.servicing.ServiceInspectionActivity;

public class ConfirmEquipmentActivity extends AppCompatActivity {

    TextView txtDescription, txtSerialNum, txtAssetNum, txtSWL, txtManufacturer, txtCategory, txtOtherDetails;
    Button btnInspect, btnEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_details);

        // Controls must be found before events are attached, because the listeners are set on the
        // button fields assigned here.
        setupControls();
        setupEvents();
    }

    @Override
    public void onResume(){
        super.onResume();

        loadEquipment();
    }

    private void setupControls(){
        txtDescription = (TextView)findViewById(R.id.txtDescription);
        txtSerialNum = (TextView)findViewById(R.id.txtSerialNum);
        txtAssetNum = (TextView)findViewById(R.id.txtAssetNum);
        txtSWL = (TextView)findViewById(R.id.txtSWL);
        txtManufacturer = (TextView)findViewById(R.id.txtManufacturer);
        txtCategory = (TextView)findViewById(R.id.txtCategory);
        txtOtherDetails = (TextView)findViewById(R.id.txtOtherDetails);

        btnInspect = (Button)findViewById(R.id.btnInspect);
        btnEdit = (Button)findViewById(R.id.btnEdit);

    }

    private void setupEvents(){

        btnInspect.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Check the inspection type
                if (Shared.Data.selectedJob.job_Type == 1) {

                    // Go to test inspection activity
                    Intent intent = new Intent(getBaseContext(), InspectionActivity.class);
                    startActivity(intent);
                }
                else if (Shared.Data.selectedJob.job_Type == 2) {

                    // Go to service inspection activity
                   Intent intent = new Intent(getBaseContext(), ServiceInspectionActivity.class);
                   startActivity(intent);
                }
                else if (Shared.Data.selectedJob.job_Type == 3) {

                    // Go to breakdown inspection activity
                    Intent intent = new Intent(getBaseContext(), BreakdownActivity.class);
                    startActivity(intent);
                }

            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Go to equipment edit activity
                Intent intent = new Intent(getBaseContext(), EquipmentEditActivity.class);
                // Only the ID is passed, so the edit screen looks the record up itself.
                intent.putExtra("equipment_Id", Shared.Data.selectedEquip.equipment_Id);
                startActivity(intent);
            }
        });

    }

    private void loadEquipment(){

        // The record is fetched again by ID instead of reading fields from the cached
        // selectedEquip, so values edited and saved elsewhere are shown.
        Equipment equipment = Shared.db.DB_Equipment.get(Shared.Data.selectedEquip.equipment_Id);

        txtDescription.setText(equipment.description);
        txtSerialNum.setText(equipment.serial_Num);
        txtAssetNum.setText(equipment.asset_Num);
        txtSWL.setText(equipment.swl);
        txtManufacturer.setText(equipment.manufacturer_Name);
        txtCategory.setText(equipment.category_Name);
        txtOtherDetails.setText(equipment.other_Details);
    }
}
