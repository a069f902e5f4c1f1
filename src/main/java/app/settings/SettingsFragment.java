/*
 * Builds the settings view in onCreateView, binding each row to a handler, styling labels with one
 * shared typeface and choosing the account text from AppState.isPremium. Text-size and theme picks
 * write an index into the default shared preferences, and that same index is read back to label
 * the dropdown, so stored indices must stay aligned with the string arrays. A BillingManager
 * created with each view launches the subscription flow from the upgrade row and reports results
 * through a listener that writes purchase flags and AppState.isPremium. The context field is set
 * in onCreateView, so every handler and preference helper assumes the view was created first.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.globalaxiomlabs.malayalamtrolls.R;
import com.globalaxiomlabs.malayalamtrolls.fbdirectfeed.FBMainActivity;
import com.jakewharton.processphoenix.ProcessPhoenix;

import billing.BillingListener;
import billing.BillingManager;

import billingstate.SubscriptionSupport;

import billingmodel.BillingError;
import billingmodel.ProductRecord;
import billingmodel.PurchaseRecord;

import util.AppState;
import util.FontLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen covers text size, theme, the menu-on-start switch, the subscription upgrade
 * and links. Font and theme choices are saved to the default preferences and take effect through
 * restartToMainActivity.
 */
public class SettingsFragment extends Fragment {

    /**
     * Taken from getContext at the start of onCreateView; the helpers below use it directly, so
     * they must run after view creation.
     */
    private Context context;
    /**
     * Single product id used in three places: it is the only id registered with the billing
     * manager, the id passed to subscribe, and the id matched in the acknowledgement and purchase
     * callbacks.
     */
    private String subscriptionId = "com.example.malayalamtrolls.subscription";
    /**
     * Replaced by a newly connected manager each time onCreateView runs; checkSubscriptionSupport
     * reads it, so the upgrade row works only after the view exists.
     */
    private BillingManager billingClient;

    private void openPrivacyPolicy(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://developer.example/privacy-policy-for-troll-malayalam"));
        startActivity(i);
    }

    private void openDeveloperPage(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        startActivity(i);
    }

    /**
     * No-op handler, so the error dialog's OK button only dismisses it.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {}

    /**
     * Kills and relaunches the whole app process through ProcessPhoenix, so static state such as
     * AppState starts fresh after a purchase.
     */
    private void restartProcess(DialogInterface dialogInterface, int i) {
        ProcessPhoenix.triggerRebirth(context);
    }

    /**
     * Closes every activity in the task with finishAffinity and then starts FBMainActivity with a
     * fade in and out, so a new font size or theme is applied to a fresh activity stack rather
     * than to views that are already live.
     */
    private void restartToMainActivity() {
        requireActivity().finishAffinity();
        Intent i = new Intent(context, FBMainActivity.class);
        ActivityOptionsCompat animation =
                ActivityOptionsCompat.makeCustomAnimation(requireActivity(), android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(i, animation.toBundle());
    }

    /**
     * SUPPORTED opens the purchase screen for subscriptionId, NOT_SUPPORTED shows a toast, and
     * DISCONNECTED is only logged, so a tap before the connection is ready shows the user nothing.
     * Any other state falls through silently, and the state is read again for each comparison
     * rather than once.
     */
    private void checkSubscriptionSupport() {

        if (billingClient.getSubscriptionSupport() == SubscriptionSupport.SUPPORTED) {
            Log.d("BillingConnector", "Device subscription support: SUPPORTED");
            billingClient.subscribe(getActivity(), subscriptionId);  //launching purchase screen of our product item
        } else if (billingClient.getSubscriptionSupport() == SubscriptionSupport.NOT_SUPPORTED) {
            Log.d("BillingConnector", "Device subscription support: NOT_SUPPORTED");
            Toast.makeText(context, "Sorry ! Your device doesnot dupport In-App purchases", Toast.LENGTH_SHORT)
                    .show();

        } else if (billingClient.getSubscriptionSupport() == SubscriptionSupport.DISCONNECTED) {
            Log.d("BillingConnector", "Device subscription support: client DISCONNECTED");
        }
    }

    /**
     * The menuOpenOnStart key is also read in onCreateView to set the switch's initial state, with
     * false when it is absent.
     */
    private void setMenuOpenOnStart(Boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("menuOpenOnStart", value).apply();
    }

    /**
     * Stores the size as a string, e.g. "17", while setFontSizeOrder stores the dropdown position;
     * both are written on each selection.
     */
    private void setFontSize(String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fontSize", value).apply();
    }
    /**
     * loadFontSizeOrder reads this position back and uses it directly as an index into the font
     * adapter.
     */
    private void setFontSizeOrder(int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fontSizeOrder", value).apply();
    }
    /**
     * onProductsPurchased sets this flag true for the subscription and false for any other
     * product.
     */
    private void setPurchased(Boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("purchase", value).apply();
    }
    /**
     * Saves the number chosen in onThemeSelected; loadTheme reads the same key back as an adapter
     * index.
     */
    private void setTheme(int theme) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("theme", theme).apply();
    }
    /**
     * This flag is only ever set to true within this class, by a matching subscription purchase.
     */
    private void setPurchaseRecorded(Boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("purchaseWas", value).apply();
    }

