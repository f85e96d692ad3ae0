/*
 * Stand-in for MyTimePickerDialog of the timepickerwithseconds library (com.ikovac), which is
 * served by no registry the build uses. Only what the app calls: a dialog with hour, minute and
 * second pickers that hands the chosen time back when set.
 */
package com.ikovac.timepickerwithseconds;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

public class MyTimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        /**
         * hourOfDay runs from 0 to 23 on both clocks.
         */
        void onTimeSet(View view, int hourOfDay, int minute, int seconds);
    }

    private final NumberPicker npHour, npMinute, npSecond;
    private final NumberPicker npAmPm;
    private final boolean is24HourView;

    public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, int seconds, boolean is24HourView) {
        super(context);
        this.is24HourView = is24HourView;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        npHour = picker(context, is24HourView ? 0 : 1, is24HourView ? 23 : 12);
        npMinute = picker(context, 0, 59);
        npSecond = picker(context, 0, 59);
        layout.addView(npHour);
        layout.addView(separator(context));
        layout.addView(npMinute);
        layout.addView(separator(context));
        layout.addView(npSecond);

        if (is24HourView) {
            npAmPm = null;
            npHour.setValue(hourOfDay);
        } else {
            npAmPm = new NumberPicker(context);
            npAmPm.setMinValue(0);
            npAmPm.setMaxValue(1);
            npAmPm.setDisplayedValues(new String[]{"AM", "PM"});
            npAmPm.setValue(hourOfDay >= 12 ? 1 : 0);
            layout.addView(npAmPm);
            int h = hourOfDay % 12;
            npHour.setValue(h == 0 ? 12 : h);
        }
        npMinute.setValue(minute);
        npSecond.setValue(seconds);

        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            // Ends any typing in a picker so its value counts.
            layout.clearFocus();
            if (callBack != null)
                callBack.onTimeSet(layout, getHourOfDay(), npMinute.getValue(), npSecond.getValue());
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> cancel());
    }

    private int getHourOfDay() {
        if (is24HourView) return npHour.getValue();
        return (npHour.getValue() % 12) + (npAmPm.getValue() == 1 ? 12 : 0);
    }

    private static NumberPicker picker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setFormatter(value -> String.format(Locale.US, "%02d", value));
        return picker;
    }

    private static TextView separator(Context context) {
        TextView textView = new TextView(context);
        textView.setText(":");
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
