/*
 * Checks the settings and About screens. Values set in Setup's preferences are read by Note,
 * About's buttons open their links, and both screens navigate up to MainActivity.
 */
package com.garravia.protectnotepro;

import static com.garravia.protectnotepro.MainActivityTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupAboutTest {

    @Test
    @SuppressWarnings("deprecation")
    public void setupKeepsPreferencesThatTheOtherScreensRead() {
        Setup setup = Robolectric.setupActivity(Setup.class);
        // The up arrow comes from the support action bar that the delegate provides.
        assertTrue((setup.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ((EditTextPreference) setup.findPreference("pref_email_key")).setText("me@example.com");
        ((EditTextPreference) setup.findPreference("pref_password_key")).setText("secret");
        ((CheckBoxPreference) setup.findPreference("pref_login_dialog_key")).setChecked(true);
        EditTextPreference fontSize = (EditTextPreference) setup.findPreference(app().getString(R.string.pref_font_size_key));
        // The font size defaults to "14". The "22" set here is what the next Note start reads.
        assertEquals("14", fontSize.getText());
        fontSize.setText("22");

        Note note = Robolectric.setupActivity(Note.class);
        assertEquals(22f, ((EditText) note.findViewById(R.id.mltxtNoteEditor)).getTextSize(), 0.01f);

        assertTrue(shadowOf(setup).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(setup).getComponent().getClassName());
    }

    @Test
    public void aboutButtonsOpenTheirLinks() {
        About about = Robolectric.setupActivity(About.class);
        // The link buttons share the toolbar's parent and follow it in the same order as the link
        // constants, hence child i + 1.
        ViewGroup buttons = (ViewGroup) about.findViewById(R.id.my_toolbar_about).getParent();
        String[] links = {about.WWW_RATE_APP, about.WWW_OTHERS_APPS, about.WWW_SITE_DEVELOPER,
                about.WWW_CONTACT_SUPPORT, about.WWW_PRIVACY_POLICY};
        for (int i = 0; i < links.length; i++) {
            ((Button) buttons.getChildAt(i + 1)).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
        assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(about).getComponent().getClassName());
    }
}
