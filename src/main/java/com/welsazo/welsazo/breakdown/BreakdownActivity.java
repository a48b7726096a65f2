/*
 * Records a breakdown for the selected equipment in a two-page pager, FAULTS then SAVE, and keeps
 * a draft as JSON in the "BREAKDOWN" preferences under the equipment id. onCreate restores the
 * draft before loadTabs, because each fragment reads savedFaults or savedParts from this activity
 * when it builds its view and then keeps that same list. The Previous and Next buttons ask the
 * current ValidatedFragment whether to move. getFaults and getParts read the live lists from the
 * fragments by position, so they rely on the page order set in loadTabs.
 */
package com.welsazo.welsazo.breakdown;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;
import com.welsazo.welsazo.helpers.CustomViewPager;
import com.welsazo.welsazo.helpers.ValidatedFragment;
import com.welsazo.welsazo.models.Breakdown_Inspection_Fault;
import com.welsazo.welsazo.models.Part;
import com.welsazo.welsazo.models.serialised.SerialisedBreakdown;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BreakdownActivity extends AppCompatActivity {
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private ArrayList<ValidatedFragment> fragments;

    Button btnNext;
    Button btnPrevious;

    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    /**
     * Starts empty and is replaced by restored data. A restored value can be null, and the
     * fragments then swap in a new list.
     */
    ArrayList<Breakdown_Inspection_Fault> savedFaults = new ArrayList<>();
    ArrayList<Part> savedParts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_breakdown_inspection);

        sharedPref = getSharedPreferences("BREAKDOWN", MODE_PRIVATE);
        editor = sharedPref.edit();

        loadSerialisedData();

        setupControls();
        setupEvents();
        loadTabs();
    }


    // Restores progress previously saved for the selected equipment, if any.
    private void loadSerialisedData() {
        try {
            // A missing entry returns the empty default, which skips parsing and leaves both lists
            // empty.
            String data = sharedPref.getString(Shared.Data.selectedEquip.equipment_Id, "");
            if (!data.isEmpty()) {
                Gson gson = new Gson();

                Type type = new TypeToken<SerialisedBreakdown>(){}.getType();
                SerialisedBreakdown bd = gson.fromJson(data, type);
                savedFaults = bd.faults;
                savedParts = bd.parts;
            }

        } catch (Exception ex) {

        }
    }


    /**
     * Writes the current faults and parts under the same key that loadSerialisedData reads and
     * that FragmentSave removes after a successful save. apply commits the write in the
     * background.
     */
    public void serialiseData() {
        Gson gson = new Gson();

        SerialisedBreakdown data = new SerialisedBreakdown();
        data.faults = getFaults();
        data.parts = getParts();

        String json = gson.toJson(data);
        editor.putString(Shared.Data.selectedEquip.equipment_Id, json);
        editor.apply();
    }


    private void setupControls() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);
    }
    private void setupEvents() {
        // With paging off, the setCurrentItem calls in the button handlers below move between
        // pages.
        viewPager.setPagingEnabled(false);
        // A limit of 15 is well above the two pages, so both fragments stay alive and keep their
        // lists while the other page is shown.
        viewPager.setOffscreenPageLimit(15);
        tabLayout.setupWithViewPager(viewPager);
        Button btnSaveProgress =findViewById(R.id.btnSaveProgress);
        btnSaveProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
                // The current page stores its own fields first, so serialiseData sees its latest
                // lists.
                fragments.get(viewPager.getCurrentItem()).saveData();
                serialiseData();
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int position = tab.getPosition();
                fragments.get(position).init();
                // Position 1 is the SAVE page, which has its own save button, so Save Progress and
                // Next are hidden there.
                if (position == 1) {
                    btnSaveProgress.setVisibility(View.GONE);
                    btnNext.setVisibility(View.GONE);
                } else {
                    btnSaveProgress.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewPager.getCurrentItem();
                // The fragment can veto going back. On the first page, going back closes the
                // activity.
                if (fragments.get(index).handlePrevious()) {
                    if (index == 0) {
                        finish();
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewPager.getCurrentItem();
                // All three checks must pass in order. A false from isValid skips saveData, and a
                // false from saveData skips handleNext.
                if (fragments.get(index).isValid()) {
                    if (fragments.get(index).saveData()) {
                        if (fragments.get(index).handleNext()) {
                            // The last page has no next page, so Next does nothing more here.
                            if (index == fragments.size() - 1) {
                                return;
                            } else {
                                // The next fragment is initialised before it is shown.
                                // onTabSelected then calls init again for the same page.
                                fragments.get(viewPager.getCurrentItem() + 1).init();
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        }
                    }
                }
            }
        });
    }


    private void loadTabs() {
        // The order of adding fixes index 0 as FragmentFaults and index 1 as FragmentSave. The
        // casts in getFaults and getParts depend on this order.
        fragments = new ArrayList<>();
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        FragmentFaults ff = new FragmentFaults();
        fragments.add(ff);
        adapter.addFragment(ff, "FAULTS");

        FragmentSave fs = new FragmentSave();
        fragments.add(fs);
        adapter.addFragment(fs, "SAVE");

        viewPager.setAdapter(adapter);
    }


    /**
     * Returns the fragment's own list, not a copy, so later edits on the faults page show up in
     * every later read.
     */
    public ArrayList<Breakdown_Inspection_Fault>  getFaults() {
        return ((FragmentFaults)fragments.get(0)).faults;
    }
    public ArrayList<Part>  getParts() {
        return ((FragmentSave)fragments.get(1)).addedParts;
    }


    /**
     * Serves pages and tab titles from two parallel lists filled by addFragment. The same index
     * selects the fragment and its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> FragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int i) {
            return FragmentList.get(i);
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
            fragments.set(position, fragment);
            return fragment;
        }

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
