/*
 * Runs a three-step inspection for the equipment in Shared.Data.selectedEquip, with each step a
 * ValidatedFragment shown in a pager whose tabs ignore touches, so the Previous and Next buttons
 * decide which step is shown. On a fresh start it restores Shared.Data.Inspection from JSON kept
 * in the "ROTE" preferences under the equipment id, or clears it if nothing is stored. Save
 * Progress asks the current step to save and then writes the whole inspection back under the same
 * key. Next moves on only after the step validates, saves and agrees. Previous defers to the step
 * and closes the screen from the first one.
 */
package com.welsazo.welsazo.rote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.helpers.CustomViewPager;
import com.welsazo.welsazo.helpers.ValidatedFragment;
import com.welsazo.welsazo.models.serialised.SerialisedInspection;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class InspectionActivity extends AppCompatActivity {

    /**
     * sharedPref is read by loadSerialisedData. The editor made from it is kept for the life of
     * the screen and reused by every serialiseData call.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Index i is pager position i and step i + 1. The adapter's instantiateItem may replace
     * entries with restored fragments, so handlers must read from this list and not from the
     * step1..step3 locals.
     */
    ArrayList<ValidatedFragment> myFragments;
    Context thisContext;
    Button btnNext;
    Button btnPrevious;
    Button btnSaveProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lifting_inspection);

        this.sharedPref = getSharedPreferences("ROTE", Context.MODE_PRIVATE);
        this.editor = this.sharedPref.edit();

        // Runs before the pages are built, so they start from either the restored inspection or a
        // cleared one. It needs sharedPref, assigned just above. A recreated screen keeps the
        // inspection in progress, which its restored pages still show.
        if (savedInstanceState == null) loadSerialisedData();

        // Reads selectedEquip directly, so it must be set before this screen starts; a null
        // selectedEquip throws here.
        setTitle(getTitle() + " - " + Shared.Data.selectedEquip.serial_Num + " - " + Shared.Data.selectedEquip.description);
        thisContext = this;
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        viewPager.setPagingEnabled(false);
        viewPager.setPagingValidation(false);
        // Passes the same list object that instantiateItem later updates.
        viewPager.SetFragments(myFragments);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Consume touches on the tabs so steps can only be changed with the buttons
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        // The tab strip is the TabLayout's first child, with one view per tab. Because each
        // listener returns true, the touch is consumed before the tab can react.
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        btnPrevious = (Button) findViewById(R.id.btnPrevious);

        btnNext = (Button) findViewById(R.id.btnNext);

        btnSaveProgress = (Button) findViewById(R.id.btnSaveProgress);
        btnSaveProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast appears before saving, and saveData's result is not checked, so the
                // inspection is written out whatever the step reports.
                Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
                myFragments.get(viewPager.getCurrentItem()).saveData();

                // This has to follow saveData, because serialiseData writes Shared.Data.Inspection
                // and only what the step has already put there is stored.
                serialiseData();
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = viewPager.getCurrentItem();
                ValidatedFragment currentFragment = myFragments.get(pos);

                // If handlePrevious returns false the step stays put. On the first step, finish()
                // closes the screen directly, without the confirmation that onBackPressed shows.
                if(currentFragment.handlePrevious()){

                    if(pos == 0){
                        finish();
                    }
                    else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = viewPager.getCurrentItem();
                ValidatedFragment currentFragment = myFragments.get(pos);

                // The checks run in order: isValid, then saveData, then handleNext, and any false
                // stops the move. For example, at position 0 all three passing calls init on step
                // 2 and then shows it.
                if(currentFragment.isValid()){
                    if(currentFragment.saveData()) {
                        if (currentFragment.handleNext()) {
                            if (pos == myFragments.size() - 1) {
                                // Last step: nothing further to move to
                            }
                            else{
                                // init runs before the page change, so the next step can prepare
                                // from what the current step has just saved.
                                myFragments.get(viewPager.getCurrentItem() + 1).init();

                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        }
                    }
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int pos = tab.getPosition();

                viewPager.setCurrentItem(pos);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Converts the inspection with toObject and Gson and stores it under the equipment id,
     * replacing any earlier save for that equipment. apply() writes in the background and returns
     * at once.
     */
    private void serialiseData() {

        Gson gson = new Gson();

        String json = gson.toJson(Shared.Data.Inspection.toObject());

        this.editor.putString(Shared.Data.selectedEquip.equipment_Id, json);
        this.editor.apply();
    }

    private void loadSerialisedData() {
        // The default "" stands for no saved entry. In that case the shared inspection is cleared,
        // so it does not keep values from an inspection left in memory.
        String json = this.sharedPref.getString(Shared.Data.selectedEquip.equipment_Id, "");

        if (!json.isEmpty()) {
            Gson gson = new Gson();

            // The anonymous TypeToken carries the target type. For this non-generic class it gives
            // the same result as passing SerialisedInspection.class.
            SerialisedInspection serialisedData = gson.fromJson(json, new TypeToken<SerialisedInspection>() {
            }.getType());

            Shared.Data.Inspection.fromObject(serialisedData);
        }
        else
        {
            Shared.Data.Inspection.Clear();
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to go back?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Calls the superclass method so the screen really goes back. Calling
                        // onBackPressed here would only reopen this dialog.
                        InspectionActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    // NO does nothing else; AlertDialog buttons dismiss the dialog on their own.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void setupViewPager(ViewPager viewPager) {

        // Uses the activity's fragment manager, which keeps the pages' fragments and restores them
        // when the screen is recreated.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        myFragments = new ArrayList<ValidatedFragment>();
        FragmentInspectionStep1 step1 = new FragmentInspectionStep1();
        myFragments.add(step1);
        FragmentInspectionStep2 step2 = new FragmentInspectionStep2();
        myFragments.add(step2);

        FragmentInspectionStep3 step3 = new FragmentInspectionStep3();
        myFragments.add(step3);

        for (int i = 0; i < myFragments.size(); i++) {
            // Tab titles come out as "STEP 1", "STEP 2" and "STEP 3", following list order.
            adapter.addFragment(myFragments.get(i), "STEP " + (i + 1));
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Returns the same fragment instances held in myFragments, so the button handlers act on the
     * pages being shown, restored ones included.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager has no fragment
            // stored for the position yet.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        // After a recreation the pager shows the fragments the FragmentManager restored, not the
        // ones built in setupViewPager, so myFragments takes the one actually shown.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires every page to be a ValidatedFragment.
            ValidatedFragment fragment = (ValidatedFragment) super.instantiateItem(container, position);
            myFragments.set(position, fragment);
            return fragment;
        }

        /**
         * Both lists grow together, so a page's title shares its index.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
