package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import operator.CreditEndpoint;
import operator.OperatorServer;
import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.userprofile.BalanceRechargeActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.ChangePasswordActivity;

/**
 * Operator services over the HTTP stand-in: the balance and its recharge (BalanceRechargeActivity,
 * CreditInfoManager), and the password change (ChangePasswordActivity, ChangePasswordTask).
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorServicesTest {

    @BeforeClass
    public static void startServer() {
        OperatorServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OperatorServer.stop();
    }

    @Before
    public void ringTones() {
        // Robolectric's media player plays only the sources it is told of: the app's ring tones.
        Context context = RuntimeEnvironment.getApplication();
        for (int sound : new int[] {ResIdsColor.tertiaryId, ResIdsColor.quaternaryId}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(
                    "android.resource://" + context.getPackageName() + "/" + sound)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** As after a login: the number is the registered account and the user's own profile. */
    private static void signIn(String number, String password) {
        AppConfig.loadInitProperties();
        AppConfig.loadPropertiesFromLocalXml();
        Subscribers.setPassword(number, password);
        Account account = new Account();
        account.setUsername(number);
        account.setPassword(password);
        if (AccountManager.accounts == null) {
            AccountManager.accounts = new ConcurrentHashMap<>();
        }
        AccountManager.accounts.put(number, account);
        AccountManager.registeredAccount = number;
        RegistrationManager.registrationState = RegistrationState.REGISTERED;
        BuddyManager.myProfile = new Buddy("sip:" + number + "@" + AppConfig.defaultContactDomain);
        BuddyManager.myProfile.getProfile().setVoicemailUri(number + "@" + AppConfig.defaultContactDomain);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("in time", done.getAsBoolean());
    }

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
        return d == null || !d.isShowing() ? "" : text(d.getWindow().getDecorView());
    }

    @Test
    public void balanceIsShownAndRechargedWithAnOption() throws Exception {
        String number = "992900000201";
        signIn(number, "secret1");
        CreditEndpoint.setBalance(number, 1000);
        CreditInfoManager.queryCredit();
        assertEquals("Balance: 10,00 somoni", CreditInfoManager.creditInfo);

        BalanceRechargeActivity activity = Robolectric.buildActivity(BalanceRechargeActivity.class).setup().get();
        await(() -> BalanceRechargeActivity.getBalanceItems(activity) != null);
        ListView list = activity.findViewById(ViewIds.balanceList);
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        assertTrue(text(list.getChildAt(0)).contains("Temporary payment 1 somoni"));

        ShadowDialog.reset();
        list.getChildAt(0).findViewById(ViewIds.rechargeOptionButton).performClick();
        await(() -> latestDialogText().contains("was credited"));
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
        ShadowDialog.reset();
        activity.findViewById(ViewIds.btnSubmit).performClick();
        return activity;
    }

    @Test
    public void passwordIsChangedWithTheRightOldOne() throws Exception {
        String number = "992900000203";
        signIn(number, "old-pass");
        ChangePasswordActivity activity = submit("old-pass", "new-pass", "new-pass");
        await(activity::isFinishing);
        assertEquals("new-pass", Subscribers.passwordOf(number));
        assertEquals("new-pass", AccountManager.getCurrentAccount().getPassword());
    }

    @Test
    public void refusedPasswordChangesShowTheirMessage() throws Exception {
        String number = "992900000204";
        signIn(number, "old-pass");
        String wrongOld = "The old password is wrong.";
        submit("bad-pass", "new-pass", "new-pass");
        await(() -> latestDialogText().contains(wrongOld));

        // Checked on the phone: no request, so no progress dialog and the phone's own message.
        ChangePasswordActivity activity = submit("old-pass", "new-pass", "other-pass");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(latestDialogText().contains(activity.getString(StringIds.passwordsDoNotMatchMessage)));
        activity = submit("old-pass", "new-pass", "");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(latestDialogText().contains(activity.getString(StringIds.fillAllFieldsMessage)));
        assertEquals("old-pass", Subscribers.passwordOf(number));
    }
}
