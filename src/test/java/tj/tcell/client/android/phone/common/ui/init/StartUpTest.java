/*
 * Drives the app's start-up screens under Robolectric, building each activity from the intent the
 * previous one started and advancing the main looper so posted work and delays run. Static state
 * in AccountManager (lastAccount, defaultAccount) decides which branch the splash and main screen
 * take, so each test sets it before it builds the screen that reads it. The first-launch tests
 * walk a fixed order: language pick, three slides, a confirm dialog, the login screen, then the
 * sign-up form. The notification test sends a tab tag through a blank activity that finishes
 * itself, and from there into a Client that is already running.
 */
package tj.tcell.client.android.phone.common.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tj.tcell.client.android.phone.chigap.R;
import tj.tcell.client.android.phone.common.ui.accounts.ActivateAccountIntentService;
import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;
import tj.tcell.client.android.phone.common.ui.accounts.NewAddAccountActivity;
import tj.tcell.client.android.phone.common.ui.call.Client;
import tj.tcell.client.android.phone.common.ui.call.DummyBlankActivity;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.RegistrationManager;
import unnamed.ResIdsColor;
import unnamed.TestPhone;
import unnamed.ViewIds;

/**
 * The start-up path: the launcher splash, its one-second redirect, the first-launch flow up to the
 * terms, the main screen's login check and a notification's tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Robolectric's application; every helper uses it for the launch intent, default preferences,
     * broadcasts and raw resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void ringTones() {
        // Runs before each test, ahead of any activity being built.
        TestPhone.ringTones();
    }

    /** Starts the launcher as Android does and returns what it opens after its delay. */
    private Intent startSplash() {
        // Resolves the launcher entry from the manifest as the system would, so the assertion also
        // checks that the splash is the declared launcher activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // The main looper is paused, so delayed posts run only when idled. After 900 ms the
        // splash's redirect must not have fired yet, and peek leaves the started intent in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull("nothing before one second", shadowOf(splash).peekNextStartedActivity());
        // 200 more ms (1100 in all) passes the one-second mark; get then consumes the started
        // intent and returns it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Setup runs create, start and resume; idling afterwards lets work posted during start-up,
     * such as a login redirect, run before the caller inspects it.
     */
    private Client startClient(Intent intent) {
        Client client = Robolectric.buildActivity(Client.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    private static String currentTab(Client client) {
        // Looks up the host by the platform tab-host id; the tag is compared to
        // AppConfig.defaultTab or Client.TAB_MESSAGES.
        return ((TabHost) client.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    @Test
    public void firstStartGoesFromSplashToFirstLaunch() {
        // With no last account and the welcome preference unset, the splash picks
        // FirstLaunchActivity.
        AccountManager.lastAccount = null;
        Intent next = startSplash();
        assertEquals(FirstLaunchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterStartOpensMainScreenAndLoginOnlyWithoutAccount() {
        // commit writes synchronously, so the splash built right after reads the flag and goes to
        // Client instead of the first launch.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("welcomeScreenShown", true).commit();
        Intent next = startSplash();
        assertEquals(Client.class.getName(), next.getComponent().getClassName());

        AccountManager.lastAccount = null;
        // The same intent is used for both starts. With no last account, Client starts login; with
        // one set, it starts nothing and shows the default tab.
        Client client = startClient(next);
        Intent login = shadowOf(client).getNextStartedActivity();
        assertEquals(LoginAccountActivity.class.getName(), login.getComponent().getClassName());

        // As after a login: the signed-in account is the last one.
        AccountManager.lastAccount = "992900000001";
        client = startClient(next);
        // No started activity means no redirect to login.
        assertNull(shadowOf(client).getNextStartedActivity());
        assertEquals(AppConfig.defaultTab, currentTab(client));
    }

    @Test
    public void notificationTabTagOpensThatTab() {
        AccountManager.lastAccount = "992900000001";
        // The controller is kept, not only the activity, so that newIntent can later deliver an
        // intent to this same running instance.
        ActivityController<Client> main = Robolectric.buildActivity(Client.class,
                new Intent(context, Client.class).putExtra("fromActivity", true)).setup();
        Client client = main.get();
        assertEquals(AppConfig.defaultTab, currentTab(client));

        // The tab tag is sent to the blank activity rather than to Client directly, the way the
        // notification sends it.
        Intent notification = new Intent(context, DummyBlankActivity.class).putExtra("tabTag", Client.TAB_MESSAGES);
        ActivityController<DummyBlankActivity> dummy = Robolectric.buildActivity(DummyBlankActivity.class, notification).setup();
        // The blank activity has already finished during setup, after starting Client with the
        // tag.
        assertTrue(dummy.get().isFinishing());
        // The lifecycle is ended before the started intent is read; the shadow still holds it
        // after destroy.
        dummy.pause().stop().destroy();
        Intent forwarded = shadowOf(dummy.get()).getNextStartedActivity();
        assertEquals(Client.class.getName(), forwarded.getComponent().getClassName());

        // CLEAR_TOP | SINGLE_TOP hands it to the Client already running.
        main.newIntent(forwarded);
        // The tab is checked on the instance built earlier, showing that the existing Client took
        // the intent rather than a new one.
        assertEquals(Client.TAB_MESSAGES, currentTab(client));
    }

    @Test
    public void firstLaunchFlowShowsTermsThatCanBeAccepted() throws Exception {
        FirstLaunchActivity first = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
        first.findViewById(ViewIds.u).performClick(); // English
        // Idling lets the language change apply before the slides are paged.
        shadowOf(Looper.getMainLooper()).idle();
        // The count of three must match the slides for the confirm dialog to be showing
        // afterwards.
        for (int slide = 0; slide < 3; slide++) {
            first.findViewById(ViewIds.first_launch_next).performClick();
        }
        // The last slide's Continue asks whether the user has a line; yes opens login, then sign-up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginAccountActivity.class.getName(), login.getComponent().getClassName());
        LoginAccountActivity loginScreen = Robolectric.buildActivity(LoginAccountActivity.class, login).setup().get();
        // The login screen starts sign-up by itself during setup; no tap is needed.
        Intent signUp = shadowOf(loginScreen).getNextStartedActivity();
        assertEquals(NewAddAccountActivity.class.getName(), signUp.getComponent().getClassName());
        NewAddAccountActivity account = Robolectric.buildActivity(NewAddAccountActivity.class, signUp).setup().get();
        // Idling attaches the form's fragment before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // The underlined link in the agreement line opens the terms over the form.
        TextView agreement = account.findViewById(R.id.agremeentDetailTextView);
        Spanned text = (Spanned) agreement.getText();
        // Every ClickableSpan in the text is scanned, and the one whose class is named
        // TermsOfServiceSpan is kept; if several match, the last one wins. If none matches,
        // termsLink stays null and the onClick call throws.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        ClickableSpan termsLink = null;
        for (ClickableSpan link : links) {
            if (link.getClass().getSimpleName().equals("TermsOfServiceSpan")) {
                termsLink = link;
            }
        }
        termsLink.onClick(agreement);
        shadowOf(Looper.getMainLooper()).idle();
        String terms;
        // The raw terms resource is read whole as UTF-8 and closed by try-with-resources. Both
        // sides are trimmed, so whitespace at either end does not affect the comparison.
        try (InputStream in = context.getResources().openRawResource(ResIdsColor.termsOfServiceRes)) {
            terms = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(terms.trim(), ((TextView) account.findViewById(ViewIds.tos_text)).getText().toString().trim());

        // Back to the form: accepting (with a full number) enables the button, which activates.
        account.getSupportFragmentManager().popBackStackImmediate();
        ((EditText) account.findViewById(R.id.phoneEditText)).setText("992900000001");
        CheckBox accept = account.findViewById(R.id.agreementCheckBox);
        // With a full number entered but the box unticked, the button is still disabled.
        assertFalse(account.findViewById(R.id.submitStepOneButton).isEnabled());
        accept.performClick();
        assertTrue(accept.isChecked());
        assertTrue(account.findViewById(R.id.submitStepOneButton).isEnabled());
        account.findViewById(R.id.submitStepOneButton).performClick();
        // Submitting starts a service, not an activity; the number travels in the
        // MSISDNNoForIntentService extra.
        Intent activate = shadowOf(account).getNextStartedService();
        assertEquals(ActivateAccountIntentService.class.getName(), activate.getComponent().getClassName());
        assertEquals("992900000001", activate.getStringExtra("MSISDNNoForIntentService"));
    }

    private static String text(android.app.Activity screen, int id) {
        // The cast throws if the id names a view that is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartAndLoginLabelsSayWhatTheirControlsDo() {
        FirstLaunchActivity first = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
        assertEquals("Тоҷикӣ", text(first, ViewIds.w));
        assertEquals("Русский", text(first, ViewIds.v));
        assertEquals("English", text(first, ViewIds.u));
        first.findViewById(ViewIds.u).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int slide = 0; slide < 3; slide++) {
            first.findViewById(ViewIds.first_launch_next).performClick();
        }
        // The question names what its answers open: No is another operator's sign-up form.
        assertEquals("Is your number with this operator? Choose No if it is with another operator.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative answer still goes through login to sign-up, but the form then holds the
        // non-operator step-one fragment checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        NewAddAccountActivity account = Robolectric.buildActivity(NewAddAccountActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(account.getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell") != null);

        // The login screen: its links, and no countdown until a sign-in is tried again.
        assertEquals("Register", text(login, ViewIds.registerLink));
        assertEquals("Forgot password?", text(login, ViewIds.resetPasswordLink));
        assertEquals("English Тоҷикӣ Русский", text(login, ViewIds.languageEnLink) + " "
                + text(login, ViewIds.languageTjLink) + " " + text(login, ViewIds.languageRuLink));
        // The label is empty before any retry.
        assertEquals("", text(login, ViewIds.countDownLabel));
        // The countdown label names this number. It is static, so the finally block resets it to
        // keep it out of other tests.
        AccountManager.defaultAccount = "992900000007";
        try {
            // The retry broadcast starts the countdown. Idling one second lets the receiver run,
            // the dialog show and the label update.
            context.sendBroadcast(new Intent(RegistrationManager.regRetryAction));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // the message beside it fits any failed sign-in, such as a server that can't be reached
            assertEquals("Could not sign in now. Trying again in 1 min.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertTrue(text(login, ViewIds.countDownLabel),
                    text(login, ViewIds.countDownLabel).matches("Signing in 992900000007 again in \\d\\d:\\d\\d"));
        } finally {
            // The static timer is cancelled so it stops ticking into later tests; the null check
            // covers a broadcast that never started it.
            if (LoginAccountActivity.countDownTimer != null) {
                LoginAccountActivity.countDownTimer.cancel();
            }
            AccountManager.defaultAccount = null;
        }
    }
}
