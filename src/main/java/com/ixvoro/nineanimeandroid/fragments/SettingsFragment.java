/*
 * Builds the settings screen from the general preferences resource, then appends a category with
 * one entry per open source license. Each entry's key names a string resource that holds the
 * license text. Tapping an entry looks that string up by name and shows it in a dialog.
 */
package com.ixvoro.nineanimeandroid.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixvoro.nineanimeandroid.R;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
        // Runs after the XML preferences load, so the license category lands below them.
        addLicenseCategory();
    }

    private void addLicenseCategory() {
        // The arrays are parallel: index i pairs a key with its title, so title_licenses needs at
        // least as many entries as key_licenses.
        String key_licenses[] = getResources().getStringArray(R.array.key_licenses);
        String title_licenses[] = getResources().getStringArray(R.array.title_licenses);
        final PreferenceScreen screen = getPreferenceScreen();
        PreferenceCategory licenseCategory = new PreferenceCategory(screen.getContext());
        licenseCategory.setTitle("Open Source Licenses");
        // Attached to the screen first, so the group is in the hierarchy when entries are added.
        screen.addPreference(licenseCategory);
        for (int i = 0; i < key_licenses.length; i++) {
            Preference license = new Preference(screen.getContext());
            // A title X becomes "X License".
            license.setTitle(title_licenses[i] + " " + "License");
            license.setKey(key_licenses[i]);
            license.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The key resolves by name to a string resource id in the app's package; a key
                    // with no such string makes getString throw.
                    String license = getResources().getString(getResources().getIdentifier(preference.getKey(), "string", getActivity().getPackageName()));
                    AlertDialog.Builder alert = new AlertDialog.Builder(preference.getContext());
                    alert.setTitle(preference.getTitle());
                    TextView input = new TextView(preference.getContext());
                    input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    input.setText(license);
                    // Relative padding exists from API 17 on. Older versions fall back to absolute
                    // left and right padding.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        input.setPaddingRelative(70, 10, 70, 10);
                    else
                        input.setPadding(70, 10, 70, 10);
                    alert.setView(input);
                    // The Done button needs no action; pressing it just closes the dialog.
                    alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alert.show();
                    // Returning false leaves the click to the preference's default handling.
                    return false;
                }
            });
            licenseCategory.addPreference(license);
        }
    }
}
