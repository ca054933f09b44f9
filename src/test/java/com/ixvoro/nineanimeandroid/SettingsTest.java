/*
 * Robolectric tests of settings. The first checks that the drawer's settings item starts
 * SettingsActivity. The second checks that SettingsActivity lists the server preference and a
 * licence group whose entries open dialogs. The third checks that back closes an open drawer
 * before it finishes MainActivity. Only the tests that create MainActivity start TestServer, since
 * that activity loads a listing at setup. The settings test never writes the setting, so it sees
 * the default, with each Robolectric test starting from fresh preferences.
 */
package com.ixvoro.nineanimeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void drawerSettingsOpensSettingsActivity() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
        // Starting an activity is recorded at once, so no await is needed.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void settingsListTheServerAndTheLicencesWhoseTextsOpenInADialog() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The preference fragment is placed in the activity's content view.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("http://localhost:8099/", ((EditTextPreference) fragment.findPreference("server")).getText());

        // The licence group is the screen's second entry, after the server preference.
        PreferenceGroup licences = (PreferenceGroup) fragment.getPreferenceScreen().getPreference(1);
        assertEquals("Open Source Licenses", licences.getTitle());
        String[] titles = activity.getResources().getStringArray(R.array.title_licenses);
        // There is one entry per title in R.array.title_licenses, in the same order.
        assertEquals(titles.length, licences.getPreferenceCount());
        for (int i = 0; i < titles.length; i++) {
            Preference licence = licences.getPreference(i);
            assertEquals(titles[i] + " License", licence.getTitle());
            // The listener is called directly; the dialog it builds becomes the latest
            // AlertDialog.
            licence.getOnPreferenceClickListener().onPreferenceClick(licence);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(titles[i] + " License", shadowOf(dialog).getTitle());
            String text = ((TextView) shadowOf(dialog).getView()).getText().toString();
            // The dialog text is the string resource named by the licence preference's key.
            assertEquals(activity.getString(activity.getResources().getIdentifier(licence.getKey(), "string", activity.getPackageName())), text);
        }
        // Picasso's licence sits at position 2 of the group.
        assertEquals("Picasso License", licences.getPreference(2).getTitle());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // false opens the drawer with no animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open must only start closing it.
        main.onBackPressed();
        // the drawer slides shut as frames are drawn, which Robolectric leaves to the test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll advances the drawer's settle toward shut.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The activity was not finished by that back press.
        assertFalse(main.isFinishing());
    }
}
