/*
 * Shows one row per Timesheet_Day. The row shows a weekday name from the day index, where 0 is
 * Monday and 6 is Sunday. It also shows exactly one of two layouts, depending on whether the day
 * is marked empty.
 */
package com.welsazo.welsazo.adapters.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.models.timesheet.Timesheet_Day;

import java.util.List;

public class TimeSheetAdapter extends RecyclerView.Adapter<TimeSheetAdapter.TimeSheetViewHolder> {

    /**
     * Public and read on every bind, so callers that change it must notify the adapter.
     */
    public List<Timesheet_Day> timesheets;

    public TimeSheetAdapter(List<Timesheet_Day> aTimesheets) {
        this.timesheets = aTimesheets;
    }

    @Override
    public int getItemCount() {
        return timesheets.size();
    }

    @Override
    public void onBindViewHolder(TimeSheetViewHolder holder, int position) {
        final Timesheet_Day timesheet = timesheets.get(position);

        // Example: day 2 shows "Wednesday". An index outside 0 to 6 matches no case, and the text
        // stays as the inflated or recycled row left it.
        switch (timesheet.day) {
            case 0:
                holder.dayText.setText("Monday");
                break;
            case 1:
                holder.dayText.setText("Tuesday");
                break;
            case 2:
                holder.dayText.setText("Wednesday");
                break;
            case 3:
                holder.dayText.setText("Thursday");
                break;
            case 4:
                holder.dayText.setText("Friday");
                break;
            case 5:
                holder.dayText.setText("Saturday");
                break;
            case 6:
                holder.dayText.setText("Sunday");
                break;
        }

        // Exactly one of the two layouts is visible. GONE removes the other from layout, so it
        // takes no space.
        if (timesheet.empty) {
            holder.layoutEmpty.setVisibility(View.VISIBLE);
            holder.layoutNotEmpty.setVisibility(View.GONE);
        }
        else {
            holder.layoutEmpty.setVisibility(View.GONE);
            holder.layoutNotEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public TimeSheetViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_timesheet, parent, false);

        return new TimeSheetViewHolder(v);
    }

    public class TimeSheetViewHolder extends RecyclerView.ViewHolder {
        protected TextView dayText;
        protected LinearLayout layoutEmpty;
        protected LinearLayout layoutNotEmpty;

        public TimeSheetViewHolder(View v) {
            super(v);

            dayText = (TextView) v.findViewById(R.id.txtDay);
            layoutEmpty = (LinearLayout) v.findViewById(R.id.layoutEmpty);
            layoutNotEmpty = (LinearLayout) v.findViewById(R.id.layoutNotEmpty);
        }
    }
}
