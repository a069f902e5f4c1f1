/*
 * Robolectric tests that drive the app from its launcher. openSettings builds a fresh
 * FBMainActivity on each call, which stands for a relaunch. Preferences saved earlier in a test
 * survive it and are read again by onCreate. Tests seed preferences, click rows, then check shown
 * texts, saved preferences, started intents, dialogs and toasts. Purchase outcomes are set
 * beforehand through PlayBillingService's static answerNextPurchase and setSubscriptionsSupported.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.globalaxiomlabs.malayalamtrolls.R;
import com.globalaxiomlabs.malayalamtrolls.fbdirectfeed.FBMainActivity;
import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import playbilling.PlayBillingService;
import util.AppState;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The activity built by the last openSettings call, kept so tests can inspect its action bar
     * and strings.
     */
    private FBMainActivity activity;

    @After
    public void resetStandIn() {
        // The subscription flag is static in the stub, so a false set by one test could otherwise
        // carry into tests run after it.
        PlayBillingService.setSubscriptionsSupported(true);
    }

    /** Starts the app as its launcher and opens menu > Settings; returns the settings view. */
    private View openSettings() {
        // setup() takes the activity through create, start, resume and visible, so onCreate has
        // already copied the preferences into AppState.
        activity = Robolectric.buildActivity(FBMainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.settings);
        // Runs the pending fragment commit; without it findFragmentById finds nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private String text(View root, int id) {
        // Also reads the text-size and theme rows, since AutoCompleteTextView is a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Dialog clickAndGetDialog(View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when no dialog has been shown in this test, which the
        // unsupported-subscription test relies on.
        return ShadowDialog.getLatestDialog();
    }

    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String title(Dialog dialog) {
        // alertTitle only exists in androidx AlertDialog layouts, so this only works on those
        // dialogs.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private Intent nextStarted() {
        // Each call removes one intent from the recorded queue, so successive calls return intents
        // in the order they were started, and null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void pick(View root, int id, int position) {
        AutoCompleteTextView dropDown = root.findViewById(id);
        dropDown.performClick();
        // Calls the listener directly, with the position as both position and id and null for the
        // parent and view, so it relies on the listener reading only the position.
        dropDown.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    @Test
    public void startAppliesSavedStateAndShowsSettingsInTheActionBarMenu() {
        // commit writes synchronously, so the values are in place before the activity's onCreate
        // reads them.
        preferences().edit().putInt("theme", 4).putBoolean("purchase", true).commit();
        activity = Robolectric.buildActivity(FBMainActivity.class).setup().get();
        assertNotNull(activity.getSupportActionBar());
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        assertNotNull(bar.getMenu().findItem(R.id.settings));
        assertEquals(4, AppState.themeMode);
        assertTrue(AppState.isPremium);
    }

    @Test
    public void settingsShowsSavedStateInTheAppFontAndClearsTheMenu() {
        // Order 3 should show Small and theme 5 Purple; a non-default theme should also stop the
        // headers from being grey.
        preferences().edit().putInt("fontSizeOrder", 3).putInt("theme", 5).putBoolean("menuOpenOnStart", true).commit();
        View root = openSettings();
        assertEquals("Account Status  :  Free", text(root, R.id.txtAccountState));
        assertEquals("Text size    :         Small", text(root, R.id.txtTextSize));
        assertEquals("Theme         :         Purple", text(root, R.id.txtTheme));
        assertTrue(((SwitchCompat) root.findViewById(R.id.reminder)).isChecked());
        assertNotEquals(0xFF888888, ((TextView) root.findViewById(R.id.txt_gen)).getCurrentTextColor());
        assertEveryLabelInTheAppFont(root);
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        assertEquals(0, bar.getMenu().size());
    }

    private void assertEveryLabelInTheAppFont(View view) {
        if (view instanceof TextView) {
            Typeface typeface = ((TextView) view).getTypeface();
            // Covers every TextView subclass as well, such as the switch and the drop-downs, so
            // each of them must carry a custom typeface.
            assertFalse(typeface == null || typeface.equals(Typeface.DEFAULT) || typeface.equals(Typeface.DEFAULT_BOLD));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertEveryLabelInTheAppFont(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void defaultThemeGreysTheSectionHeaders() {
        View root = openSettings();
        // No theme is saved, so FBMainActivity falls back to 1, which should grey both section
        // headers; no saved size shows Medium.
        assertEquals(0xFF888888, ((TextView) root.findViewById(R.id.txt_gen)).getCurrentTextColor());
        assertEquals(0xFF888888, ((TextView) root.findViewById(R.id.txt_other)).getCurrentTextColor());
        assertEquals("Text size    :         Medium", text(root, R.id.txtTextSize));
    }

    @Test
    public void textSizeIsSavedAndShownAfterTheRelaunch() {
        // Position 1 should save the string "18" with order 1 and restart the launcher; the
        // relaunch then shows Large.
        pick(openSettings(), R.id.txtTextSize, 1);
        assertEquals("18", preferences().getString("fontSize", null));
        assertEquals(1, preferences().getInt("fontSizeOrder", -1));
        assertEquals(FBMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Text size    :         Large", text(openSettings(), R.id.txtTextSize));
    }

    @Test
    public void themeIsSavedAndFollowedOnTheRelaunch() {
        pick(openSettings(), R.id.txtTheme, 7);
        assertEquals(7, preferences().getInt("theme", -1));
        assertEquals(FBMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Theme         :         Teal", text(openSettings(), R.id.txtTheme));
        // Comes from the fresh onCreate in openSettings, which read the saved 7.
        assertEquals(7, AppState.themeMode);

        pick(openSettings(), R.id.txtTheme, 0);
        // Position 0 must be saved too; reading with -1 as the default tells a stored 0 apart from
        // a missing value.
        assertEquals(0, preferences().getInt("theme", -1));
    }

    @Test
    public void menuSwitchIsSavedAndShownOnReopening() {
        ((SwitchCompat) openSettings().findViewById(R.id.reminder)).performClick();
        assertTrue(preferences().getBoolean("menuOpenOnStart", false));
        assertTrue(((SwitchCompat) openSettings().findViewById(R.id.reminder)).isChecked());
    }

    @Test
    public void freeUpgradeIsAnsweredUnpaidByTheStandIn() {
        // With no answer set, the stub answers code 1, which should give the cancel dialog and
        // leave the purchase unsaved.
        Dialog dialog = clickAndGetDialog(openSettings().findViewById(R.id.ll_purchase));
        assertEquals("Purchase Failed", title(dialog));
        assertEquals("\n\nPurchase Cancelled by user", message(dialog));
        assertFalse(preferences().getBoolean("purchase", false));
        assertFalse(AppState.isPremium);
        assertEquals("Account Status  :  Free", text(openSettings(), R.id.txtAccountState));
    }

    @Test
    public void paidPurchaseIsAcknowledgedAndActivatedByARestart() {
        // Code 0 makes the stub return a paid purchase of the asked product, which should be
        // saved, marked premium and acknowledged.
        PlayBillingService.answerNextPurchase(0);
        Dialog dialog = clickAndGetDialog(openSettings().findViewById(R.id.ll_purchase));
        assertEquals("Congratulations", title(dialog));
        assertTrue(preferences().getBoolean("purchase", false));
        assertTrue(preferences().getBoolean("purchaseWas", false));
        assertTrue(AppState.isPremium);
        assertTrue(ShadowLog.getLogsForTag("BillingConnector").stream()
                .anyMatch(log -> log.msg.equals("Acknowledged: com.example.malayalamtrolls.subscription")));

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent rebirth = nextStarted();
        assertEquals(ProcessPhoenix.class.getName(), rebirth.getComponent().getClassName());
        assertTrue(rebirth.hasExtra("phoenix_restart_intents"));

        // Clearing AppState shows that the Premium text comes from the saved "purchase" flag, read
        // again by FBMainActivity, and not from the value left behind.
        AppState.isPremium = false;
        View root = openSettings();
        assertEquals("Account Status  :  Premium", text(root, R.id.txtAccountState));
        // Once premium, the upgrade row should take no clicks.
        assertFalse(root.findViewById(R.id.ll_purchase).hasOnClickListeners());
    }

    @Test
    public void storeErrorsShowTheirOwnText() {
        View root = openSettings();
        // The stub resets its answer to 1 after every launch, so each click needs its own
        // answerNextPurchase; the same settings view is reused without reopening.
        PlayBillingService.answerNextPurchase(2);
        assertEquals("Network connection is down", message(clickAndGetDialog(root.findViewById(R.id.ll_purchase))));
        PlayBillingService.answerNextPurchase(5);
        Dialog dialog = clickAndGetDialog(root.findViewById(R.id.ll_purchase));
        assertEquals("Verifying Purchase", title(dialog));
        PlayBillingService.answerNextPurchase(7);
        assertEquals("Failure to purchase since item is already owned",
                message(clickAndGetDialog(root.findViewById(R.id.ll_purchase))));
    }

    @Test
    public void unsupportedSubscriptionsShowTheSorryToast() {
        PlayBillingService.setSubscriptionsSupported(false);
        // When subscriptions are unsupported, no dialog should open, only a toast.
        assertNull(clickAndGetDialog(openSettings().findViewById(R.id.ll_purchase)));
        assertEquals("Sorry ! Your device doesnot dupport In-App purchases", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsItsDialog() {
        Dialog dialog = clickAndGetDialog(openSettings().findViewById(R.id.about));
        assertEquals(activity.getString(R.string.about_header), title(dialog));
        assertTrue(message(dialog).startsWith("Settings"));
        assertEquals("OK", ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void rateprivacyAndMoreOpenTheirPages() {
        // Rate, privacy and more each start an ACTION_VIEW intent, read back here in click order;
        // rate also shows a thanks toast.
        View root = openSettings();
        root.findViewById(R.id.rate).performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.malayalamtrolls", rate.getDataString());
        assertEquals("Thank you for your Rating", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.privacy).performClick();
        assertEquals("http://developer.example/privacy-policy-for-troll-malayalam", nextStarted().getDataString());
        root.findViewById(R.id.more).performClick();
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", nextStarted().getDataString());
    }

    @Test
    public void wallpaperPrefsKeepTwoStringsAndReadUnsetOnesAsTheirKey() {
        // An unset value reads back as its own key, and values land as strings in the private
        // "AwesomeWallpapers" file. A second instance reads "red" back, so the values come from
        // the file rather than the first object.
        WallpaperPrefs prefs = new WallpaperPrefs(RuntimeEnvironment.getApplication());
        assertEquals("5", prefs.getValueFive());
        prefs.setValueFive("blue");
        prefs.setValueZero("red");
        assertEquals("blue", RuntimeEnvironment.getApplication().getSharedPreferences("AwesomeWallpapers", 0).getString("5", null));
        assertEquals("red", new WallpaperPrefs(RuntimeEnvironment.getApplication()).getValueZero());
    }
}
