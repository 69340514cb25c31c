/*
 * Checks the settings screen's preferences through the real activity. Each test gets a fresh
 * instance, since JUnit builds the class for each test method and the field initializers run
 * setupActivity again. settings reads the same default preferences the screen writes.
 */
package com.ixlelix.luckynumber7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.ixlelix.widgets.DatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

    @Test
    public void screenHoldsNameBirthdayAvoidAndUnique() {
        assertTrue(activity.findPreference("seed") instanceof EditTextPreference);
        assertTrue(activity.findPreference("birthDay") instanceof DatePreference);
        assertTrue(activity.findPreference("avoid") instanceof EditTextPreference);
        // Unique is checked with nothing stored, so its default is on.
        assertTrue(((CheckBoxPreference) activity.findPreference("unique")).isChecked());
    }

    @Test
    public void malformedAvoidListIsRefused() {
        EditTextPreference avoid = (EditTextPreference) activity.findPreference("avoid");
        Preference.OnPreferenceChangeListener listener = avoid.getOnPreferenceChangeListener();
        // The listener validates the avoid text: a comma list of numbers passes with no error,
        // while an entry that is no number is refused and marks the edit text.
        assertTrue(listener.onPreferenceChange(avoid, "4,13"));
        assertNull(avoid.getEditText().getError());
        assertFalse(listener.onPreferenceChange(avoid, "4,x"));
        assertEquals(activity.getString(R.string.format_error), avoid.getEditText().getError().toString());
    }

    @Test
    public void birthdayDialogStoresThePickedDateOnOkOnly() {
        pickBirthday(1990, 4, 17, DialogInterface.BUTTON_POSITIVE);
        // The Cancel pick of another date must leave the OK pick stored; Calendar months are
        // 0-based, so 4 is May.
        pickBirthday(2001, 0, 1, DialogInterface.BUTTON_NEGATIVE);
        Calendar birthday = DatePreference.getDateFor(settings, "birthDay");
        assertEquals(1990, birthday.get(Calendar.YEAR));
        assertEquals(4, birthday.get(Calendar.MONTH));
        assertEquals(17, birthday.get(Calendar.DAY_OF_MONTH));

        // A missing key and text not in yyyy-MM-dd form both read as null.
        assertNull(DatePreference.getDateFor(settings, "missing"));
        settings.edit().putString("birthDay", "17 May").commit();
        assertNull(DatePreference.getDateFor(settings, "birthDay"));
    }

    private void pickBirthday(int year, int month, int day, int button) {
        DatePreference preference = (DatePreference) activity.findPreference("birthDay");
        // performClick opens the preference's dialog, whose picker comes from onCreateDialogView
        // and sits as the first child of the custom frame.
        preference.performClick(activity.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        ((DatePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).updateDate(year, month, day);
        dialog.getButton(button).performClick();
        // Idling runs the posted click handling, so onDialogClosed has stored the date before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
