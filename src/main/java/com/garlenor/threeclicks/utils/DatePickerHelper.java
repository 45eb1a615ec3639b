/*
 * Tints the selection dividers of the number wheels inside a DatePicker. The public entry passes
 * the picker to a recursive walk that descends every ViewGroup with children. At each leaf whose
 * parent is a NumberPicker, it recolours that picker's private divider drawable through
 * reflection.
 */
package com.garlenor.threeclicks.utils;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class DatePickerHelper {
    public static void changeDatePickerDividersColor(DatePicker datePicker, int color) {
        changeNumberPickerDividersColor(datePicker, color);
    }

    private static void changeNumberPickerDividersColor(View view, int color) {
        // A ViewGroup without children takes the else branch, so an empty picker is skipped; a
        // NumberPicker with several leaf children is tinted once per leaf.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                changeNumberPickerDividersColor(((ViewGroup)view).getChildAt(i), color);
            }
        } else {
            if (view.getParent() instanceof NumberPicker) {
                changeNumberPickerDividerColor((NumberPicker)view.getParent(), color);
            }
        }
    }

    private static void changeNumberPickerDividerColor(NumberPicker picker, int color) {
        try {
            // The divider drawable is private, so it is reached by reflection and tinted in place
            Field dividerField = picker.getClass().getDeclaredField("mSelectionDivider");
            dividerField.setAccessible(true);

            ((Drawable) dividerField.get(picker)).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        } catch (Exception e) {
            // A missing field, a null drawable or denied access all end here, leaving that divider
            // its old colour.
            e.printStackTrace();
        }

        picker.invalidate();
    }
}
