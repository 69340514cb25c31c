/*
 * Draws random integers in a user-set range when the result area is tapped, skipping numbers on an
 * excluded list and, when unique mode is on, numbers already drawn this session. Settings are read
 * from the default shared preferences in onCreate and read again in onActivityResult when
 * SettingsActivity returns under request code 0xDEAD; each successful draw writes the range back.
 * A day number and lucky number are derived from the stored name and birthday through
 * PythagoreanNumerology and shown in the title, with a matching fortune in the history view. The
 * session list and view texts survive recreation through onSaveInstanceState and
 * onRestoreInstanceState, and each draw refreshes the share intent.
 */
package com.ixlelix.luckynumber7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixlelix.helpers.AboutDialog;
import com.ixlelix.numerology.Numerology;
import com.ixlelix.numerology.PythagoreanNumerology;
import com.ixlelix.widgets.AutofitTextView;
import com.ixlelix.widgets.DatePreference;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    EditText minEd;
    EditText maxEd;
    TextView resultTV;
    TextView historyTV;
    TextView titleTV;
    RelativeLayout resultRL;
    /**
     * Numbers drawn in the current session; null means unique mode is off, so repeats are allowed
     * and no session is saved across recreation.
     */
    ArrayList<Integer> sessionResults;
    int[] avoid; //numbers you want to skip
    private SharedPreferences settings;
    /**
     * Whether the result view's autofit ceiling is at the large draw size, so it is raised once
     * per session and lowered again on a session reset.
     */
    private boolean maxTextSizeSet = false;
    /**
     * True until the first successful draw, which clears the history view's initial text; also
     * saved and restored with the instance state.
     */
    boolean first = true;
    private InterstitialAd mInterstitialAd;
    /**
     * Bytes passed to every SecureRandom built for a draw: name plus birthday string after
     * onCreate, name alone after settings return.
     */
    byte[] seed;
    boolean doubleBackToExitPressedOnce;
    /**
     * Set in onCreateOptionsMenu and used by setShareInfo after each draw.
     */
    ShareActionProvider mShareActionProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        String name = settings.getString("seed", "");
        String birthDayStr = settings.getString("birthDay", "");
        avoid = parseAvoid(settings.getString("avoid", ""));

        // Unique mode defaults to on here; when off, sessionResults stays null.
        if (settings.getBoolean("unique", true)) {
            sessionResults = new ArrayList();

        }

        titleTV = findViewById(R.id.textView);
        Integer min = settings.getInt("min", 0);
        Integer max = settings.getInt("max", 100);
        // An empty name and birthday give an empty array, which makes generate use an unseeded
        // SecureRandom.
        seed = (name + birthDayStr).getBytes();


        //AD stuff
        AdRequest.Builder builder = new AdRequest.Builder();
        // A null calendar leaves the ad request without a birthday.
        Calendar birthDay = DatePreference.getDateFor(settings, "birthDay");

        if (birthDay != null) {
            builder.setBirthday(birthDay.getTime());
        }

        AdView adGoogleView = findViewById(R.id.adView);
        AdRequest adRequest = builder.build();
        adGoogleView.loadAd(adRequest);

        minEd = findViewById(R.id.editText);
        minEd.setText(min.toString());
        maxEd = findViewById(R.id.editText2);
        maxEd.setText(max.toString());

        resultTV = findViewById(R.id.textNumber);
        historyTV = findViewById(R.id.textView4);
        resultRL = findViewById(R.id.relativeLayout);

        resultRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform action on click
                generate();
            }
        });

        resultRL.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                //Reset the history and the session results
                if (sessionResults != null) {
                    sessionResults = new ArrayList<Integer>();
                    historyTV.setText("");
                    resultTV.setText(getResources().getText(R.string.tap_me));
                    Toast.makeText(MainActivity.this, R.string.session_reset, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // On first launch the instructions dialog opens settings instead, and the lucky number is
        // then computed in onActivityResult.
        if(!isFirstTime()){
            setTodaysLuckyNumber();
        }
    }

    /**
     * Splits the comma list into integers; one unparseable entry discards the whole list. Example:
     * "1,2" gives {1, 2}, "1,x" gives an empty array, and an empty string also gives an empty
     * array because splitting it yields one empty entry.
     */
    int[] parseAvoid(String str) {
        String[] avoidStr = str.split(",");
        int[] returnInt = new int[avoidStr.length];

        for (int i = 0; i < avoidStr.length; i++) {
            try{
                returnInt[i] = Integer.parseInt(avoidStr[i]);
            } catch (NumberFormatException nfe) {
                returnInt = new int[0]; break;
            }
        }
        return returnInt;
    }

    /**
     * Validates both fields, then redraws until the value is neither excluded nor, in unique mode,
     * already in the session, then shows it, appends it to the history and updates the share
     * intent.
     */
    private void generate(){
        SecureRandom rand;

        // A fresh generator is built on every draw.
        if (this.seed != null && this.seed.length > 0) {
            rand = new SecureRandom(seed);
        } else {
            rand =new SecureRandom();
        }

        Integer min;
        try{
            min = Integer.parseInt(minEd.getText().toString());
        }catch(NumberFormatException nfe){
            minEd.setError(getResources().getString(R.string.format_error));
            return;
        }

        Integer max;
        try{
            max = Integer.parseInt(maxEd.getText().toString());
        }catch(NumberFormatException nfe){
            maxEd.setError(getResources().getString(R.string.format_error));
            return;
        }


        // A min above max only flags the min field; nothing is drawn.
        if (min > max) {
            minEd.setError(getResources().getString(R.string.format_error_min));
        } else {
            // Count of integers in the inclusive range, e.g. 5 to 7 gives 3.
            int check = (max - min + 1);
            int notAvailable = 0;
            // Excluded numbers are only counted when the list is at least as long as the range
            // width. Example: min 1, max 3, avoid {1,2,3} gives check 3 and notAvailable 3, so the
            // error is shown.
            if (avoid.length >= max - min) {

                for (int curr: avoid) {
                    if (curr <= max && curr >= min) notAvailable++;
                }
            }

            // Draws only while some number in the range is not excluded; otherwise both fields
            // show the exclusion error.
            if ((check - notAvailable)>0) {

                // The range is stored only after it passes validation, so onCreate restores the
                // last usable range.
                settings.edit().putInt("min",min).apply();
                settings.edit().putInt("max",max).commit();

                //Clear the initial text on first run
                if(first){
                    first = false;
                    historyTV.setText("");
                }

                Integer currTest = 0;
                // Session numbers already within this range; each number drawn below is too.
                int inRange = 0;
                if (sessionResults != null) {
                    for (int curr : sessionResults) {
                        if (curr <= max && curr >= min) inRange++;
                    }
                }

                //test against our results
                //1. tests ensures the number has not been fetched
                //2. test that the number is not on our disallow list.
                boolean contains = true;

                while(contains){
                    contains = false;
                    //Plus 1 causes the max to be inclusive
                    currTest = rand.nextInt(max - min +1)+min;

                    for (int curr : avoid) {
                        if (curr == currTest) {
                            contains = true;
                            break;
                        }
                    }

                    if (sessionResults != null) {
                        // Only a new number is recorded and counted; a repeat forces another draw.
                        if (sessionResults.contains(currTest)) {
                            contains = true;
                        } else {
                            sessionResults.add(currTest);
                            inRange++;
                        }
                        //We are trying to add to the count again but the whole range has already been handled
                        if ((inRange == check) && (contains)) {
                            // Example: range 1 to 2 with session {1, 2} gives inRange 2, equal to
                            // check 2; the next draw must repeat, so the session is emptied, the
                            // view returns to the prompt at 30dip and no number is shown.
                            sessionResults = new ArrayList<Integer>();
                            Toast.makeText(MainActivity.this, R.string.session_max_reset ,Toast.LENGTH_LONG).show();
                            ((AutofitTextView)resultTV).setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                            resultTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                            resultTV.setText(R.string.tap_me);
                            historyTV.setText("");
                            this.maxTextSizeSet = false;
                            return;
                        }
                    }
                }

                // The autofit ceiling goes to 120dip on the first draw after a start or a session
                // reset.
                if (!this.maxTextSizeSet) {
                    ((AutofitTextView)resultTV).setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, 120);
                    this.maxTextSizeSet = true;
                }

                resultTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 120);
                resultTV.setText(currTest.toString());

                String historyStr = historyTV.getText().toString();

                if (historyStr.isEmpty()) {
                    historyStr = currTest.toString();
                } else {
                    historyStr = historyStr + ", " + currTest.toString();
                }

                historyTV.setText(historyStr);
                hideSoftKeyboard();
                setShareInfo();
            } else {
                minEd.setError(getResources().getString(R.string.format_error_excluded));
                maxEd.setError(getResources().getString(R.string.format_error_excluded));
            }
        }
    }

    /**
     * Shares the title, current result and history as plain text; it relies on the provider stored
     * by onCreateOptionsMenu.
     */
    void setShareInfo() {

        Intent i=new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(android.content.Intent.EXTRA_TEXT, titleTV.getText() + "\n" + resultTV.getText() + "\n" + historyTV.getText());
        i.setType("text/plain");
        mShareActionProvider.setShareIntent(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean returnVal = true;
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            // 0xDEAD is the request code onActivityResult checks to reload settings.
            startActivityForResult(i, 0xDEAD);
        }

        // The about item is consumed here; every other item, the settings item included, is also
        // passed to the superclass.
        if (id == R.id.menu_about) {
            AboutDialog.show(this);
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_share);
        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from settings, whatever its result code, reloads the seed, the excluded list
        // and unique mode and recomputes today's number.
        if (0xDEAD == requestCode) {
            String newSeedStr  = settings.getString("seed", "");
            // The seed is now the name alone, without the birthday.
            seed = newSeedStr.getBytes();
            avoid =parseAvoid(settings.getString("avoid", ""));

            // Changing settings starts an empty session or drops it, so earlier draws no longer
            // count.
            if (settings.getBoolean("unique", false)) {
                sessionResults = new ArrayList();
            } else {
                sessionResults = null;
            }

            setTodaysLuckyNumber();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Computes today's lucky number and fortune from the name and birthday
     * and stores them in the settings.
     * @return today's lucky number, or -1 if the name or birthday is missing
     */
    private int setTodaysLuckyNumber() {
        String birthDayStr = settings.getString("birthDay", "");
        String name = settings.getString("seed", "");

        if (!name.isEmpty()) {
            if (!birthDayStr.isEmpty()) {
                Calendar birthDay = DatePreference.getDateFor(settings, "birthDay");
                // The stored values are the fallback if numerology throws, so the title and
                // fortune show the last computed ones, or 1 and no fortune if none were stored.
                int dayNumber = settings.getInt("todaysDayNumber", 0);
                Calendar today = Calendar.getInstance();
                Integer todaysNumber = settings.getInt("todaysNumber", 1);
                settings.edit().putInt("dayOfyear", today.get(Calendar.DAY_OF_YEAR)).commit();

                try {
                    PythagoreanNumerology numerology = new PythagoreanNumerology();
                    dayNumber = numerology.calculateDayNumber(name, birthDay, today);

                    int[] alternativeNumbers = numerology.calculateAlternativeNumbers(dayNumber, 9);
                    SecureRandom rand;

                    if (this.seed != null && this.seed.length > 0) {
                        rand = new SecureRandom(seed);
                    } else {
                        rand = new SecureRandom();
                    }

                    // One of the alternative numbers is picked at random and stored together with
                    // the day number.
                    int index = rand.nextInt(alternativeNumbers.length);
                    todaysNumber = alternativeNumbers[index];
                    settings.edit().putInt("todaysNumber", todaysNumber).commit();
                    settings.edit().putInt("todaysDayNumber", dayNumber).commit();
                } catch (Numerology.NumerologyException nume) {
                    //keep the stored values
                }
                String title = getResources().getString(R.string.your_lucky_number);

                title  = title + " " + getResources().getString(R.string.today) ;
                title = title + " " +todaysNumber  ;

                titleTV.setText(title);
                TypedArray fortunes = getResources().obtainTypedArray(R.array.daily_fortune);

                // Fortunes are indexed from zero, so day number 1 selects the first entry; a day
                // number of 0 shows no fortune.
                if (dayNumber > 0) {

                    String fortune = getResources().getString(fortunes.getResourceId(dayNumber-1, -1));
                    historyTV.setText(fortune);
                }

                // The TypedArray is released once the fortune has been read.
                fortunes.recycle();

                return todaysNumber;

            } else {
                titleTV.setText("");
                Toast.makeText(this, getText(R.string.error_bithday), Toast.LENGTH_LONG).show();
            }
        } else {
            titleTV.setText("");
            Toast.makeText(this, getText(R.string.error_name), Toast.LENGTH_LONG).show();
        }

        return -1;
    }

    /**
     * Returns true and shows the instructions until the dialog's button is pressed; that press
     * stores the flag and opens settings with request code 0xDEAD.
     */
    private boolean isFirstTime(){
        boolean first = settings.getBoolean("isFirstTime", true);

        if(first){
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.action_instructions))
                    .setMessage(R.string.instructions)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            settings.edit().putBoolean("isFirstTime", false).commit();
                            //Open the preferences if first time
                            Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                            startActivityForResult(i, 0xDEAD);
                        }
                    }).show();
        }

        return first;
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle){
        super.onRestoreInstanceState(bundle);

        String minValue = bundle.getString("minEd");
        if (minValue != null && !minValue.isEmpty()) {
            minEd.setText(minValue);
        }

        String maxValue = bundle.getString("maxEd");
        if (maxValue != null && !maxValue.isEmpty()) {
            maxEd.setText(maxValue);
        }

        String resultTVValue = bundle.getString("resultTV");

        if (resultTVValue  != null && !resultTVValue.isEmpty()) {
            resultTV.setText(resultTVValue);
        }

        // -1 marks a state saved while unique mode was off, so the saved history text is kept as
        // it is.
        int sessionCount = bundle.getInt("sessionCount",-1);
        String history = bundle.getString("historyTV");
        first = bundle.getBoolean("first", true);

        // With a saved session, the history is rebuilt from it; otherwise the saved history text
        // comes back.
        if (-1 != sessionCount) {
            history = "";
            sessionResults = new ArrayList();
            for (int i = 0; i < sessionCount; i++) {
                // Keys session0 to session(n-1) follow the order written by onSaveInstanceState.
                Integer number = bundle.getInt("session"+i);
                sessionResults.add(number);
                if (history.isEmpty())
                    history = number.toString();
                else
                    history = history + ", " + number;
            }
        }

        historyTV.setText(history);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        bundle.putString("historyTV", historyTV.getText().toString());
        bundle.putString("resultTV", resultTV.getText().toString());
        bundle.putBoolean("first", first);
        bundle.putString("minEd", minEd.getText().toString());
        bundle.putString("maxEd", maxEd.getText().toString());

        // The count is written only when a session exists; restoring reads its absence as -1.
        if(sessionResults!=null) {

            bundle.putInt("sessionCount",sessionResults.size());
            for (int i=0; i < sessionResults.size(); i++) {
                bundle.putInt("session"+i, sessionResults.get(i));
            }
        }

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onBackPressed() {

        // The session list is dropped before the activity handles back.
        sessionResults = null;
        super.onBackPressed();
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from.
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
