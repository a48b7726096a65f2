package com.welsazo.welsazo.helpers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Date picker dialog opening on the "date" argument ("dd/MM/yyyy"), or on today when that is
 * empty or not a date. The listener gets the month 0-based, as DatePickerDialog gives it.
 */
public class DatePickerFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener listener;

    public DatePickerFragment() {
    }

    public void SetListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LocalDate date;

        try {
            date = LocalDate.parse(getArguments().getString("date"), DateTimeFormat.forPattern("dd/MM/yyyy"));
        } catch (Exception e) {
            date = LocalDate.now();
        }

        return new DatePickerDialog(getActivity(), listener, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
    }
}
