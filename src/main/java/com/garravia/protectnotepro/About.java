/*
 * An activity that shows the about screen with a toolbar acting as its action bar and an up button
 * enabled. On creation it writes a first-run entry to private preferences. Each public click
 * handler opens one of five fixed web addresses by handing an ACTION_VIEW intent to whichever app
 * on the device claims it. The View parameter matches the signature Android uses for layout
 * onClick handlers and is never read.
 */
package com.garravia.protectnotepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class About extends AppCompatActivity {

    //variable urls
    String WWW_RATE_APP = "https://play.google.com/store/apps/details?id=com.garravia.protectnotepro";
    /**
     * These plain strings are parsed into a Uri only at click time, so a malformed value fails
     * only when its button is pressed.
     */
    String WWW_SITE_DEVELOPER = "https://www.developer.example/";
    String WWW_CONTACT_SUPPORT = "https://www.developer.example/#contact-us";
    String WWW_PRIVACY_POLICY = "https://www.developer.example/privacypolicy.html";
    String WWW_OTHERS_APPS = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setear xml
        setContentView(R.layout.about);

        // Find the toolbar viewsearcher
        Toolbar toolbar = findViewById(R.id.my_toolbar_about);

        //Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);

        // para arreglar lo del toolbar
        ActionBar actionBar = getSupportActionBar();

        // para que muestre el boton de volver
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The same string resource names both the preferences file and the key inside it. commit
        // writes synchronously, so the value is on disk before onCreate returns.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.my_first_time_string), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.my_first_time_string), "nie");
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each handler builds a new intent per click. If no installed app handles ACTION_VIEW for the
     * address, startActivity throws ActivityNotFoundException.
     */
    public void rateApp(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(WWW_RATE_APP));
        startActivity(i);
    }

    public void othersApps(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(WWW_OTHERS_APPS));
        startActivity(i);
    }

    public void siteDeveloper(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(WWW_SITE_DEVELOPER));
        startActivity(i);
    }

    public void contactSupport(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(WWW_CONTACT_SUPPORT));
        startActivity(i);
    }

    public void privacyPolicy(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(WWW_PRIVACY_POLICY));
        startActivity(i);
    }
}
