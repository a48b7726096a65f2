/*
 * Shows each timesheet day entry as one RecyclerView row: site number, mileage, description, a
 * priced list of parts and two time values, plus a remove button whose press goes to the supplied
 * listener. onCreateViewHolder inflates a row and its view holder looks up the widgets once.
 * onBindViewHolder then fills those widgets from the entry at the given position. The entries list
 * is shared with the caller, not copied, so the caller changes it and notifies the adapter to
 * refresh rows.
 */
package com.welsazo.welsazo.adapters.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Utility;
import com.welsazo.welsazo.helpers.OnItemClickListener;
import com.welsazo.welsazo.models.timesheet.Timesheet_Day_Entry;
import com.welsazo.welsazo.models.timesheet.Timesheet_Part;

import java.util.ArrayList;
import java.util.List;

public class TimeSheetEntryAdapter extends RecyclerView.Adapter<TimeSheetEntryAdapter.TimeSheetEntryViewHolder> {

    /**
     * Read directly by getItemCount and onBindViewHolder, so it must not be null and changes made
     * by the owner show up on the next bind.
     */
    public List<Timesheet_Day_Entry> entries;
    public OnItemClickListener listener;

    public TimeSheetEntryAdapter(List<Timesheet_Day_Entry> entries, OnItemClickListener listener) {
        this.entries = entries;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public void onBindViewHolder(TimeSheetEntryViewHolder holder, final int position) {
        Timesheet_Day_Entry entry = entries.get(position);

        holder.vTxtSiteNum.setText(entry.siteNum);
        holder.vTxtMileage.setText(String.valueOf(entry.mileage));
        holder.vTxtDescription.setText(entry.description);

        // Each part becomes "description [£cost]" with cost rounded to two places, so "Filter" at
        // 3.5 gives "Filter [£3.50]". Two parts read "Filter [£3.50], Valve [£12.00]", and an
        // entry with no parts leaves the field blank.
        List<String> partList = new ArrayList<>();
        for (Timesheet_Part part : entry.parts) {
            partList.add(part.partDescription + " [£" + String.format("%.2f", part.cost) + "]");
        }
        holder.vTxtParts.setText(TextUtils.join(", ", partList));

        // Both times are formatted by Utility.floatToTime, so any change to their display belongs
        // there.
        holder.vTxtTimeTotal.setText(Utility.floatToTime(entry.timeTotal));
        holder.vTxtTimeSite.setText(Utility.floatToTime(entry.timeOnSite));

        // The adapter removes nothing itself; it only reports the position this row was bound at,
        // and the listener decides what happens.
        holder.vBtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.rowClicked(position);
            }
        });

    }

    @Override
    public TimeSheetEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_timesheet_entry, parent, false);

        return new TimeSheetEntryViewHolder(itemView);
    }

    public class TimeSheetEntryViewHolder extends RecyclerView.ViewHolder {
        protected TextView vTxtSiteNum,vTxtTimeSite,vTxtMileage,vTxtDescription,vTxtParts,vTxtTimeTotal;
        protected Button vBtnRemove;

        /**
         * Widgets are found once per inflated row, so each later bind only sets text and the
         * listener.
         */
        public TimeSheetEntryViewHolder(View v) {
            super(v);
            vTxtSiteNum =  (TextView) v.findViewById(R.id.txtSiteNum);
            vTxtTimeSite =  (TextView) v.findViewById(R.id.txtTimeSite);
            vTxtMileage = (TextView)  v.findViewById(R.id.txtMileage);
            vTxtDescription = (TextView)  v.findViewById(R.id.txtDescription);
            vTxtParts = (TextView)  v.findViewById(R.id.txtParts);
            vTxtTimeTotal = (TextView)  v.findViewById(R.id.txtTimeTotal);
            vBtnRemove = (Button) v.findViewById(R.id.btnRemove);
        }
    }

}
