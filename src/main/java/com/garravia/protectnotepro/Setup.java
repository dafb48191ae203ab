/*
 * A settings screen built from the preferences XML, with a toolbar layout inflated into the same
 * content view and list padding that keeps the first rows clear of it. The up button returns to
 * the parent activity declared for this screen. Like the other screens, it writes the first-run
 * entry to private preferences when created.
 */
package com.garravia.protectnotepro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;

public class Setup extends AppCompatPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // Passing the content view as root attaches the setup layout to it as an extra child, so
        // the preference list stays in place instead of being replaced.
        getLayoutInflater().inflate(R.layout.setup, findViewById(android.R.id.content));

        // Find the toolbar viewsearcher
        Toolbar toolbar = findViewById(R.id.my_toolbar_setup);

        //Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);

        // top padding leaves room for the toolbar above the preference list
        int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // applyDimension converts dp to pixels for the current density. At density 2.0, the 60 dp
        // top becomes 120 px and each 2 dp side becomes 4 px.
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        getListView().setPadding(right, top, left, bottom);

        // para arreglar lo del toolbar
        ActionBar actionBar = getSupportActionBar();

        // para que muestre el boton de volver
        actionBar.setDisplayHomeAsUpEnabled(true);

        // commit stores the entry before the screen is shown.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.my_first_time_string), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.my_first_time_string), "nie");
        editor.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // android.R.id.home is the id the action bar reports for the up button enabled above.
        if (id == android.R.id.home) {
            //back to parent
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onPause() {
        super.onPause();
    }
}
