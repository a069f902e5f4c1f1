/*
 * Wraps a private preferences file with a getter and setter for each of two string entries, keyed
 * "5" and "0", each defaulting to its own key.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class WallpaperPrefs {

    private SharedPreferences prefs;
    private SharedPreferences.Editor edit;


    public WallpaperPrefs(Context context) {
        prefs = context.getSharedPreferences(
                "AwesomeWallpapers", Context.MODE_PRIVATE);
    }


    public String getValueFive() {
        return prefs.getString("5", "5");
    }

    public String getValueZero() {
        return prefs.getString("0", "0");
    }

    /**
     * Each setter opens a new editor and applies asynchronously; the edit field keeps only the
     * last editor.
     */
    public void setValueFive(String input) {
        edit = prefs.edit();
        edit.putString("5", input);
        edit.apply();
    }

    public void setValueZero(String input) {
        edit = prefs.edit();
        edit.putString("0", input);
        edit.apply();
    }

}
