/*
 * Adapts Colour objects for a spinner, showing colour_Name in both the selected view and the
 * drop-down list. Optionally a placeholder row comes first. The constructor copies the rows into
 * an array that getCount, getItem and both view methods use, so rows are fixed from then on.
 */
package com.welsazo.welsazo.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.models.Colour;

import java.util.List;

public class ColourSpinnerAdapter extends ArrayAdapter<Colour> {
    private Context context;
    private Colour[] values;

    public ColourSpinnerAdapter(Context context, int textViewResourceId,
                               List<Colour> values, boolean prependPlaceholder, String placeholderText) {
        super(context, textViewResourceId, values);
        this.context = context;

        // The placeholder Colour has only colour_Name set and is added at index 0 of the list the
        // caller passed in. That list grows by one, and with two colours, position 0 is the
        // placeholder and the colours are at 1 and 2.
        if(prependPlaceholder){
            Colour placholder = new Colour();
            placholder.colour_Name = placeholderText;
            values.add(0, placholder);
            this.values = values.toArray(new Colour[values.size()]);
        }else{
            this.values = values.toArray(new Colour[values.size()]);
        }

    }

    public int getCount() {
        return values.length;
    }

    public Colour getItem(int position) {
        return values[position];
    }

    /**
     * The id is just the row index, so it names a slot rather than a colour, and id 0 is the
     * placeholder when one was added.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =   (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a missing view is inflated; a reused one keeps its layout and gets new text.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spinner, null, true);
        }

        TextView text = (TextView) convertView.findViewById(R.id.txtValue);
        text.setText(values[position].colour_Name);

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
        text.setText(values[position].colour_Name);

        return convertView;
    }
}
