/*
 * Offers Part objects in a spinner, labelling each row with its description, or with its part
 * number when the description is null, in both the closed and drop-down views. A placeholder part
 * can come first. The constructor fixes the rows in an array that backs count, lookup and both
 * view methods.
 */
package com.welsazo.welsazo.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.models.Part;

import java.util.List;

public class PartSpinnerAdapter extends ArrayAdapter<Part> {

    private Context context;
    private Part[] values;

    public PartSpinnerAdapter(Context context, int textViewResourceId,
                              List<Part> values, boolean prependPlaceholder, String placeholderText) {
        super(context, textViewResourceId, values);
        this.context = context;

        // The placeholder sets only part_Number to the placeholder text and is inserted at index 0
        // of the caller's list, which therefore changes as well; real parts start at position 1.
        if(prependPlaceholder){
            Part placholder = new Part();
            placholder.part_Number = placeholderText;
            values.add(0, placholder);
            this.values = values.toArray(new Part[values.size()]);
        }else{
            this.values = values.toArray(new Part[values.size()]);
        }

    }

    public int getCount() {
        return values.length;
    }

    /**
     * Position 0 yields the placeholder Part when one was added, so it has no real part data
     * behind it.
     */
    public Part getItem(int position) {
        return values[position];
    }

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
        // Only null makes the part number show; a description that is empty but not null is still
        // used, so that row shows no text. The placeholder reaches this fallback as long as its
        // description stays null.
        if(values[position].part_Description == null){
            text.setText(values[position].part_Number);
        }else{
            text.setText(values[position].part_Description);
        }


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
        // Same label rule as the closed view, so the drop-down and the selected value always show
        // the same text.
        if(values[position].part_Description == null){
            text.setText(values[position].part_Number);
        }else{
            text.setText(values[position].part_Description);
        }

        return convertView;
    }
}