    /**
     * Skips the dialog when the host activity is finishing, because billing callbacks can arrive
     * after the user has left and no window should be added to an activity that is going away.
     */
    private void showErrorDialog(String title, String message) {
        if (!requireActivity().isFinishing()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            adb.setTitle(title);
            adb.setIcon(R.mipmap.ic_launcher);
            adb.setMessage(message);
            adb.setPositiveButton("OK", (dialog,which) -> ignoreDialogClick(dialog, which)).show();
        }
    }
    /**
     * Same guard as showErrorDialog, but the single button restarts the process so the new premium
     * state is picked up from scratch.
     */
    private void showSuccessDialog(String title, String message) {
        if (!requireActivity().isFinishing()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            adb.setTitle(title);
            adb.setIcon(R.mipmap.ic_launcher);
            adb.setMessage(message);
            adb.setPositiveButton("Activate Now", (dialog,which) -> restartProcess(dialog, which)).show();
        }
    }

    /**
     * Defaults to theme 1 when nothing is saved; the value is used as a position in the themes
     * array, so it must lie within that array's bounds.
     */
    private int loadTheme() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 1);
    }
    /**
     * Defaults to position 2, which onFontSizeSelected pairs with size "17".
     */
    private int loadFontSizeOrder() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("fontSizeOrder", 2);
    }

    private void onUpgradeClick(View view) {
        checkSubscriptionSupport();
    }

    /**
     * Saves the switch's current checked state rather than the isChecked argument; the two agree
     * when this listener fires.
     */
    private void onMenuSwitchChanged(SwitchCompat menuSwitch, CompoundButton compoundButton, boolean isChecked) {
        Boolean value;
        if (menuSwitch.isChecked()) {
            value = true;
        } else {
            if (menuSwitch.isChecked()) {
                return;
            }
            value = false;
        }
        setMenuOpenOnStart(value);
    }

    private static void showFontDropDown(AutoCompleteTextView txtTextSize, View view) {
        txtTextSize.showDropDown();
    }

    /**
     * Maps the picked position to a fixed size string, saves both the size and the position, then
     * restarts to the main activity. Position 0 is the largest size, "19", and the sizes fall as
     * the position grows. Example: position 3 saves "15" and order 3, and on the next load the
     * label shows item 3 of the font array.
     */
    private void onFontSizeSelected(AutoCompleteTextView txtTextSize, ArrayAdapter fontAdapter, AdapterView parent,
                                    View view, int position, long id) {
        // The label prefix matches the one set in onCreateView, so the row reads the same before
        // and after a pick.
        txtTextSize.setText("Text size    :         " + fontAdapter.getItem(position));
        String fontSize;
        switch (position){
            case 0:
                fontSize = "19";
                setFontSize(fontSize);
                setFontSizeOrder(0);
                break;
            case 2:
                fontSize = "17";
                setFontSize(fontSize);
                setFontSizeOrder(2);
                break;
            case 1:
                fontSize = "18";
                setFontSize(fontSize);
                setFontSizeOrder(1);
                break;
            case 3:
                fontSize = "15";
                setFontSize(fontSize);
                setFontSizeOrder(3);
                break;
            case 4:
                fontSize = "14";
                setFontSize(fontSize);
                setFontSizeOrder(4);
                break;
            default:
                fontSize = "16";
                setFontSize(fontSize);
                setFontSizeOrder(0);
                break;
        }
        restartToMainActivity();
    }

    private static void showThemeDropDown(AutoCompleteTextView txtTheme, View view) {
        txtTheme.showDropDown();
    }

    /**
     * Positions 1 through 10 map to the same theme number, and any other position, including 0,
     * saves theme 0; the number is then stored and the app restarts.
     */
    private void onThemeSelected(AutoCompleteTextView txtTheme, ArrayAdapter themeAdapter,AdapterView parent , View view, int position, long id) {
        txtTheme.setText("Theme         :         " + themeAdapter.getItem(position));
        int theme = 0;
        switch (position){
            case 1:
                theme = 1;
                break;
            case 2:
                theme = 2;
                break;
            case 3:
                theme = 3;
                break;
            case 4:
                theme = 4;
                break;
            case 5:
                theme = 5;
                break;
            case 6:
                theme = 6;
                break;
            case 7:
                theme = 7;
                break;
            case 8:
                theme = 8;
                break;
            case 9:
                theme = 9;
                break;
            case 10:
                theme = 10;
                break;
            default:
                theme = 0;
                break;
        }
        setTheme(theme);
        restartToMainActivity();
    }

    /**
     * Renders the about_text string resource as HTML; the OK button has no listener, so it only
     * dismisses the dialog.
     */
    private void showAboutDialog(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage((Html.fromHtml(getResources().getString(R.string.about_text))))
                .setPositiveButton(getResources().getString(R.string.ok), null)
                .setTitle(getResources().getString(R.string.about_header))
                .show();
    }

    /**
     * Opens the store listing in whatever app handles ACTION_VIEW, then shows the thank-you toast
     * at once, without knowing whether a rating was given.
     */
    private void openRatingPage(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.malayalamtrolls"));
        startActivity(i);
        Toast.makeText(context,"Thank you for your Rating", Toast.LENGTH_LONG).show();
    }

    /**
     * The lint warning for literal setText strings is suppressed because the status and label
     * texts are hard-coded.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, since every preference helper and dialog below reads this field.
        context = getContext();
        View root = inflater.inflate(R.layout.fb_fragment_settings, container, false);

        LinearLayout aboutLayout = root.findViewById(R.id.about);
        LinearLayout rateLayout = root.findViewById(R.id.rate);
        LinearLayout privacyLayout = root.findViewById(R.id.privacy);
        LinearLayout developerPageMore = root.findViewById(R.id.more);

        LinearLayoutCompat llPurchase = root.findViewById(R.id.ll_purchase);
        SwitchCompat menuSwitch = root.findViewById(R.id.reminder);

        // One typeface from FontLoader is applied to the switch and the labels on this screen.
        Typeface typeface = FontLoader.load("font/ac.ttf", context);
        menuSwitch.setTypeface(typeface);

        TextView textViewGen = root.findViewById(R.id.txt_gen);
        textViewGen.setTypeface(typeface, Typeface.BOLD);

        TextView accountState = root.findViewById(R.id.txtAccountState);
        textViewGen.setTypeface(typeface, Typeface.BOLD);
        TextView accountStateChange = root.findViewById(R.id.txtAccountStateChange);
        textViewGen.setTypeface(typeface, Typeface.BOLD);

        TextView textViewOther = root.findViewById(R.id.txt_other);
        textViewOther.setTypeface(typeface, Typeface.BOLD);

        // Theme mode 1 greys out the two section headers.
        if (AppState.themeMode==1) {
            textViewGen.setTextColor(Color.GRAY);
            textViewOther.setTextColor(Color.GRAY);
        }

        ((TextView) root.findViewById(R.id.txtrate)).setTypeface(typeface);
        ((TextView) root.findViewById(R.id.txtrate1)).setTypeface(typeface);

        ((TextView) root.findViewById(R.id.txtSize)).setTypeface(typeface);
        ((TextView) root.findViewById(R.id.txt_Theme)).setTypeface(typeface);
        ((TextView) root.findViewById(R.id.txtMore1)).setTypeface(typeface);
        ((TextView) root.findViewById(R.id.txtMore)).setTypeface(typeface);

        ((TextView) root.findViewById(R.id.txt_pri)).setTypeface(typeface);
        ((TextView) root.findViewById(R.id.txt_pri1)).setTypeface(typeface);

        AutoCompleteTextView txtTextSize = root.findViewById(R.id.txtTextSize);
        txtTextSize.setTypeface(typeface);
        AutoCompleteTextView txtTheme = root.findViewById(R.id.txtTheme);
        txtTheme.setTypeface(typeface);

        ((TextView) root.findViewById(R.id.txt_about)).setTypeface(typeface);
        ((TextView) root.findViewById(R.id.txt_about1)).setTypeface(typeface);

        // Only free users get a click handler on the purchase row, so premium users cannot start
        // the subscription flow again from here.
        if(AppState.isPremium) {
            accountState.setText("Account Status  :  Premium");
            accountState.setTypeface(typeface);
            accountStateChange.setText("Premium User   -   Thanks For Supporting");
            accountStateChange.setTypeface(typeface);
        } else {
            accountState.setText("Account Status  :  Free");
            accountState.setTypeface(typeface);
            accountStateChange.setText("Click here to disable ads");
            accountStateChange.setTypeface(typeface);
            llPurchase.setOnClickListener(this::onUpgradeClick);
        }

        // The manager is told about this one subscription id only.
        List<String> subsList = new ArrayList<>();
        subsList.add(subscriptionId);

        // The builder sets the ids, automatic acknowledgement and consumption, and logging before
        // connect, which is last in the chain and starts the billing connection.
        billingClient = new BillingManager(context, getResources().getString(R.string.google_play_license))
                .setSubscriptionIds(subsList)
                .autoAcknowledge()
                .autoConsume()
                .enableLogging()
                .connect();

        // Only onBillingError and onProductsPurchased change what the user sees; the
        // acknowledgement and consumption callbacks only log, and the two fetch callbacks are
        // empty.
        billingClient.setBillingEventListener(new BillingListener() {
                    @Override
                    public void onPurchaseConsumed(PurchaseRecord purchase) {
                        // Consumption is only logged, with no state change.
                        String productId = purchase.getProductId();

                        // Matches a hard-coded consumable id rather than subscriptionId, so
                        // consuming the subscription itself is not logged.
                        if (productId.equalsIgnoreCase("consumable_id1")) {
                            Log.d("BillingConnector", "Consumed: " + productId);
                        }
                    }

                    @Override
                    public void onPurchaseAcknowledged(PurchaseRecord purchase) {
                        String productId = purchase.getProductId();

                        if (productId.equalsIgnoreCase(subscriptionId)) {
                            Log.d("BillingConnector", "Acknowledged: " + productId);
                        }
                    }

                    @Override
                    public void onBillingError(BillingManager billingClient, BillingError errorData) {
                        // Each response code from -3 to 7 except 0 gets a dialog, and any other
                        // code shows nothing. Code 5 is the only case titled as verification
                        // rather than failure.
                        switch (errorData.getResponseCode()) {
                            case -3:
                                showErrorDialog("Purchase Failed", "The request has reached the maximum timeout before Google Play responds");
                                break;
                            case -2:
                                showErrorDialog("Purchase Failed", "Requested feature is not supported by Play Store on the current device");
                                break;
                            case -1:
                                showErrorDialog("Purchase Failed", "Play Store service is not connected now");
                                break;
                            case 1:
                                showErrorDialog("Purchase Failed", "\n\nPurchase Cancelled by user");
                                break;
                            case 2:
                                showErrorDialog("Purchase Failed", "Network connection is down");
                                break;
                            case 3:
                                showErrorDialog("Purchase Failed", "Billing API version is not supported for the type requested");
                                break;
                            case 4:
                                showErrorDialog("Purchase Failed", "Requested product is not available for purchase");
                                break;
                            case 5:
                                showErrorDialog("Verifying Purchase", "\nWaiting for acknowledgement from google play");
                                break;
                            case 6:
                                showErrorDialog("Purchase Failed", "\nFatal error during the API action");
                                break;
                            case 7:
                                showErrorDialog("Purchase Failed", "Failure to purchase since item is already owned");
                                break;
                        }

                        // Logged for every error, including codes that get no dialog.
                        Log.d("BillingConnector", "Error type: " + errorData.getErrorType() + " Response code: " + errorData.getResponseCode() + " Message: " + errorData.getMessage());
                    }

                    @Override
                    public void onProductsPurchased(List<PurchaseRecord> purchases) {

                        // Reassigned for each purchase in the loop; with an empty list the loop
                        // never runs and AppState.isPremium keeps its old value.
                        boolean bought = false;
                        for (PurchaseRecord purchase : purchases) {
                            String productId = purchase.getProductId();
                            // Case-insensitive match against the one subscription id; a match
                            // shows the success dialog, whose button restarts the process, and
                            // sets both preference flags.
                            if (productId.equalsIgnoreCase(subscriptionId)) {
                                Log.d("BillingConnector", "Product purchased: " + productId);
                                showSuccessDialog("Congratulations", "Your subscription is successful, Enjoy Ad free experience");
                                setPurchased(true);
                                setPurchaseRecorded(true);
                                bought = true;
                            } else {
                                // A non-matching product clears the purchase flag but leaves
                                // purchaseWas as it was.
                                setPurchased(false);
                                bought = false;
                            }
                            // The last purchase in the list decides the premium state
                            AppState.isPremium = bought;
                        }
                    }

                    @Override
                    public void onPurchasedProductsFetched(List<PurchaseRecord> purchases) {

                    }

                    @Override
                    public void onProductsFetched(List<ProductRecord> products) {

                    }
                });
            // The saved state is restored before the listener is attached, so restoring it does
            // not write the preference back.
            menuSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("menuOpenOnStart", false));
            menuSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onMenuSwitchChanged(menuSwitch, compoundButton, isChecked));
            ArrayAdapter<String> fontAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line,
                    context.getResources().getStringArray(R.array.fontentries));
            ArrayAdapter<String> themeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line,
                    context.getResources().getStringArray(R.array.themes));
            // The saved position is used as the adapter index, so it must lie within the
            // fontentries array; with nothing saved, item 2 is shown.
            txtTextSize.setText("Text size    :         " + fontAdapter.getItem(loadFontSizeOrder()));
            txtTextSize.setAdapter(fontAdapter);
            // A tap opens the full list at once instead of waiting for typed text.
            txtTextSize.setOnClickListener(view -> showFontDropDown(txtTextSize, view));
            txtTextSize.setOnItemClickListener((parent, view, position, id) -> onFontSizeSelected(txtTextSize, fontAdapter, parent, view, position, id));
            // As with the font row, the saved theme number doubles as the adapter position,
            // defaulting to item 1.
            txtTheme.setText("Theme         :         " + (themeAdapter.getItem(loadTheme())));
            txtTheme.setAdapter(themeAdapter);
            txtTheme.setOnClickListener(view -> showThemeDropDown(txtTheme, view));
            txtTheme.setOnItemClickListener((parent, view, position, id) -> onThemeSelected(txtTheme, themeAdapter, parent, view, position, id));
            aboutLayout.setOnClickListener(this::showAboutDialog);
            rateLayout.setOnClickListener(this::openRatingPage);
            privacyLayout.setOnClickListener(this::openPrivacyPolicy);
            developerPageMore.setOnClickListener(this::openDeveloperPage);
            return root;

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the settings item and then clears the whole menu, so this screen shows no options
        // menu items.
        menu.findItem(R.id.settings).setVisible(false);
        menu.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }
}
