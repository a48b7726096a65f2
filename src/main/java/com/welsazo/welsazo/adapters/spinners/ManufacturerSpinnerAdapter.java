/*
 * Presents Manufacturer objects in a spinner, showing each manufacturer's name in the closed view
 * and in the drop-down alike. A placeholder manufacturer can be put at the top. The constructor
 * turns the rows into an array, and the count, item lookup and both view methods read only from
 * it, so list edits after construction are not reflected.
 */
package com.welsazo.welsazo.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.models.Manufacturer;

import java.util.List;

public class ManufacturerSpinnerAdapter extends ArrayAdapter<Manufacturer> {
    private Context context;
    private Manufacturer[] values;

    public ManufacturerSpinnerAdapter(Context context, int textViewResourceId,
                          List<Manufacturer> values, boolean prependPlaceholder, String placeholderText) {
        super(context, textViewResourceId, values);
        this.context = context;

        // The placeholder is a Manufacturer with only name set, inserted at index 0 of the
        // caller's list. That list now also holds it, and every real manufacturer shifts down one,
        // so two manufacturers give rows 0 (placeholder), 1 and 2.
        if(prependPlaceholder){
            Manufacturer placholder = new Manufacturer();
            placholder.name = placeholderText;
            values.add(0, placholder);
            this.values = values.toArray(new Manufacturer[values.size()]);
        }else{
            this.values = values.toArray(new Manufacturer[values.size()]);
        }

    }

    public int getCount() {
        return values.length;
    }

    /**
     * Reads the snapshot array, so an index at or past getCount throws
     * ArrayIndexOutOfBoundsException rather than returning null.
     */
    public Manufacturer getItem(int position) {
        return values[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =   (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled views are reused; only when none is given is item_spinner inflated, with no
        // parent.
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
