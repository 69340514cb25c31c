/*
 * Drives MainActivity under Robolectric through its views and fields. Each test seeds default
 * shared preferences, builds the activity with start(), then taps the result area through draw().
 * It then checks fields, result, history, toasts, dialogs and stored values. The activity reads
 * the preferences as it starts, so seeding must come before start().
 */
package com.ixlelix.luckynumber7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixlelix.numerology.PythagoreanNumerology;
import com.ixlelix.widgets.DatePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private SharedPreferences settings;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Marks the app as already launched, so start() shows no instructions dialog;
     * firstLaunchOkOpensSettings clears this flag to get that dialog.
     */
    @Before
    public void notFirstTime() {
        settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        settings.edit().putBoolean("isFirstTime", false).commit();
    }

    /**
     * setup() takes the activity to resumed; the controller is kept so a test can recreate the
     * activity as a screen turn does.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Integer.parseInt throws unless the result shows a number, so calls made only for their field
     * errors ignore the return and rely on an earlier number still showing.
     */
    private int draw(String min, String max) {
        activity.minEd.setText(min);
        activity.maxEd.setText(max);
        activity.resultRL.performClick();
        return Integer.parseInt(activity.resultTV.getText().toString());
    }

    private String text(int id) {
        return activity.getString(id);
    }

    @Test
    public void startShowsFieldsTapAreaHistoryAndAd() {
        // Only max is stored, so the min field shows 0.
        settings.edit().putInt("max", 49).commit();
        start();
        assertEquals("0", activity.minEd.getText().toString());
        assertEquals("49", activity.maxEd.getText().toString());
        assertEquals(text(R.string.tap_me), activity.resultTV.getText().toString());
        assertEquals(text(R.string.history_placeholder), activity.historyTV.getText().toString());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void firstLaunchOkOpensSettings() {
        settings.edit().clear().commit();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.action_instructions), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, before the flag and the started
        // activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.getBoolean("isFirstTime", true));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // 0xDEAD is the request code the settings screen is started with, the same one checked
        // after the settings menu item.
        assertEquals(0xDEAD, started.requestCode);
    }

    @Test
    public void drawShowsNumberStoresRangeOrShowsFieldErrors() {
        // With 1 and 2 avoided, the range 1..2 later has no number left to draw.
        settings.edit().putString("avoid", "1,2").commit();
        start();
        int number = draw("5", "9");
        assertTrue(number >= 5 && number <= 9);
        assertEquals(String.valueOf(number), activity.historyTV.getText().toString());
        assertEquals(5, settings.getInt("min", 0));
        assertEquals(9, settings.getInt("max", 0));

        // Three failing draws follow: a max that is no number, a min above max, and a range whose
        // every number is avoided. Each sets an error on a field and leaves the history unchanged.
        draw("5", "x");
        assertEquals(text(R.string.format_error), activity.maxEd.getError().toString());
        draw("9", "5");
        assertEquals(text(R.string.format_error_min), activity.minEd.getError().toString());
        draw("1", "2");
        assertEquals(text(R.string.format_error_excluded), activity.maxEd.getError().toString());
        assertEquals(String.valueOf(number), activity.historyTV.getText().toString());
    }

    @Test
    public void bigNumberFitsAndSmallNumberKeepsItsSize() {
        start();
        // A ten-digit number must shrink below the 120dp size to fit the padded width, and a
        // one-digit number must return to exactly 120dp.
        draw("1000000000", "2000000000");
        TextView result = activity.resultTV;
        float width = result.getPaint().measureText(result.getText().toString());
        assertTrue(width <= result.getWidth() - result.getPaddingLeft() - result.getPaddingRight());
        assertTrue(result.getTextSize() < dip(120));
        draw("1", "2");
        assertEquals(dip(120), result.getTextSize(), 0.01);
    }

    /**
     * Converts dp to pixels with the activity's display metrics, the unit getTextSize reports.
     */
    private float dip(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void uniqueSessionDrawsNoRepeatAndResets() {
        start();
        Set<Integer> drawn = new HashSet<>();
        // Unique drawing is on here, so three draws over 1..3 must give each number once.
        for (int i = 0; i < 3; i++) {
            drawn.add(draw("1", "3"));
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), drawn);
        // A fourth tap finds the range used up: a toast appears, the tap prompt comes back and the
        // history is emptied.
        activity.resultRL.performClick();
        assertEquals(text(R.string.session_max_reset), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.tap_me), activity.resultTV.getText().toString());
        assertEquals("", activity.historyTV.getText().toString());

        draw("1", "3");
        // A long click resets the session even when numbers remain.
        activity.resultRL.performLongClick();
        assertEquals(text(R.string.session_reset), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.historyTV.getText().toString());
        assertTrue(activity.sessionResults.isEmpty());

        for (int i = 0; i < 5; i++) {
            draw("1", "5");
        }
        // After 1..5 is used up, 2..4 lies wholly inside it, so its first tap also hits the
        // used-up reset.
        activity.minEd.setText("2");
        activity.maxEd.setText("4");
        activity.resultRL.performClick();
        assertEquals(text(R.string.session_max_reset), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avoidedNumberIsNeverDrawn() {
        // With unique off, repeats are allowed, so twenty draws give 2 many chances to appear if
        // it weren't avoided.
        settings.edit().putString("avoid", "2").putBoolean("unique", false).commit();
        start();
        for (int i = 0; i < 20; i++) {
            assertTrue(draw("1", "3") != 2);
        }
    }

    @Test
    public void todaysLuckyNumberOnStartAndAfterSettings() throws Exception {
        settings.edit().putString("seed", "Ann").putString("birthDay", "1990-05-17").commit();
        start();
        // Recomputes the day number the same way with today's clock, so it should match what the
        // activity stored.
        int dayNumber = new PythagoreanNumerology().calculateDayNumber("Ann",
                DatePreference.getDateFor(settings, "birthDay"), Calendar.getInstance());
        assertEquals(dayNumber, settings.getInt("todaysDayNumber", 0));
        int todaysNumber = settings.getInt("todaysNumber", 0);
        // Today's number must be the day number plus a multiple of 9, one of the values
        // calculateAlternativeNumbers gives.
        assertEquals(0, (todaysNumber - dayNumber) % 9);
        assertEquals(text(R.string.your_lucky_number) + " " + text(R.string.today) + " " + todaysNumber,
                activity.titleTV.getText().toString());
        String[] fortunes = activity.getResources().getStringArray(R.array.daily_fortune);
        // Day numbers run 1..9, so dayNumber - 1 indexes the fortune array from 0.
        assertEquals(fortunes[dayNumber - 1], activity.historyTV.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0xDEAD, started.requestCode);
        // Removing the birthday and sending back RESULT_OK makes the activity recompute and fail:
        // a birthday toast and an empty title.
        settings.edit().remove("birthDay").commit();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(text(R.string.error_bithday), ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.titleTV.getText().toString());
        // With both the name and the birthday gone, the name error is the toast shown.
        settings.edit().remove("seed").commit();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(text(R.string.error_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuShowsAboutAndSharesTheDraw() {
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(about.contains(text(R.string.app_name)) && about.contains("1.0"));

        int number = draw("1", "9");
        // Loads ActivityChooserModel by class name and reads back the share intent it holds for
        // share_history.xml.
        Object model = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.support.v7.widget.ActivityChooserModel"),
                "get", ClassParameter.from(Context.class, activity), ClassParameter.from(String.class, "share_history.xml"));
        Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
        assertEquals("text/plain", share.getType());
        // The shared text holds the drawn number twice, each after a line break.
        assertEquals("\n" + number + "\n" + number, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void turningTheScreenKeepsFieldsResultHistoryAndSession() {
        // Runs the same checks with unique on and then off, each round on a fresh activity.
        for (boolean unique : new boolean[] {true, false}) {
            settings.edit().putBoolean("unique", unique).commit();
            start();
            draw("1", "50");
            int result = draw("1", "50");
            String history = activity.historyTV.getText().toString();
            // recreate() destroys and rebuilds the activity as a configuration change does, so the
            // activity must then be fetched again.
            controller.recreate();
            activity = controller.get();
            assertEquals("1", activity.minEd.getText().toString());
            assertEquals("50", activity.maxEd.getText().toString());
            assertEquals(String.valueOf(result), activity.resultTV.getText().toString());
            assertEquals(history, activity.historyTV.getText().toString());
            // The two drawn numbers survive in the session only when unique is on; otherwise
            // sessionResults is null or of another size.
            assertEquals(unique, activity.sessionResults != null && activity.sessionResults.size() == 2);
            int next = draw("1", "50");
            // The next draw appends to the restored history after a comma and a space.
            assertEquals(history + ", " + next, activity.historyTV.getText().toString());
        }
    }

    @Test
    public void backLeavesAndDropsTheSession() {
        start();
        draw("1", "9");
        // Back must end the activity and set sessionResults to null, not just empty it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(activity.sessionResults);
    }
}
