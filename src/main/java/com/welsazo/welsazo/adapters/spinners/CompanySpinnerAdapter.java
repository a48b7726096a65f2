/*
 * Supplies Company objects to a spinner and labels each row with the company name, the same way in
 * the closed view and in the drop-down. The constructor can put a placeholder company first and
 * then freezes the rows into an array. Every read the spinner makes goes through that array, so
 * later edits to the list are not shown.
 */
package com.welsazo.welsazo.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.models.Company;

import java.util.List;

public class CompanySpinnerAdapter extends ArrayAdapter<Company>{
    private Context context;
    private Company[] values;

    public CompanySpinnerAdapter(Context context, int textViewResourceId,
                            List<Company> values, boolean prependPlaceholder, String placeholderText) {
        super(context, textViewResourceId, values);
        this.context = context;

        // The placeholder is a Company whose only set field is name; it goes in at index 0 of the
        // caller's list, so that list itself gains the entry. Every real company moves down one
        // position, and index 0 must be treated as "nothing chosen".
        if(prependPlaceholder){
            Company placholder = new Company();
            placholder.name = placeholderText;
            values.add(0, placholder);
            this.values = values.toArray(new Company[values.size()]);
        }else{
            this.values = values.toArray(new Company[values.size()]);
        }

    }

    /**
     * Row count comes from the array snapshot, not from the list given to ArrayAdapter.
     */
    public int getCount() {
        return values.length;
    }

    public Company getItem(int position) {
        return values[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =   (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The inflated item_spinner layout must contain txtValue, because the text is written into
        // that view on every call.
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
