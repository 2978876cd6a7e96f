/*
 * Drives the app's operator screens under Robolectric against OperatorServer, which runs once for
 * the whole class and answers the balance, recharge and password requests, and against the pjsua
 * layer for messages, calls and forwarding feature calls. The HTTP tests fake a login with the
 * local signIn, which writes the static account, registration and profile fields directly, and
 * each of them uses a different number. The SIP tests call onTheStack, which registers ME once per
 * class and on every later call puts ME's fields back over whatever a signIn left. Asynchronous
 * results are awaited by pumping the main looper, and the text and button helpers read dialogs and
 * list rows by walking their view trees.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import operator.CreditEndpoint;
import operator.OperatorServer;
import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.about.LegalNoticesActivity;
import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;
import tj.tcell.client.android.phone.common.ui.contacts.ContactsTest;
import tj.tcell.client.android.phone.common.ui.userprofile.AboutActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.BalanceRechargeActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.BlackListActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.CfwActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.ChangeLanguageActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.ChangePasswordActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.UsageStatisticsActivity;

/**
 * Operator services over the HTTP stand-in: the balance and its recharge (BalanceRechargeActivity,
 * CreditInfoManager), and the password change (ChangePasswordActivity, ChangePasswordTask); over
 * the SIP stand-in with a registered account: the usage counters (UsageStatisticsActivity), call
 * forwarding (CfwActivity) and the black list (BlackListActivity); the about screen and its legal
 * documents (AboutActivity, LegalNoticesActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorServicesTest {

    @BeforeClass
    public static void startServer() {
        // Started here and stopped in @AfterClass, so every test in the class talks to one running
        // server and the subscriber data it holds.
        OperatorServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OperatorServer.stop();
    }

    @Before
    public void ringTones() {
        TestPhone.ringTones();
    }

    /** As after a login: the number is the registered account and the user's own profile. */
    private static void signIn(String number, String password) {
        // Fakes the state a login leaves without touching the SIP stack. The properties are loaded
        // first so that AppConfig.defaultContactDomain is set before the profile URIs are built
        // from it, and the server is given the same password the Account carries.
        AppConfig.loadInitProperties();
        AppConfig.loadPropertiesFromLocalXml();
        Subscribers.setPassword(number, password);
        Account account = new Account();
        account.setUsername(number);
        account.setPassword(password);
        // The accounts map may not exist yet when no login has run in this JVM, so it is created
        // here rather than assumed.
        if (AccountManager.accounts == null) {
            AccountManager.accounts = new ConcurrentHashMap<>();
        }
        AccountManager.accounts.put(number, account);
        // Nothing here registers the number with pjsua; the SIP tests get a real registration
        // through onTheStack instead.
        AccountManager.registeredAccount = number;
        RegistrationManager.registrationState = RegistrationState.REGISTERED;
        // The profile URI is "sip:" + number + "@" + domain, and the voicemail URI is the same
        // string without the scheme.
        BuddyManager.myProfile = new Buddy("sip:" + number + "@" + AppConfig.defaultContactDomain);
        BuddyManager.myProfile.getProfile().setVoicemailUri(number + "@" + AppConfig.defaultContactDomain);
    }

    /**
     * ME and PEER are the two SIP subscribers of the onTheStack tests: ME signs in, and PEER sends
     * the message, is called and is the number that gets blocked.
     */
    private static final String ME = "992900000210";
    private static final String PEER = "992900000211";
    /**
     * Set once ME is signed in; it is static, like the registration it records, so later tests in
     * the class skip the sign-in.
     */
    private static boolean onStack;
    /**
     * ME's profile object as it stood right after the sign-in, kept so that later tests can put it
     * back after a signIn replaced BuddyManager.myProfile.
     */
    private static Buddy myProfile;

    /**
     * ME registered with the SIP stand-in, as at a login (once for the class: the stack keeps it).
     */
    private static void onTheStack() throws Exception {
        // Only the first call signs in; every later call goes straight to restoring ME's fields
        // below.
        if (!onStack) {
            RegistrationManager.registrationState = RegistrationState.UNREGISTERED; // not a signIn's
            // a phone without contacts: the buddy list sync waits for the contacts to be read
            Robolectric.buildContentProvider(TestPhone.NoContacts.class).create(ContactsContract.AUTHORITY);
            // Gives PEER a password on OperatorServer before ME signs in, so the server knows both
            // subscribers this class uses.
            Subscribers.setPassword(PEER, "secret11");
            TestPhone.signIn(ME, "secret10");
            onStack = true;
            // Captured right after the sign-in, before any other test can overwrite
            // BuddyManager.myProfile.
            myProfile = BuddyManager.myProfile;
        }
        // a signIn of another test stood in for a login over ME's: back to ME's
        AccountManager.registeredAccount = ME;
        // Runs on every call, the first one included, because the signIn of an HTTP test writes
        // other values into these same static fields.
        BuddyManager.myProfile = myProfile;
        RegistrationManager.registrationState = RegistrationState.REGISTERED;
    }

    /**
     * Polls the condition up to 500 times, running the main looper's pending tasks and sleeping 10
     * ms between checks, which gives background work a little over 5 seconds. A last idle and
     * check follow the loop, so a condition met on the final pass still passes and one never met
     * fails with "in time".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("in time", done.getAsBoolean());
    }

    /**
     * Collects the text of every TextView under the view, depth first, each followed by a newline;
     * buttons and edit boxes are TextViews too, so their text is included. A row holding "Messages
     * sent" and "0 messages" yields "Messages sent\n0 messages\n", which is the form the usage
     * assertions compare against.
     */
    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first Button found depth first, or null when there is none; it is used to press
     * a dialog's first button, such as the OK of a refused payment.
     */
    private static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static String latestDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" rather than null when no dialog exists or the latest one has been dismissed.
        // This lets awaited contains() checks keep polling instead of throwing.
        return d == null || !d.isShowing() ? "" : text(d.getWindow().getDecorView());
    }

    @Test
    public void balanceIsShownAndRechargedWithAnOption() throws Exception {
        String number = "992900000201";
        signIn(number, "secret1");
        // Balances are in dirams: 1000 is shown as "10,00 somoni", with a comma before the dirams.
        CreditEndpoint.setBalance(number, 1000);
        CreditInfoManager.queryCredit();
        assertEquals("Balance: 10,00 somoni", CreditInfoManager.creditInfo);

        BalanceRechargeActivity activity = Robolectric.buildActivity(BalanceRechargeActivity.class).setup().get();
        // The screen loads its recharge options in the background, and getBalanceItems stays null
        // until they arrive, so the list is read only after that.
        await(() -> BalanceRechargeActivity.getBalanceItems(activity) != null);
        ListView list = activity.findViewById(ViewIds.balanceList);
        // Robolectric does not lay out ListView rows by itself; populateItems creates the child
        // views so that getChildAt and findViewById on the rows work.
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        assertTrue(text(list.getChildAt(0)).contains("Temporary payment 1 somoni"));

        // Cleared so that the awaited dialog text comes from this recharge and not from an earlier
        // dialog.
        ShadowDialog.reset();
        list.getChildAt(0).findViewById(ViewIds.rechargeOptionButton).performClick();
        await(() -> latestDialogText().contains("was credited"));
        // The first option credits 100 dirams and costs 20, so the balance becomes 1000 + 100 - 20
        // = 1080, which queryCredit then shows as "10,80 somoni".
        assertEquals(1000 + 100 - 20, CreditEndpoint.balanceOf(number));
        CreditInfoManager.queryCredit();
        assertEquals("Balance: 10,80 somoni", CreditInfoManager.creditInfo);
    }

    @Test
    public void refusedRechargesShowTheServerMessageAndLeaveTheBalance() throws Exception {
        String number = "992900000202";
        signIn(number, "secret2");
        CreditEndpoint.setBalance(number, 10);
        BalanceRechargeActivity activity = Robolectric.buildActivity(BalanceRechargeActivity.class).setup().get();
        await(() -> BalanceRechargeActivity.getBalanceItems(activity) != null);
        List items = BalanceRechargeActivity.getBalanceItems(activity);

        // An option appended to the list and activated by its index, items.size() - 1, carries an
        // action the server does not know, so the refusal message names that action.
        RechargeOption unknown = new RechargeOption();
        unknown.action = "RECHARGE_NONE";
        items.add(unknown);
        ShadowDialog.reset();
        activity.onActivateClicked(items.size() - 1);
        await(() -> latestDialogText().contains("Unknown recharge option RECHARGE_NONE."));

        // Option 1 costs 20 dirams, which a balance of 10 can't cover.
        ShadowDialog.reset();
        activity.onActivateClicked(0);
        await(() -> latestDialogText().contains("The payment was refused"));
        // The refused payment leaves the 10 dirams untouched.
        assertEquals(10, CreditEndpoint.balanceOf(number));

        // A refusal's OK closes the screen.
        assertFalse(activity.isFinishing());
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        assertTrue(activity.isFinishing());
    }

    private static ChangePasswordActivity submit(String old, String next, String again) {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(ViewIds.PasswordChangeOld)).setText(old);
        ((EditText) activity.findViewById(ViewIds.PasswordChangeNew)).setText(next);
        ((EditText) activity.findViewById(ViewIds.PasswordChangeConfirm)).setText(again);
        // Each submit builds a fresh screen and resets the recorded dialogs before the click, so
        // getShownDialogs afterwards counts only what this submission showed.
        ShadowDialog.reset();
        // Returns right after the click; the caller decides what to await, because a request may
        // still be running.
        activity.findViewById(ViewIds.btnSubmit).performClick();
        return activity;
    }

    @Test
    public void passwordIsChangedWithTheRightOldOne() throws Exception {
        String number = "992900000203";
        signIn(number, "old-pass");
        ChangePasswordActivity activity = submit("old-pass", "new-pass", "new-pass");
        // The screen finishes once the server accepts the change. The new password is then held
        // both by the server and by the current Account.
        await(activity::isFinishing);
        assertEquals("new-pass", Subscribers.passwordOf(number));
        assertEquals("new-pass", AccountManager.getCurrentAccount().getPassword());
    }

    @Test
    public void refusedPasswordChangesShowTheirMessage() throws Exception {
        String number = "992900000204";
        signIn(number, "old-pass");
        String wrongOld = "The old password is wrong.";
        // The wrong old password is refused only after a request, so its message is awaited rather
        // than read at once.
        submit("bad-pass", "new-pass", "new-pass");
        await(() -> latestDialogText().contains(wrongOld));

        // Checked on the phone: no request, so no progress dialog and the phone's own message.
        ChangePasswordActivity activity = submit("old-pass", "new-pass", "other-pass");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(latestDialogText().contains(activity.getString(StringIds.passwordsDoNotMatchMessage)));
        // An empty confirmation also differs from "new-pass", yet the fill-all-fields message is
        // the one shown, so the empty-field check comes before the match check.
        activity = submit("old-pass", "new-pass", "");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(latestDialogText().contains(activity.getString(StringIds.fillAllFieldsMessage)));
        // Only the first submission reached the server, and it was refused, so the password is
        // still the one signIn set.
        assertEquals("old-pass", Subscribers.passwordOf(number));
    }

    @Test
    public void usageCountersShowAReceivedMessageAndResetZeroesThem() throws Exception {
        onTheStack();
        // Zeroed first because the counters are static and also stored, as
        // usageCountersAreKeptAcrossARestartAndSoIsTheirReset shows.
        CallStatistics.resetAll();
        // A CPIM-wrapped message as another phone sends it. It has outer headers with the IMDN
        // message id and time, a blank line, the inner content headers, and after another blank
        // line the 5-byte body "hello" that Content-length: 5 announces.
        String cpim = "From: <sip:" + PEER + "@anonymous.invalid>\r\nTo: <sip:" + ME
                + "@anonymous.invalid>\r\nNS: imdn <urn:ietf:params:imdn>\r\nimdn.Message-ID: 4811"
                + "\r\nDateTime: 2026-12-16T10:00:00Z\r\n\r\nContent-type: text/plain; charset=utf-8"
                + "\r\nContent-length: 5\r\n\r\nhello";
        // Injected as a message from PEER to ME. The counter is updated asynchronously, so it is
        // awaited.
        assertTrue(pjsua.farEndMessage(PEER, ME, "message/cpim", cpim));
        await(() -> CallStatistics.getMessagesReceived() == 1);

        UsageStatisticsActivity activity = Robolectric.buildActivity(UsageStatisticsActivity.class).setup().get();
        ListView list = activity.getListView();
        shadowOf(list).populateItems();
        // There are five rows; the first two are messages sent and received, with "message" in the
        // singular for 1 and in the plural for 0.
        assertEquals(5, list.getChildCount());
        assertEquals("Messages sent\n0 messages\n", text(list.getChildAt(0)));
        assertEquals("Messages received\n1 message\n", text(list.getChildAt(1)));
        assertEquals("Since first use", ((TextView) activity.findViewById(ViewIds.texTtStatsLabels1)).getText().toString());

        // The top-right button asks before it resets.
        activity.findViewById(ViewIds.ImViewCommonTopRight).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.getWindow().getDecorView()).contains("Reset the statistics?"));
        // Only the confirmation's positive button resets. The looper is idled so that anything the
        // reset posted runs before populateItems rebuilds the rows.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).populateItems();
        assertEquals("Messages received\n0 messages\n", text(list.getChildAt(1)));
        assertEquals(0, CallStatistics.getMessagesReceived());
        assertFalse(((TextView) activity.findViewById(ViewIds.texTtStatsLabels1)).getText().toString().contains("first use"));
    }

    @Test
    public void usageCountsTheMediaOfACall() throws Exception {
        onTheStack();
        CallStatistics.resetAll();
        // Waits until no call start timer from an earlier call is left before dialling.
        await(() -> CallManager.callStartTimer == null);
        assertTrue(CallManager.makeCall(PEER, RuntimeEnvironment.getApplication(), false));
        // makeCall returns before the call exists, so the active call is awaited before its index
        // is taken.
        await(() -> CallManager.getActiveCall() != null);
        SipCall call = CallManager.getActiveCall();
        // a minute's talk (PCMU, 64 kbit/s each way), then the call ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The call is hung up after the looper clock has moved a minute, and the statistics are
        // read only once pjsua reports no calls, so the call's end has been counted.
        CallManager.hangupCall(call.getCallIndex(), null);
        await(() -> pjsua.call_get_count() == 0);

        ListView list = Robolectric.buildActivity(UsageStatisticsActivity.class).setup().get().getListView();
        shadowOf(list).populateItems();
        // Row 2 is the media row. At 64 kbit/s one minute carries 480,000 bytes each way, 960,000
        // in all, and 960,000 / 1,048,576 rounds to 0.92.
        assertEquals("Media\n0.92 MB\n", text(list.getChildAt(2)));
    }

    /** The label of the mode that the forwarding screen shows checked, or null. */
    private static String checkedMode(CfwActivity activity) {
        // Walks every row after populating them. A visible check image marks the chosen mode, a
        // second visible one fails the assertion, and null comes back when no row is checked.
        ListView list = activity.getListView();
        shadowOf(list).populateItems();
        String checked = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(ViewIds.check_image).getVisibility() == View.VISIBLE) {
                assertEquals("one mode at a time", null, checked);
                checked = ((TextView) row.findViewById(ViewIds.item_text)).getText().toString();
            }
        }
        return checked;
    }

    private static void chooseMode(CfwActivity activity, int position, String shown) throws Exception {
        shadowOf(activity.getListView()).performItemClick(position);
        // Waits for both the shown mode and an empty call list, so that the next choice does not
        // start while the previous feature call is still up.
        await(() -> shown.equals(checkedMode(activity)) && pjsua.call_get_count() == 0);
    }

    /** Android's removeDialog dismisses a showing dialog; Robolectric's only forgets it. */
    @Implements(Activity.class)
    public static class RemoveDialogDismisses extends ShadowActivity {
        @Implementation
        @Override
        protected void removeDialog(int id) {
            // Looked up before super.removeDialog forgets the id, because after that the dialog
            // could no longer be found and dismissed.
            Dialog dialog = getDialogById(id);
            if (dialog != null) {
                dialog.dismiss();
            }
            super.removeDialog(id);
        }
    }

    /**
     * With this shadow, a dialog the screen removes also stops showing, which the waits through
     * progressShown read via isShowing.
     */
    @Test
    @Config(shadows = RemoveDialogDismisses.class)
    public void eachForwardingModeIsSetByAFeatureCallAndShown() throws Exception {
        onTheStack();
        CfwActivity activity = Robolectric.buildActivity(CfwActivity.class).setup().get();
        String registered = activity.getString(StringIds.cfwRegistered);
        String always = activity.getString(StringIds.cfwAlways);
        String disabled = activity.getString(StringIds.cfwDisabled);
        // The screen first asks the server (a query code call) and shows its answer.
        await(() -> disabled.equals(checkedMode(activity)) && pjsua.call_get_count() == 0);

        // Positions 0, 1 and 2 are registered, always and disabled. The sequence ends on disabled,
        // the mode the screen showed when it opened.
        chooseMode(activity, 1, always);
        chooseMode(activity, 0, registered);
        assertFalse(CallManager.mediaFlag);
        chooseMode(activity, 2, disabled);
        chooseMode(activity, 1, always);
        chooseMode(activity, 2, disabled);
        assertFalse(CallManager.ringingFlag || CallManager.mediaFlag);
        // none of these feature code calls brought up the in-call screen
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Drains every activity start the application recorded during the test. String.valueOf
            // turns a null action into "null", so a start without an action passes.
            assertFalse(String.valueOf(next.getAction()).endsWith(".action.INCALL"));
        }
    }

    private static boolean progressShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // With RemoveDialogDismisses in place, this turns false once the screen removes its
        // progress dialog.
        return d != null && d.isShowing();
    }

    @Test
    @Config(shadows = RemoveDialogDismisses.class)
    public void aKnownForwardingModeIsReshownWithoutACallAndAnUnknownCodeChangesNothing() throws Exception {
        onTheStack();
        CfwActivity first = Robolectric.buildActivity(CfwActivity.class).setup().get();
        String always = first.getString(StringIds.cfwAlways);
        // Waits out the opening query: no call left and no dialog showing.
        await(() -> pjsua.call_get_count() == 0 && !progressShown());
        // Whether the opening query shows always depends on what earlier tests left on the server,
        // so always is chosen only when it isn't already shown.
        if (!always.equals(checkedMode(first))) {
            chooseMode(first, 1, always);
        }

        // The server answered a query lately: a new visit shows the mode without asking again.
        ShadowDialog.reset();
        // The screen is built right after ShadowDialog.reset, so a null latest dialog shows it
        // opened no progress dialog, and a zero call count shows it made no query.
        CfwActivity again = Robolectric.buildActivity(CfwActivity.class).setup().get();
        assertEquals(always, checkedMode(again));
        assertEquals(0, pjsua.call_get_count());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // A code that the server doesn't know is refused (404): the progress closes, nothing changes.
        try {
            AppConfig.hlrForwardingCode = "77";
            // CallManager is refreshed after each change of the AppConfig code, so the feature
            // calls use the value just set.
            CallManager.refreshServiceCodes();
            shadowOf(again.getListView()).performItemClick(0);
            // The progress dialog appears as soon as the row is clicked, before the refusal
            // arrives.
            assertTrue(progressShown());
            await(() -> pjsua.call_get_count() == 0 && !progressShown());
            assertEquals(always, checkedMode(again));
            assertTrue(CallManager.mediaFlag);
        } finally {
            // Restored in finally, together with a refresh, because AppConfig and CallManager are
            // static and the following tests would otherwise dial the unknown code.
            AppConfig.hlrForwardingCode = "93";
            CallManager.refreshServiceCodes();
        }
        // Leaves forwarding disabled on the server when the test ends.
        chooseMode(again, 2, again.getString(StringIds.cfwDisabled));
    }

    @Test
    @Config(shadows = RemoveDialogDismisses.class)
    public void aFreshForwardingScreenShowsTheModeTheServerHolds() throws Exception {
        onTheStack();
        // set outside the app; the app starts knowing nothing and with no recent query
        pjsua.serverForwarding(ME, AppConfig.hlrUncondForwardingCode);
        // The server's forwarding is set directly, and the app's flags and query timer are
        // cleared, so the screen cannot reuse a recent answer and has to query.
        CallManager.ringingFlag = CallManager.mediaFlag = false;
        CallManager.resetCfwQueryTimer();
        try {
            CfwActivity activity = Robolectric.buildActivity(CfwActivity.class).setup().get();
            // Waits for the query call to end and its progress to close before reading the check
            // mark.
            await(() -> pjsua.call_get_count() == 0 && !progressShown());
            assertEquals(activity.getString(StringIds.cfwAlways), checkedMode(activity));
        } finally {
            // Cleared in finally, so a failing assertion still leaves the server and the flags as
            // later tests expect.
            pjsua.serverForwarding(ME, null);
            CallManager.ringingFlag = CallManager.mediaFlag = false;
        }
    }

    @Test
    public void usageCountersAreKeptAcrossARestartAndSoIsTheirReset() {
        CallStatistics.resetAll();
        CallStatistics.recordMessageReceived();
        CallStatistics.recordMessageReceived();
        CallStatistics.recordMessageSent();
        // 119999 ms is one millisecond short of two minutes and reads back as 1 minute, so talk
        // time is counted in whole minutes rounded down.
        CallStatistics.addSip2GsmMilliseconds(119999);
        // A restart: the counters start from what the app stored.
        CallStatistics.messagesReceived = 0;
        CallStatistics.messagesSent = 0;
        CallStatistics.sip2GsmMilliseconds = 0;
        CallStatistics.loadStatistics();
        assertEquals(2, CallStatistics.getMessagesReceived());
        assertEquals(1, CallStatistics.getMessagesSent());
        assertEquals(1, CallStatistics.getSip2GsmMinutes());

        // In Russian the screen picks the talk time's form itself; 2 minutes take the "few" form.
        CallStatistics.addSip2GsmMilliseconds(60000);
        // Adding 60000 ms makes 179999 ms, which is 2 whole minutes. The language is switched only
        // around the screen build and put back in finally; the row text stays English, so the
        // language here changes only which plural form is picked.
        String language = AppConfig.appLanguage2;
        AppConfig.appLanguage2 = "ru";
        try {
            ListView list = Robolectric.buildActivity(UsageStatisticsActivity.class).setup().get().getListView();
            // Row 3 is talk time.
            assertEquals("Talk time\n2 minutes\n", row(list, 3));
        } finally {
            AppConfig.appLanguage2 = language;
        }

        // resetAll followed by a loadStatistics that reads zeros shows the reset reached the
        // stored values and not only the fields.
        CallStatistics.resetAll();
        CallStatistics.loadStatistics();
        assertEquals(0, CallStatistics.getMessagesReceived());
        assertEquals(0, CallStatistics.getMessagesSent());
        assertEquals(0, CallStatistics.getSip2GsmMinutes());
    }

    @Test
    public void russianTalkTimeOfTwentyOneMinutesTakesTheFormOfOne() {
        signIn("992900000205", "secret5");
        CallStatistics.resetAll();
        // 21 × 60000 ms = 1,260,000 ms, exactly 21 minutes.
        CallStatistics.addSip2GsmMilliseconds(21 * 60000);
        try {
            ChangeLanguageActivity languages = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
            shadowOf(languages.getListView()).populateItems();
            // The language is picked through its own screen, which applies the Russian locale the
            // way a user's choice does, so the resources come out in Russian.
            shadowOf(languages.getListView()).clickFirstItemContainingText("Русский");
            ListView list = Robolectric.buildActivity(UsageStatisticsActivity.class).setup().get().getListView();
            // Russian plural rules give the "one" form to numbers ending in 1, except those ending
            // in 11, so 21 takes the same form as 1.
            assertEquals("Время разговоров\n21 мин.\n", row(list, 3));
        } finally {
            // Goes back to English with zeroed counters in finally, because the locale and the
            // counters are shared with later tests.
            Utils.applyLocale("en");
            CallStatistics.resetAll();
        }
    }

    @Test
    public void theVersionShowsTheDebugTextAtItsSeventhTap() {
        AppConfig.loadInitProperties();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View version = about.findViewById(ViewIds.versionText);
        View debug = about.findViewById(ViewIds.debugInfo);
        // Six taps leave the debug text hidden and the seventh shows it, so the threshold is
        // exactly seven.
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        assertEquals(View.GONE, debug.getVisibility());
        version.performClick();
        assertEquals(View.VISIBLE, debug.getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndOpensBothLegalDocuments() {
        AppConfig.loadInitProperties();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v. 1.0.0", ((TextView) about.findViewById(ViewIds.versionText)).getText().toString());

        about.findViewById(ViewIds.termsOfService).performClick();
        LegalNoticesActivity terms = Robolectric.buildActivity(LegalNoticesActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        // The title view and the first line of the text both carry the document's name, and a
        // blank line follows it.
        assertEquals("Terms of service", ((TextView) terms.findViewById(ViewIds.titleViewId)).getText().toString());
        assertTrue(((TextView) terms.findViewById(ViewIds.legalTextViewId)).getText().toString()
                .startsWith("Terms of service\n\nBy using this app"));

        // getNextStartedActivity returns start intents in order and consumes each one, so the call
        // after this click gets the privacy click's intent.
        about.findViewById(ViewIds.privacyPolicy).performClick();
        LegalNoticesActivity notices = Robolectric.buildActivity(LegalNoticesActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals("Legal notices", ((TextView) notices.findViewById(ViewIds.titleViewId)).getText().toString());
        assertTrue(((TextView) notices.findViewById(ViewIds.legalTextViewId)).getText().toString()
                .startsWith("Legal notices\n\nThis app uses open source software."));
    }

    private static String row(ListView list, int position) {
        // Populates the rows on every call, because the list changes after blocking and
        // unblocking, then reads the row's text as text() builds it.
        shadowOf(list).populateItems();
        return text(list.getChildAt(position));
    }

    @Test
    public void aNumberPickedFromContactsIsBlockedListedAndUnblocked() throws Exception {
        onTheStack();
        // Pat is in the phone's contacts and a buddy of the account.
        Robolectric.buildContentProvider(ContactsTest.Provider.class).create(ContactsContract.AUTHORITY);
        // ContactsTest.Provider takes over the contacts authority from NoContacts, and the contact
        // is added through it.
        addContact(RuntimeEnvironment.getApplication().getContentResolver(), "Pat Peer", PEER);
        // Runs the app's start-up task so that the contact manager reads the provider; the single
        // contact is then awaited.
        AppStarter.runInitTask();
        await(() -> ContactManager2.contactsById.size() == 1);
        Contact pat = (Contact) ContactManager2.contactsById.values().iterator().next();
        // The peer's number becomes a buddy by its number@domain URI, and the contact gains that
        // entry asynchronously.
        BuddyManager.addBuddy(PEER + "@" + AppConfig.defaultContactDomain);
        await(() -> pat.getAllEntries().size() == 1);

        BlackListActivity blackList = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView list = blackList.findViewById(ViewIds.blackList);
        // With nothing blocked, the adapter holds only the count row.
        assertEquals(1, list.getAdapter().getCount()); // the count row alone

        // The add button opens the contact picker; picking Pat asks before blocking.
        blackList.findViewById(ViewIds.addButton).performClick();
        Intent pick = shadowOf(blackList).getNextStartedActivity();
        // The picker must be started with the fromBlackList extra set, and it is then built from
        // that very intent.
        assertTrue(pick.getBooleanExtra(BlackListActivity.fromBlackListExtra, false));
        ContactListActivity picker = Robolectric.buildActivity(ContactListActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView contacts = ContactListActivity.getListView(picker);
        // The contact's row is found by identity with the Contact read earlier, so the list must
        // hold that same object.
        int patRow = -1;
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            if (contacts.getAdapter().getItem(i) == pat) {
                patRow = i;
            }
        }
        shadowOf(contacts).performItemClick(patRow);
        // Idled so that the confirmation dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog block = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(block.getWindow().getDecorView()).contains("Block Pat Peer?"));
        block.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(picker::isFinishing);

        String entry = PEER + "@" + AppConfig.defaultContactDomain;
        // After blocking, the adapter holds two items: the entry at position 0 and the count row
        // after it.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(entry, list.getAdapter().getItem(0));
        assertTrue(row(list, 0).contains("Pat Peer"));
        assertTrue(BuddyManager.hasDisplayName(entry));
        // the count row under it says how many numbers are blocked; it is inflated anew at each
        // layout, so the shown one is looked up in the list
        assertEquals("1 blocked\n", row(list, 1));
        TestPhone.assertShown(list, ViewIds.count_text);

        // Its row's action unblocks it, after a confirmation.
        ShadowDialog.reset();
        // The dialogs were cleared first, so the dialog read after this click is the unblock
        // confirmation.
        list.getChildAt(0).findViewById(ViewIds.action_text).performClick();
        AlertDialog unblock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(unblock.getWindow().getDecorView()).contains("Unblock Pat Peer?"));
        unblock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unblocking brings the adapter back to the count row alone.
        await(() -> list.getAdapter().getCount() == 1);
        assertFalse(BuddyManager.hasDisplayName(entry));
        assertEquals(-1, pjsua.h(pjsua.pj_str_copy("sip:" + entry)));
    }

    /**
     * Writes a contact the way the contacts tables expect. A raw contact comes first, and its id
     * is read from the returned URI; two data rows are then tied to it by RAW_CONTACT_ID, one for
     * the display name and one for a mobile number. A new ContentValues is made for the second row
     * so that the name columns are not sent along with the number.
     */
    private static void addContact(android.content.ContentResolver resolver, String name, String number) {
        android.content.ContentValues raw = new android.content.ContentValues();
        raw.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        long id = android.content.ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        row = new android.content.ContentValues();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
    }
}
