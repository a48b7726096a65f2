package com.welsazo.welsazo.helpers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

/**
 * 24-hour time picker dialog opening on the "time" argument ("HH:mm"). The caller always passes
 * a time, using the current one when its field is empty.
 */
public class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener listener;

    public TimePickerFragment() {
    }

    public void SetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LocalTime time = LocalTime.parse(getArguments().getString("time"), DateTimeFormat.forPattern("HH:mm"));

        return new TimePickerDialog(getActivity(), listener, time.getHourOfDay(), time.getMinuteOfHour(), true);
    }
}
