/*
 * Lets a spinner list User objects for choosing who logs in, with each row's label taken from
 * getFullname in both the closed and drop-down views. An optional first row uses the fixed text
 * "Please Select". The constructor fixes all rows in an array that getCount, getItem and both view
 * methods read.
 */
package com.welsazo.welsazo.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.models.User;

import java.util.List;

public class LoginSpinnerAdapter extends ArrayAdapter<User> {

    private Context context;
    private User[] values;

    public LoginSpinnerAdapter(Context context, int textViewResourceId,
                                  List<User> values, boolean prependPlaceholder) {
        super(context, textViewResourceId, values);
        this.context = context;

        // Unlike the other spinner adapters, the placeholder text is fixed here: a new User with
        // only firstname set to "Please Select" goes in at index 0 of the caller's list. Real
        // users then start at position 1.
        if(prependPlaceholder){
            User placholder = new User();
            placholder.firstname = "Please Select";
            values.add(0, placholder);
            this.values = values.toArray(new User[values.size()]);
        }else{
            this.values = values.toArray(new User[values.size()]);
        }

    }

    public int getCount() {
        return values.length;
    }

    /**
     * Position 0 returns the placeholder User when one was added, so callers must not treat it as
     * a real account.
     */
    public User getItem(int position) {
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

        // The label is whatever getFullname returns, so the placeholder row shows its text only as
        // that method composes it from firstname.
        TextView text = (TextView) convertView.findViewById(R.id.txtValue);
        text.setText(values[position].getFullname());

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
        text.setText(values[position].getFullname());

        return convertView;
    }
}
