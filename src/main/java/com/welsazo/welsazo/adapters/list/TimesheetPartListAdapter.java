/*
 * Lists the parts of a timesheet in a RecyclerView, one row per part with its description, its
 * cost in pounds and a remove button. A press on that button goes to the listener with the row's
 * position. The list is held by reference, so its owner edits it and notifies the adapter for the
 * rows to change.
 */
package com.welsazo.welsazo.adapters.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.helpers.OnItemClickListener;
import com.welsazo.welsazo.models.timesheet.Timesheet_Part;

import java.util.List;

public class TimesheetPartListAdapter extends RecyclerView.Adapter<TimesheetPartListAdapter.TimesheetPartListViewholder> {

    /**
     * Shared with the caller rather than copied; getItemCount and onBindViewHolder both read it,
     * so it must not be null.
     */
    public List<Timesheet_Part> dataList;
    OnItemClickListener listener;

    public TimesheetPartListAdapter(List<Timesheet_Part> data, OnItemClickListener listener){
        dataList = data;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(TimesheetPartListViewholder holder, final int position) {
        Timesheet_Part part = dataList.get(position);

        // Cost is shown with two decimals after a pound sign, so 7.5 becomes "£7.50" and 12
        // becomes "£12.00".
        holder.txtPartCost.setText("£" + String.format("%.2f", part.cost));
        holder.txtPartDescription.setText(part.partDescription);

        // Removal is left to the listener; this adapter only passes on the position that was bound
        // to the pressed button.
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.rowClicked(position);
            }
        });

    }

    @Override
    public TimesheetPartListViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_timesheet_part, parent, false);

        return new TimesheetPartListViewholder(itemView);
    }

    public class TimesheetPartListViewholder extends RecyclerView.ViewHolder {
        protected TextView txtPartDescription, txtPartCost;
        protected Button btnRemove;

        /**
         * The row's widgets are found once here so that binding only has to set their text and
         * click handler.
         */
        public TimesheetPartListViewholder(View v) {
            super(v);
            txtPartDescription =  (TextView) v.findViewById(R.id.txtPartDescription);
            txtPartCost =  (TextView) v.findViewById(R.id.txtPartCost);
            btnRemove =  (Button) v.findViewById(R.id.btnRemove);
        }
    }

}
