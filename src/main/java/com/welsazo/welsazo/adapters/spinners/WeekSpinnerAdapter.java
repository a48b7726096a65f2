/*
 * Fills a spinner with timesheet weeks, labelling each as "Week" with its number and start date in
 * both the closed view and the drop-down. There is no placeholder option, so position 0 is always
 * the first real week. The constructor copies the list into an array that every method here reads,
 * so later changes to the list are not shown.
 */
package com.welsazo.welsazo.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.models.timesheet.Timesheet_Week;

import java.util.List;

public class WeekSpinnerAdapter extends ArrayAdapter<Timesheet_Week> {
    private Context context;
    private Timesheet_Week[] values;

    public WeekSpinnerAdapter(Context context, int textViewResourceId,
                          List<Timesheet_Week> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        // The array is a copy of the list at this moment; rows added to the list afterwards are
        // not counted by getCount.
        this.values = values.toArray(new Timesheet_Week[values.size()]);
    }

    public int getCount() {
        return values.length;
    }

    public Timesheet_Week getItem(int position) {
        return values[position];
    }

    /**
     * The id is the row index, so it identifies a place in the list and not a particular week.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =   (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner, null, true);
        }

        TextView text = (TextView) convertView.findViewById(R.id.txtValue);
        // For weekNum 12 the label reads "Week 12 (" + startDate + ")"; a null startDate is
        // printed as the word "null" by string concatenation.
        String startDate = values[position].startDate;
        text.setText("Week " + values[position].weekNum + " (" + startDate + ")");

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =   (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner, null, true);
        }

        TextView text = (TextView) convertView.findViewById(R.id.txtValue);
        // Built exactly as in getView so the drop-down and the selected row show the same text.
        String startDate = values[position].startDate;
        text.setText("Week " + values[position].weekNum + " (" + startDate + ")");

        return convertView;
    }
}
