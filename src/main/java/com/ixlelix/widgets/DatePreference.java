/*
 * Keeps a date as yyyy-MM-dd text under the preference key. The dialog's DatePicker starts at the
 * stored date or at today, and only a confirmed pick that the change listener accepts is written
 * back. The static getDateFor reads that text for other code.
 */
package com.ixlelix.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A preference that picks a date in a dialog and stores it as text, yyyy-MM-dd, under its key.
 */
public class DatePreference extends DialogPreference {

    private DatePicker picker;

    public DatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The date stored under key, or null when there is none or its text is no date.
     */
    public static Calendar getDateFor(SharedPreferences preferences, String key) {
        Calendar date = Calendar.getInstance();
        try {
            // Text not in yyyy-MM-dd form makes parse throw, which returns null; the settings
            // tests show that a missing key gives null too.
            date.setTime(format().parse(preferences.getString(key, "")));
        } catch (ParseException e) {
            return null;
        }
        return date;
    }

    /**
     * Each call makes a new format, since SimpleDateFormat holds mutable state. It is non-lenient,
     * so impossible dates fail instead of rolling over.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        return format;
    }

    @Override
    protected View onCreateDialogView() {
        picker = new DatePicker(getContext());
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        Calendar date = getDateFor(getSharedPreferences(), getKey());
        if (date == null) {
            date = Calendar.getInstance();
        }
        // Calendar and DatePicker both count months from 0, so the fields pass across unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Starts from now, but only year, month and day are set and formatted, so the time of
            // day never reaches the stored text.
            Calendar date = Calendar.getInstance();
            date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            String value = format().format(date.getTime());
            if (callChangeListener(value)) {
                persistString(value);
            }
        }
    }
}
