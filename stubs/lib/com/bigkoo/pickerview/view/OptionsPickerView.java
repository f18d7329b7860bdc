/*
 * Any wheel change rebuilds all three wheels from their current values, with each index clamped to
 * its new list, and then reports the indices, giving 0 for a hidden wheel.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Android-PickerView's OptionsPickerView: one wheel (setPicker(list)) or three linked
 * wheels (the second lists the items of the first's choice, the third those of the second's).
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private List<T> options1 = Collections.emptyList();
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(PickerOptions options) {
        super(options, "optionspicker");
        wheel1 = newWheel();
        wheel2 = newWheel();
        wheel3 = newWheel();
        NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) -> {
            update(wheel1.getValue(), wheel2.getValue(), wheel3.getValue());
            if (this.options.optionsSelectChangeListener != null) {
                this.options.optionsSelectChangeListener.onOptionsSelectChanged(
                        wheel1.getValue(), selected2(), selected3());
            }
        };
        wheel1.setOnValueChangedListener(listener);
        wheel2.setOnValueChangedListener(listener);
        wheel3.setOnValueChangedListener(listener);
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1 == null ? Collections.emptyList() : options1;
        this.options2 = options2;
        this.options3 = options2 == null ? null : options3;
        wheel2.setVisibility(this.options2 == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(this.options3 == null ? View.GONE : View.VISIBLE);
        update(0, 0, 0);
    }

    public void setSelectOptions(int option1) {
        update(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        update(option1, option2, option3);
    }

    /** Reports the current choice to the builder's OnOptionsSelectListener. */
    public void returnData() {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(wheel1.getValue(), selected2(), selected3(), null);
        }
    }

    private int selected2() {
        return options2 == null ? 0 : wheel2.getValue();
    }

    private int selected3() {
        return options3 == null ? 0 : wheel3.getValue();
    }

    private void update(int index1, int index2, int index3) {
        setValues(wheel1, texts(options1), index1);
        int i1 = wheel1.getValue();
        if (options2 != null) {
            setValues(wheel2, texts(i1 < options2.size() ? options2.get(i1) : null), index2);
        }
        if (options3 != null) {
            List<List<T>> level3 = i1 < options3.size() ? options3.get(i1) : null;
            int i2 = wheel2.getValue();
            setValues(wheel3, texts(level3 != null && i2 < level3.size() ? level3.get(i2) : null), index3);
        }
    }

    private static List<String> texts(List<?> items) {
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                // The item always goes through String.valueOf here, even if it implements
                // IPickerViewData; the library would show that item's getPickerViewText instead.
                texts.add(String.valueOf(item));
            }
        }
        return texts;
    }
}
