/*
 * Shows the risk-assessment questions in a one-column list and, on Save, validates them in order,
 * then stores them as a new RAMS record for the selected job. The first question with severity 2
 * opens a stop dialog. An unanswered type 1 question, or a type 2 question answered 1 without a
 * residual risk, blocks the save with a toast. If every question passes and any type 1 answer is
 * 0, a pop-up must be acknowledged before saving.
 */
package com.welsazo.welsazo.rams;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.MainActivity;
import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.adapters.list.RAMSAdapter;
import com.welsazo.welsazo.engineerReport.EngineerReportActivity;
import com.welsazo.welsazo.models.Location_Inspection;
import com.welsazo.welsazo.models.RAMS;
import com.welsazo.welsazo.models.RAMS_Answered_Question;
import com.welsazo.welsazo.models.RAMS_Question;

import java.util.ArrayList;
import java.util.UUID;

public class RiskAssessmentActivity extends AppCompatActivity {

    /**
     * Handed to the adapter as is; saveRAMS later reads each question's response, residual risk,
     * priority and severity back from these same objects.
     */
    ArrayList<RAMS_Question> questions;
    RecyclerView lv_Questions;
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_assessment);

        questions = Shared.db.DB_RAMS_Questions.get(1);
        RAMSAdapter adapter = new RAMSAdapter(questions);
        lv_Questions = (RecyclerView) findViewById(R.id.lv_Questions);
        lv_Questions.setAdapter(adapter);
        lv_Questions.setItemViewCacheSize(50);
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lv_Questions.setLayoutManager(gridLayoutManager);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set when any type 1 question has response 0, and acted on only after the whole
                // list passes.
                Boolean HasNAQuestions = false;
                for (int i = 0; i < questions.size(); i++) {
                    RAMS_Question question = questions.get(i);
                    //If a question was risk assessed with severity 2, STOP NOW and report to the office.
                    if ((question.severity != null) && (question.severity == 2)) {
                        // The return below ends the scan even if later questions are unanswered.
                        // Only OK saves, with abort true; dismissing the dialog any other way
                        // saves nothing.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(RiskAssessmentActivity.this);
                        dialog.setMessage("STOP. The severity of this job is too high. Please report to the office for further instruction.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        saveRAMS(true);
                                    }
                                });
                        dialog.create();
                        dialog.show();
                        return;
                    } else if (question.question_Type == 1) {
                        // The first type 1 question without a response blocks the save with a
                        // toast.
                        if (question.response == null) {
                            Toast.makeText(getApplicationContext(), "Please select all the responses before continuing.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Response 0 is allowed, but it routes the save through the
                        // acknowledgement pop-up.
                        if (question.response == 0) {
                            HasNAQuestions = true;
                        }
                    }
                    // Runs for every question, not only in the else branch above. Example:
                    // response 1 with residual_Risk null blocks the save, while an unanswered
                    // question passes.
                    if ((question.question_Type == 2) &&
                            (question.response != null) &&
                            (question.response == 1) &&
                            (question.residual_Risk == null)) {
                        Toast.makeText(getApplicationContext(), "Please enter an action.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (HasNAQuestions) {
                    loadAlertPopUp();
                } else {
                    saveRAMS(false);
                }
            }
        });

    }

    /**
     * The dialog can't be cancelled with back or an outside touch, so Continue is the only way on;
     * Continue dismisses it and saves without abort.
     */
    private void loadAlertPopUp() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(RiskAssessmentActivity.this);
        View mView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_rams_alert, null);
        alertDialogBuilder.setView(mView);

        alertDialogBuilder.create();

        Button btnContinue = mView.findViewById(R.id.btnContinue);

        // show() builds and displays the dialog; the returned Dialog is kept so the Continue
        // handler can dismiss it.
        final Dialog dialog = alertDialogBuilder.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveRAMS(false);
            }
        });
    }

    /**
     * Copies each question's answers into a new RAMS record, using random UUIDs for the record and
     * for each answer. After a successful add it links the job's inspection to the record. With
     * abort true it then marks the inspection completed and returns to MainActivity. With abort
     * false it opens the engineer report for job type 4 and otherwise closes this screen.
     */
    private void saveRAMS(boolean abort) {
        RAMS rams = new RAMS();
        rams.id = UUID.randomUUID().toString();
        rams.tabletUser_Id = Shared.Data.selectedUser.id;
        rams.location_Inspection_Id = Shared.Data.selectedJob.id;

        for (int i = 0; i < questions.size(); i++) {
            RAMS_Question originalQuestion = questions.get(i);
            RAMS_Answered_Question rams_question = new RAMS_Answered_Question();
            rams_question.id = UUID.randomUUID().toString();
            rams_question.rams_Question_Id = originalQuestion.id;
            rams_question.response = originalQuestion.response;
            rams_question.residual_Risk = originalQuestion.residual_Risk;
            rams_question.priority = originalQuestion.priority;
            rams_question.severity = originalQuestion.severity;

            rams.rams_Answered_Questions.add(rams_question);
        }
        // The inspection is changed only if the add succeeds; a failed add falls through to the
        // error toast.
        if (Shared.db.DB_RAMS.Add(rams, true)) {
            Location_Inspection location_inspection = Shared.db.DB_Location_Inspection.getById(Shared.Data.selectedJob.id);
            location_inspection.rams_Id = rams.id;
            // A RAMS record now exists, so the not-needed flag is cleared.
            location_inspection.rams_Not_Needed = false;
            if (abort) {
                location_inspection.completed = true;
            }
            Shared.db.DB_Location_Inspection.update(Shared.db.getWritableDatabase(), location_inspection, true);
            Shared.Data.selectedJob.rams_Id = location_inspection.rams_Id;
            Toast.makeText(getApplicationContext(), "Successfully saved RISKS", Toast.LENGTH_SHORT).show();

            if (!abort) {
                if (Shared.Data.selectedJob.job_Type == 4) {
                    Intent intent = new Intent(getApplicationContext(), EngineerReportActivity.class);
                    intent.putExtra("standalone", false);
                    startActivity(intent);
                    return;
                } else {
                    finish();
                    return;
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // If MainActivity is already in the task, the activities above it, this one
                // included, are finished, so MainActivity ends up on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }
        }
        // Reached only when Add returns false, since every success path returns above.
        Toast.makeText(getApplicationContext(), "Error saving RISKS", Toast.LENGTH_SHORT).show();
    }

}
