package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Android-PickerView's TimePickerView: wheels for year, month, day, hours, minutes and
 * seconds (those chosen by setType), each value followed by its label, kept within the range date;
 * the day wheel follows the month's length.
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final int[] lows = new int[FIELDS.length];
    private final Calendar current = Calendar.getInstance();
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions options) {
        super(options, "timepicker");
        start = bound(options.startDate, 1900, 0, 1, 0, 0, 0);
        end = bound(options.endDate, 2100, 11, 31, 23, 59, 59);
        for (int i = 0; i < FIELDS.length; i++) {
            final int index = i;
            wheels[i] = newWheel();
            wheels[i].setVisibility(i < options.type.length && options.type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> onWheel(index));
        }
        refresh();
    }

    private static Calendar bound(Calendar given, int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        if (given != null) {
            c.setTimeInMillis(given.getTimeInMillis());
        } else {
            c.clear();
            c.set(y, mo, d, h, mi, s);
        }
        return c;
    }

    /** Null: now. */
    public void setDate(Calendar date) {
        current.setTimeInMillis(date != null ? date.getTimeInMillis() : System.currentTimeMillis());
        refresh();
    }

    /** Reports the current time to the builder's OnTimeSelectListener. */
    public void returnData() {
        if (options.timeSelectListener != null) {
            // The second argument is always null in this stub, whereas the library passes the view
            // that was given to show(View), the same way it does for its click handling.
            options.timeSelectListener.onTimeSelect(current.getTime(), null);
        }
    }

    private void onWheel(int index) {
        int value = lows[index] + wheels[index].getValue();
        if (FIELDS[index] == Calendar.YEAR || FIELDS[index] == Calendar.MONTH) {
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[index], value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            current.set(FIELDS[index], value);
        }
        refresh();
        if (options.timeSelectChangeListener != null) {
            options.timeSelectChangeListener.onTimeSelectChanged(current.getTime());
        }
    }

    /** Clamps the time into the range and gives each wheel the values allowed at that point. */
    private void refresh() {
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        } else if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int low = field == Calendar.DAY_OF_MONTH ? 1 : 0;
            int high = field == Calendar.DAY_OF_MONTH ? current.getActualMaximum(field) : current.getMaximum(field);
            if (atStart) {
                low = start.get(field);
            }
            if (atEnd) {
                high = end.get(field);
            }
            int value = current.get(field);
            atStart &= value == start.get(field);
            atEnd &= value == end.get(field);
            List<String> texts = new ArrayList<>();
            String label = i < options.labels.length && options.labels[i] != null ? options.labels[i] : "";
            for (int v = low; v <= high; v++) {
                int shown = field == Calendar.MONTH ? v + 1 : v;
                texts.add((field == Calendar.YEAR ? String.valueOf(shown)
                        : String.format(Locale.US, "%02d", shown)) + label);
            }
            lows[i] = low;
            setValues(wheels[i], texts, value - low);
        }
    }
}
