/*
 * Feeds Category objects to a spinner, showing each one's name both in the closed view and in the
 * drop-down list. An optional first row carries the placeholder text. The constructor fixes the
 * rows in an array, and getCount, getItem and both view methods read that array, so it, rather
 * than ArrayAdapter's own list, decides what the spinner shows.
 */
package com.welsazo.welsazo.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.models.Category;

import java.util.List;

public class CategorySpinnerAdapter extends ArrayAdapter<Category> {
    private Context context;
    private Category[] values;

    public CategorySpinnerAdapter(Context context, int textViewResourceId,
                               List<Category> values, boolean prependPlaceholder, String placeholderText) {
        super(context, textViewResourceId, values);
        this.context = context;

        // The placeholder is a new Category with only its name set, inserted at index 0 of the
        // caller's own list. Three categories therefore become four rows, and the first real one
        // sits at position 1.
        if(prependPlaceholder){
            Category placholder = new Category();
            placholder.name = placeholderText;
            values.add(0, placholder);
            this.values = values.toArray(new Category[values.size()]);
        }else{
            this.values = values.toArray(new Category[values.size()]);
        }

    }

    /**
     * Taken from the array built in the constructor, so items added to the list afterwards do not
     * add rows.
     */
    public int getCount() {
        return values.length;
    }

    public Category getItem(int position) {
        return values[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =   (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused and only its text replaced; a new one is inflated without a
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
