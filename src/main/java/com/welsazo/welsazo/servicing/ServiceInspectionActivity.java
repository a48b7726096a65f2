package com.welsazo.welsazo.servicing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.Utility;
import com.welsazo.welsazo.helpers.CustomViewPager;
import com.welsazo.welsazo.helpers.ValidatedFragment;
import com.welsazo.welsazo.models.Equipment;
import com.welsazo.welsazo.models.Equipment_Extra;
import com.welsazo.welsazo.models.Service_Question;
import com.welsazo.welsazo.models.Service_Question_Category;
import com.welsazo.welsazo.models.viewmodels.ServiceParcelableQuestions;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

// This class handles conducting service inspections, it requires certain data to already of been provided via the model
public class ServiceInspectionActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private ViewPagerAdapter adapter;
    private ArrayList<ValidatedFragment> fragments;
    private ValidatedFragment selectedFragment;
    private Button btnSaveProgress;
    private Button btnAdditionalCheck;
    private Button btnPassRemaining;
    private ArrayList<Service_Question> questions;
    public Boolean viewOnly;
    Button btnPrevious;
    Button btnNext;
    RadioButton rbNA;
    RadioButton rbNoApparentDefect;
    RadioButton rbSafetyDefect;
    RadioButton rbWorn;
    EditText txtComments;
    EditText txtQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_inspection);

        // Replaces the VM policy with an empty one, so no VM-level StrictMode checks or penalties
        // stay active for the rest of the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Must be read before loadTabs, which leaves out the SAVE tab when this is true.
        viewOnly = getIntent().getBooleanExtra("viewOnly", false);

        this.setupControls();
        this.setupEvents();
        this.loadTabs();

        if (viewOnly) {
            btnPassRemaining.setVisibility(View.GONE);
            btnSaveProgress.setVisibility(View.GONE);
            btnAdditionalCheck.setVisibility(View.GONE);
        }
    }

    // Find the controls
    private void setupControls() {
        this.viewPager = (CustomViewPager)findViewById(R.id.viewpager);
        this.tabLayout = (TabLayout)findViewById(R.id.tabs);
        this.btnPassRemaining = (Button)findViewById(R.id.btnPassRemaining);
        this.btnSaveProgress = (Button)findViewById(R.id.btnSaveProgress);
        this.btnAdditionalCheck = (Button)findViewById(R.id.btnAdditionalCheck);
        this.btnPrevious = (Button)findViewById(R.id.btnPrevious);
        this.btnNext = (Button)findViewById(R.id.btnNext);
    }

    // Add the events
    private void setupEvents() {
        this.viewPager.setPagingEnabled(false);
        // Keeps up to 20 pages on each side alive, so fragments and their unsaved answers are not
        // destroyed when the user moves away from a tab.
        this.viewPager.setOffscreenPageLimit(20);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.btnSaveProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTempQuestions();
                finish();
            }
        });

        this.btnAdditionalCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                additionalCheck();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                // Tab positions index straight into fragments, because every tab is appended to
                // the adapter and to fragments in the same order.
                ValidatedFragment fragment = fragments.get(pos);
                fragment.init();
                selectedFragment = fragment;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        this.btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();

                // If the question tab wants us to move to the last tab, lets continue, otherwise return.
                if (!fragments.get(position).handlePrevious()) {
                    return;
                }

                // If we're on the first question and we hit previous, close
                if (position == 0) {
                    // Pressing Previous on the first tab closes the screen without calling
                    // saveTempQuestions.
                    finish();
                    return;
                }

                // Not finished, so lets move the tab
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        this.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();

                // First check if the current tab is valid
                if (fragments.get(position).isValid() && fragments.get(position).saveData()) {

                    // If the question tab wants us to move to the next tab, lets continue, otherwise return.
                    if (!fragments.get(position).handleNext()) {
                        return;
                    }

                    // Nothing more to move to on the last tab
                    if (position != fragments.size() - 1) {
                        // Not finished, so lets init the next fragment
                        fragments.get(viewPager.getCurrentItem() + 1).init();
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
            }
        });

        this.btnPassRemaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pull up an alert to set this as an option
                new AlertDialog.Builder(ServiceInspectionActivity.this)
                        .setTitle("Pass Remaining")
                        .setMessage("Are you sure you want to pass the remaining questions?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Mark off the remaining questions as pass
                                selectedFragment.passRemaining();
                                int position = viewPager.getCurrentItem();

                                // Auto move to the next
                                if (fragments.get(position).isValid() && fragments.get(position).saveData()) {
                                    if (!fragments.get(position).handleNext()) {
                                        return;
                                    }
                                    if (position != fragments.size() - 1) {
                                        fragments.get(viewPager.getCurrentItem() + 1).init();
                                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                                    }
                                }
                            }
                        })
                        .setNegativeButton("NO", null)
                        .show();
            }
        });
    }

    // Load all our tabs out of the database and create the fragments for them
    private void loadTabs() {
        this.fragments = new ArrayList<ValidatedFragment>();
        this.adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Requires Shared.Data.selectedEquip and selectedJob to be set before launch. Any category
        // name other than exactly "Crane" is treated as Jib.
        Equipment e = Shared.db.DB_Equipment.get(Shared.Data.selectedEquip.equipment_Id);
        Service_Question_Category.Service_Category_Category category;
        if (e.category_Name.equals("Crane")) {
            category = Service_Question_Category.Service_Category_Category.Crane;
        } else {
            category = Service_Question_Category.Service_Category_Category.Jib;
        }
        ArrayList<Service_Question_Category> categories = Shared.db.DB_Service_Questions.getCategories(category, e.cross_Powered, e.slew_Powered);

        ArrayList<Integer> categoryIds = new ArrayList<Integer>();
        for (Service_Question_Category c : categories) {
            categoryIds.add(c.id);
        }

        //Check for any temp questions
        questions = Shared.db.DB_Service_Questions.getTempQuestions(Shared.Data.selectedJob.id, Shared.Data.selectedEquip.equipment_Id);
        boolean resumed = questions.size() != 0;
        // Saved progress for this job and equipment takes priority; the full set for these
        // categories is loaded only when nothing was saved.
        if (questions.size() == 0) {
            questions = Shared.db.DB_Service_Questions.getQuestions(categoryIds);
        }

        //Now we need to loop through and add tab to the view every time the category changes
        for (Service_Question_Category c : categories) {

            ArrayList<Service_Question> paramQuestions = new ArrayList<Service_Question>();
            int copy = 0;
            for (Service_Question q : questions) {
                if (q.service_Question_Category_Id == c.id) {
                    paramQuestions.add(q);
                }
            }

            // Cranes get one tab per hoist and per cross travel extra
            if (category == Service_Question_Category.Service_Category_Category.Crane) {
                // Handle hoists only
                if (c.service_Category_Type == Service_Question_Category.Service_Category_Type.Hoist) {
                    // add all the hoist questions
                    for (Equipment_Extra ext : e.extras) {
                        if (ext.is_Hoist) {
                            // One tab per hoist extra, titled with its serial number. For example,
                            // two hoists give "<title> - <serial1>" and "<title> - <serial2>".
                            // With no hoist extras, this category adds no tab.
                            addQuestionFragment((ArrayList<Service_Question>)Utility.deepClone(savedCopy(paramQuestions, resumed ? copy++ : 0)), c.title + " - " + ext.serial_Num);
                        }
                    }

                } else if (c.service_Category_Type == Service_Question_Category.Service_Category_Type.Cross_Travel) {
                    // add all the cross travel questions
                    for (Equipment_Extra ext : e.extras) {
                        // Every extra that is not a hoist counts as cross travel, and each one
                        // gets its own tab.
                        if (!ext.is_Hoist) {
                            addQuestionFragment((ArrayList<Service_Question>)Utility.deepClone(savedCopy(paramQuestions, resumed ? copy++ : 0)), c.title + " - " + ext.serial_Num);
                        }
                    }

                } else {
                    addQuestionFragment(paramQuestions, c.title);
                }
            } else {
                addQuestionFragment(paramQuestions, c.title);
            }
        }

        // Add the final save fragment, if we're not view only
        if (!viewOnly) {
            Fragment save_fragment = new FragmentSave();
            this.fragments.add((ValidatedFragment)save_fragment);
            this.adapter.addFragment(save_fragment, "SAVE");
        }

        // Apply the setting and reassign the selected tab
        this.viewPager.setAdapter(adapter);
        // Needs at least one tab; with no categories in view-only mode, fragments is empty and
        // get(0) throws IndexOutOfBoundsException.
        this.selectedFragment = this.fragments.get(0);
    }

    // Saved progress holds each hoist or cross travel tab's own copy of the category's questions,
    // in tab order, so the n-th tab takes the n-th saved copy of each question.
    private ArrayList<Service_Question> savedCopy(ArrayList<Service_Question> paramQuestions, int n) {
        ArrayList<Service_Question> copy = new ArrayList<Service_Question>();
        for (int i = 0; i < paramQuestions.size(); i++) {
            int earlier = 0;
            for (int j = 0; j < i; j++) {
                if (paramQuestions.get(j).id.equals(paramQuestions.get(i).id) && paramQuestions.get(j).position.equals(paramQuestions.get(i).position)) earlier++;
            }
            if (earlier == n) copy.add(paramQuestions.get(i));
        }
        return copy;
    }

    private void addQuestionFragment(ArrayList<Service_Question> paramQuestions, String title) {
        Fragment fragment = new FragmentQuestions();

        Bundle b = new Bundle();
        ServiceParcelableQuestions p_questions = new ServiceParcelableQuestions(title, paramQuestions);
        b.putParcelable("questions", p_questions);
        b.putString("title", title);

        // If setArguments fails, the failure is only logged and the fragment is still added.
        try {
            fragment.setArguments(b);
        } catch (Exception e) {
            Log.d("Error", e.getMessage());
        }
        adapter.addFragment(fragment, title);
        // Must stay paired with adapter.addFragment so positions in the two lists keep matching.
        fragments.add((ValidatedFragment) fragment);
    }

    // Validate all tabs and return a boolean if it's ready to submit
    public boolean validateTabs() {
        // loop through each tabs and check validation
        for (int reviewedCount = 0; reviewedCount < fragments.size(); reviewedCount++) {

            // A null response means the tab is valid. Tabs are checked in order, and the first
            // invalid one stops the loop.
            ValidFragmentResponse response = fragments.get(reviewedCount).isValidWithResponse();

            if (response != null) {

                // Run a toast notifying the user that the fragment is notvalid
                Context context = getApplicationContext();
                Toast toast = Toast.makeText(context, response.comments, Toast.LENGTH_LONG);
                toast.show();

                // Move to that fragment tab
                tabLayout.getTabAt(reviewedCount).select();

                // Tell the fragment to mark the offending question
                fragments.get(reviewedCount).markQuestion(response.question_Position);

                return false;
            }
        }

        // Reached only when every tab is valid, the SAVE tab included.
        return true;
    }

    // Return all the questions from each fragment
    public ArrayList<Service_Question> getQuestions() {

        ArrayList<Service_Question> response = new ArrayList<Service_Question>();

        // loop through each tabs and check if there is any questions
        for (int i = 0; i < fragments.size(); i++) {
            // Only question tabs contribute, so the SAVE tab is skipped. Order follows tab order,
            // and each hoist or cross travel tab adds its own set.
            if (fragments.get(i) instanceof FragmentQuestions) {
                FragmentQuestions q = (FragmentQuestions) fragments.get(i);
                response.addAll(q.questions);
            }
        }

        return response;
    }

    // Let's save the tab
    public void saveTempQuestions() {
        ArrayList<Service_Question> paramQuestions = getQuestions();
        // Stored under the same job and equipment ids that loadTabs uses for getTempQuestions, so
        // the next open resumes from these answers.
        Shared.db.DB_Service_Questions.saveTempQuestions(Shared.db.getWritableDatabase(), paramQuestions, Shared.Data.selectedJob.id, Shared.Data.selectedEquip.equipment_Id);
        Context context = getApplicationContext();
        Toast toast = Toast.makeText(context, "Successfully saved questions", Toast.LENGTH_LONG);
        toast.show();
    }

    // A utility method that pulls up a little pop up window for adding new questions
    private void additionalCheck() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated with no parent; the dialog supplies the layout once setView is applied.
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.popup_question, null);
        builder.setView(v)
                .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Find the selected tab
                        int selectedTab = tabLayout.getSelectedTabPosition();
                        ValidatedFragment fragment = fragments.get(selectedTab);

                        // Get the select Radio button
                        if (rbNoApparentDefect.isChecked() || rbWorn.isChecked() || rbSafetyDefect.isChecked() || rbNA.isChecked()) {
                            // Worn and safety defect responses need a comment; no apparent defect
                            // and N/A do not.
                            if ((rbWorn.isChecked() || rbSafetyDefect.isChecked()) && (txtComments.getText().toString().isEmpty())) {
                                Context context = getApplicationContext();
                                Toast toast = Toast.makeText(context, "Please enter comments", Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                // Response ids: 1 no apparent defect (the default), 2 worn, 3
                                // safety defect, 4 N/A.
                                int response_Id = 1;

                                // Add the comments and form a response
                                if (rbWorn.isChecked()) {
                                    response_Id = 2;
                                } else if (rbSafetyDefect.isChecked()) {
                                    response_Id = 3;
                                } else if (rbNA.isChecked()) {
                                    response_Id = 4;
                                }

                                fragment.addQuestion(txtQuestion.getText().toString(), response_Id, txtComments.getText().toString());
                            }
                        } else {
                            // Error out
                            Context context = getApplicationContext();
                            Toast toast = Toast.makeText(context, "Please select a response", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create();

        // Bind the values
        txtQuestion = (EditText)v.findViewById(R.id.txtQuestion);
        rbNoApparentDefect = (RadioButton)v.findViewById(R.id.rbNoApparentDefect);
        rbWorn = (RadioButton)v.findViewById(R.id.rbWorn);
        rbSafetyDefect = (RadioButton)v.findViewById(R.id.rbSafetyDefect);
        rbNA = (RadioButton)v.findViewById(R.id.rbNA);
        txtComments = (EditText)v.findViewById(R.id.txtComments);

        // show alert
        builder.show();
    }

    // View pager adapter
    class ViewPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> FragmentList = new ArrayList();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in loadTabs rather than creating a new one, so positions
            // follow the order of addFragment calls.
            return FragmentList.get(position);
        }

        @Override
        public int getCount() {
            return FragmentList.size();
        }

        // After a recreation the pager shows the fragments the FragmentManager restored, not the
        // ones built in loadTabs, so fragments takes the one actually shown.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ValidatedFragment fragment = (ValidatedFragment) super.instantiateItem(container, position);
            if (selectedFragment == fragments.get(position)) selectedFragment = fragment;
            fragments.set(position, fragment);
            return fragment;
        }

        /**
         * Titles are kept in a parallel list, so index i in both lists refers to the same tab.
         */
        public void addFragment(Fragment fragment, String title) {
            FragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
