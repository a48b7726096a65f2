/*
 * Provides Location objects to a spinner, labelling each row with the location's name in both the
 * collapsed view and the drop-down list. A placeholder location can be put first. The constructor
 * snapshots the rows into an array that backs getCount, getItem, getItemId and both view methods,
 * so the spinner shows only what existed at construction.
 */
package com.welsazo.welsazo.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.models.Location;

import java.util.List;

public class LocationSpinnerAdapter extends ArrayAdapter<Location> {

    private Context context;
    private Location[] values;

    public LocationSpinnerAdapter(Context context, int textViewResourceId,
                                  List<Location> values, boolean prependPlaceholder, String placeholderText) {
        super(context, textViewResourceId, values);
        this.context = context;

        // The placeholder is a new Location with just its name filled in, inserted at index 0 of
        // the caller's list, so that list changes too. With five locations the spinner has six
        // rows and a selected position p maps to the location at p − 1 of the original order.
        if(prependPlaceholder){
            Location placholder = new Location();
            placholder.name = placeholderText;
            values.add(0, placholder);
            this.values = values.toArray(new Location[values.size()]);
        }else{
            this.values = values.toArray(new Location[values.size()]);
        }

    }

    public int getCount() {
        return values.length;
    }

    public Location getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =   (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A view handed back for reuse is kept, and only its label is rewritten for the new
        // position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner, null, true);
        }

        TextView text = (TextView) convertView.findViewById(R.id.txtValue);
        text.setText(values[position].name);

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
        text.setText(values[position].name);

        return convertView;
    }
}
