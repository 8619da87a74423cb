// Part of the stand-in for SlideDateTimePicker (com.github.jjobes.slidedatetimepicker): the dialog
// fragment that shows android's DatePickerDialog and then its TimePickerDialog.
package com.github.jjobes.slidedatetimepicker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private SlideDateTimeListener listener;
    private final Calendar calendar = Calendar.getInstance();

    void setup(SlideDateTimeListener listener, Date initialDate) {
        this.listener = listener;
        calendar.setTime(initialDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is not kept across recreation, so a restored picker has no one to answer.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(requireContext(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final SlideDateTimeListener listener = this.listener;
        // The time is picked in a second platform dialog that opens after the date is set, and its
        // clock follows the device's 24-hour setting. The library instead shows date and time on
        // tabs of one dialog and takes the 24-hour choice from its builder.
        TimePickerDialog timeDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (listener != null) {
                    listener.onDateTimeSet(calendar.getTime());
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(activity));
        timeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDateTimeCancel();
                }
            }
        });
        timeDialog.show();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDateTimeCancel();
        }
    }
}
