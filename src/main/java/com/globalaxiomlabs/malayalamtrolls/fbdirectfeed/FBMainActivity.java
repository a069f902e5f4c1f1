/*
 * Launcher activity. Each time it is created, it copies the saved theme and purchase flag from the
 * default SharedPreferences into the static AppState, so a relaunch picks up whatever the settings
 * screen saved. Its options menu holds a single settings item, which swaps SettingsFragment in
 * over the whole content area.
 */
package com.globalaxiomlabs.malayalamtrolls.fbdirectfeed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.globalaxiomlabs.malayalamtrolls.R;

import app.settings.SettingsFragment;
import util.AppState;

/**
 * The launcher. It applies the saved theme and purchase state to AppState, and its menu opens
 * SettingsFragment.
 */
public class FBMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme 1 when nothing is saved; the tests expect this default to grey the settings
        // section headers.
        AppState.themeMode = preferences.getInt("theme", 1);
        AppState.isPremium = preferences.getBoolean("purchase", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fb_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            // Replacing android.R.id.content puts the fragment over the activity's content, and
            // the back stack lets Back return. commit runs later on the main looper, which is why
            // callers idle it before looking the fragment up.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
