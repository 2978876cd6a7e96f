/*
 * Drives the first-run flow. On creation it shows a title-less layout and places a
 * language-selection fragment in the fragment container. Fragments report which screen is visible
 * through trackScreen, and the back key acts on that report: on the language screen it rebuilds
 * and shows the exit confirmation, and on the slides screen it returns to language selection.
 * Dialog 0 asks whether to leave the app and dialog 1 asks the first-launch question. Each is
 * built either as the app's own MessageDialog or as a platform AlertDialog, depending on
 * AppConfig.useCustomDialog.
 */
package tj.tcell.client.android.phone.common.ui.init;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

import unnamed.AcceptLaunchClick;
import unnamed.AppConfig;
import unnamed.ChatResources;
import unnamed.MessageDialog;
import unnamed.DeclineLaunchClick;
import unnamed.DismissDialogOnlyClick;
import unnamed.DismissThenAcceptClick;
import unnamed.DismissThenDeclineClick;
import unnamed.ExitAppAfterDismissClick;
import unnamed.ExitAppOnConfirmClick;
import unnamed.LanguageSelectionFragment;
import unnamed.LayoutIds;
import unnamed.NoOpLaunchDialogClick;
import unnamed.ScreenTrackListener;
import unnamed.StringIds;
import unnamed.ViewIds;

public class FirstLaunchActivity extends FragmentActivity implements ScreenTrackListener {

    /**
     * Name of the screen last reported through trackScreen. While it is null, neither branch of
     * onBackPressed matches and back presses do nothing.
     */
    String currentScreen = null;

    /**
     * Static bridge so that listener objects outside this class can open the login screen; the
     * flag is passed through as hasTcellAccount.
     */
    public static void navigateToLogin(FirstLaunchActivity activity, boolean value) {
        activity.startLoginAccount(value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    private void initLayout() {
        // requestWindowFeature has to run before setContentView, because the platform throws if
        // window features are requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activity_first_launch);
        showLanguageScreen();
    }

    private void showLanguageScreen() {
        // Leaves the screen empty if the layout has no fragment container, since the transaction
        // below needs that view id.
        if (this.findViewById(ViewIds.fragment_container) == null) return;
        // Adding only when no fragment carries this tag avoids stacking a duplicate language
        // screen when this method runs again from onBackPressed.
        if (this.getSupportFragmentManager().findFragmentByTag("languageSelectionScreen") == null) {
            LanguageSelectionFragment languageScreen = new LanguageSelectionFragment();
            android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            // replace removes whatever fragment currently occupies the container, so the new
            // screen is swapped in rather than layered on top.
            transaction.replace(ViewIds.fragment_container, languageScreen, "languageSelectionScreen");
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes this activity directly; only the two tracked
        // screen names trigger a reaction.
        if (currentScreen == "languageSelectionScreen") {
            // removeDialog discards the cached instance, so showDialog calls onCreateDialog again
            // and builds the dialog afresh from the current config.
            this.removeDialog(0);
            this.showDialog(0);
        } else if (currentScreen == "slidesScreen") {
            this.showLanguageScreen();
        }
    }

    @Override
    public void trackScreen(String currentScreen) {
        this.currentScreen = currentScreen;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for any id other than 0 or 1, in which case showDialog shows nothing.
        Dialog dialog = null;
        String str;
        switch (id) {
            case 0:
                final String msg = this.getString(StringIds.exit_app_message);
                // Both branches offer yes and no. The custom dialog's listeners are given the
                // dialog itself, while the AlertDialog listeners receive only the activity.
                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(this, AppConfig.appTitle, msg);
                    ((MessageDialog)dialog).addButton(this.getString(StringIds.yes)).setOnClickListener(new ExitAppAfterDismissClick(this, dialog));
                    ((MessageDialog)dialog).addButton(this.getString(StringIds.no)).setOnClickListener(new DismissDialogOnlyClick(this, dialog));
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // setCancelable(false) stops the back key from dismissing the exit prompt, so
                    // the user must answer yes or no.
                    builder.setTitle(AppConfig.appTitle).setIcon(AppConfig.defaultAvatar).setMessage(msg).setCancelable(false)
                            .setNegativeButton(StringIds.no, new NoOpLaunchDialogClick(this))
                            .setPositiveButton(StringIds.yes, new ExitAppOnConfirmClick(this));
                    dialog = builder.create();
                }
                break;
            case 1:
                str = this.getString(StringIds.first_launch_question);
                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(this, AppConfig.appTitle, str);
                    // Button labels come from getResources().getString, which yields the same text
                    // as the getString calls used in case 0.
                    final String positiveTxt = getResources().getString(StringIds.yes);
                    ((MessageDialog)dialog).addButton(positiveTxt).setOnClickListener(new AcceptLaunchClick(this, dialog));
                    final String negativeTxt = getResources().getString(StringIds.no);
                    ((MessageDialog)dialog).addButton(negativeTxt).setOnClickListener(new DeclineLaunchClick(this, dialog));
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Unlike the exit prompt, this builder leaves the dialog cancelable and uses
                    // the chat dialog icon instead of the default avatar.
                    builder.setMessage(str).setTitle(AppConfig.appTitle).setIcon(ChatResources.ic_dialog).setPositiveButton(StringIds.yes, new DismissThenAcceptClick(this))
                            .setNegativeButton(StringIds.no, new DismissThenDeclineClick(this));
                    dialog = builder.create();
                }
            }
            return dialog;
    }

    /**
     * Opens the login screen in registration mode and forwards hasTcellAccount unchanged as the
     * DATA_IS_HAVE_AN_TCELL_ACCOUNT extra.
     */
    private void startLoginAccount(boolean hasTcellAccount) {
        final Intent intent = new Intent(this.getApplicationContext(), LoginAccountActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing login activity in the task and drops the
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        final Bundle extras = new Bundle();
        // Always true here, whereas the splash screen opens the same login activity with this
        // extra set to false.
        extras.putBoolean("DATA_OPEN_REGISTRATION", true);
        extras.putBoolean("DATA_IS_HAVE_AN_TCELL_ACCOUNT", hasTcellAccount);
        intent.putExtras(extras);
        this.startActivity(intent);
    }

}
