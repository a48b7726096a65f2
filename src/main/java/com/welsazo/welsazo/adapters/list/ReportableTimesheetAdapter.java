/*
 * Shows one row per Engineer_Report_Timesheet. Every row shows the day. A day with no to_Site is
 * shown as unset: its time and mileage fields are blank and the excess column reads "Tap to set"
 * in bold. Otherwise each field is copied into its TextView and the excess column uses normal
 * weight.
 */
package com.welsazo.welsazo.adapters.list;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.models.Engineer_Report_Timesheet;

import java.util.List;

public class ReportableTimesheetAdapter extends RecyclerView.Adapter<ReportableTimesheetAdapter.ItemViewHolder> {

    /**
     * Public and read on every bind, so changes need a notify call before they appear.
     */
    public List<Engineer_Report_Timesheet> items;

    public ReportableTimesheetAdapter(List<Engineer_Report_Timesheet> aItems) {
        this.items = aItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Engineer_Report_Timesheet item = items.get(position);

        holder.txtDay.setText(item.day);

        // Only to_Site decides whether a day counts as set; the other fields are not checked.
        if (item.to_Site == null || item.to_Site.isEmpty()) {
            // Blanks every field first so a recycled row shows no values from another day; the
            // excess text is then set to the prompt.
            clear(holder);
            holder.txtExcess.setText("Tap to set");
            // The current typeface is taken from txtMiles, so only the style changes to bold.
            holder.txtExcess.setTypeface(holder.txtMiles.getTypeface(), Typeface.BOLD);
        }
        else {
            // Resets to normal because a recycled holder may still be bold from an unset day.
            holder.txtExcess.setTypeface(holder.txtMiles.getTypeface(), Typeface.NORMAL);

            holder.txtToSite.setText(item.to_Site);
            holder.txtArrived.setText(item.arrived);
            holder.txtDepart.setText(item.depart);
            holder.txtHome.setText(item.home);
            holder.txtHours.setText(item.hours);
            holder.txtMiles.setText(item.miles);
            holder.txtExcess.setText(item.excess_Miles);
        }
    }

    private void clear(ItemViewHolder holder) {
        holder.txtToSite.setText("");
        holder.txtArrived.setText("");
        holder.txtDepart.setText("");
        holder.txtHome.setText("");
        holder.txtHours.setText("");
        holder.txtMiles.setText("");
        holder.txtExcess.setText("");
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_reportable_timesheet, parent, false);

        return new ItemViewHolder(v);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtDay;
        protected TextView txtToSite;
        protected TextView txtArrived;
        protected TextView txtDepart;
        protected TextView txtHome;
        protected TextView txtHours;
        protected TextView txtMiles;
        protected TextView txtExcess;

        public ItemViewHolder(View v) {
            super(v);

            txtDay = (TextView) v.findViewById(R.id.txtDay);
            txtToSite = (TextView) v.findViewById(R.id.txtToSite);
            txtArrived = (TextView) v.findViewById(R.id.txtArrived);
            txtDepart = (TextView) v.findViewById(R.id.txtDepart);
            txtHome = (TextView) v.findViewById(R.id.txtHome);
            txtHours = (TextView) v.findViewById(R.id.txtHours);
            txtMiles = (TextView) v.findViewById(R.id.txtMiles);
            txtExcess = (TextView) v.findViewById(R.id.txtExcess);
        }
    }
}
