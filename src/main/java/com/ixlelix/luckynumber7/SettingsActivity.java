/*
 * Shows the preferences from the settings resource and checks the excluded-numbers entry before it
 * is stored, so MainActivity.parseAvoid receives a comma list of integers.
 */
package com.ixlelix.luckynumber7;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity{

    ListPreference localePreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        //validation to help avoid errors
        final EditTextPreference avoidPref = (EditTextPreference)getPreferenceScreen().findPreference("avoid");

        avoidPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Any comma-separated part that fails to parse marks the edit field with the
                // format error and returns false, so the old value stays. An empty entry splits to
                // one empty part and is rejected; "1, 2" is rejected because of the space.
                Boolean valid = true;
                String value = (String)newValue;
                String[] avoidNums = value.split(",");

                for (String avoidStr : avoidNums) {
                    try{
                        Integer.parseInt(avoidStr);
                    }catch(NumberFormatException nfe){
                        Resources res = getBaseContext().getResources();
                        String errorText =  res.getString(R.string.format_error);
                        avoidPref.getEditText().setError(errorText);
                        valid= false;
                        break;
                    }
                }
                return valid;
            }
        });
    }
}
