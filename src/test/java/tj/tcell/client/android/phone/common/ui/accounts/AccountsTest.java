package tj.tcell.client.android.phone.common.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.android.controller.ActivityController;

import operator.AccountPortalEndpoint;
import operator.OperatorServer;
import operator.Subscribers;
import unnamed.AppConfig;
import unnamed.ResIdsColor;
import unnamed.ViewIds;

/**
 * Account creation with pincode activation and the password reset, through the account screens,
 * the intent services that they start and the receivers that take the services' broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private ActivityController<? extends FragmentActivity> controller;

    @Before
    public void startPortal() throws Exception {
        OperatorServer.start();
        // Robolectric's media player plays only the sources it is told of: the app's ring tones
        Context context = RuntimeEnvironment.getApplication();
        for (int sound : new int[] {ResIdsColor.tertiaryId, ResIdsColor.quaternaryId}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(
                    "android.resource://" + context.getPackageName() + "/" + sound)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // what AppStarter.start2 reads first at the app's start: the portal's address among others
        AppConfig.loadInitProperties();
    }

    @After
    public void stopPortal() throws Exception {
        // the step-two fragments keep "receiver registered" flags in static fields until destroyed
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        } finally {
            OperatorServer.stop();
        }
    }

    @Test
    public void createAndActivateAccount() throws Exception {
        FragmentActivity activity = stepOne("992901110001");
        String msisdn = stepTwo(activity).msisdn;
        enterPincodeAndSubmit(activity, AccountPortalEndpoint.pincodeOf(msisdn));

        Fragment credentials = activity.getSupportFragmentManager().findFragmentByTag("account_congrats");
        assertNotNull("credentials screen shown", credentials);
        assertEquals(msisdn, ((TextView) credentials.getView().findViewById(ViewIds.usernameText)).getText().toString());
        credentials.getView().findViewById(ViewIds.confirmButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(msisdn, result.getStringExtra("tj.tcell.client.android.phone.DATA_KEY_USERNAME"));
        String password = result.getStringExtra("tj.tcell.client.android.phone.DATA_KEY_PASSWORD");
        assertNotNull(password);
        assertEquals(Subscribers.passwordOf(msisdn), password);
    }

    @Test
    public void wrongPincodeShowsPortalMessage() throws Exception {
        FragmentActivity activity = stepOne("992901110002");
        String msisdn = stepTwo(activity).msisdn;
        String right = AccountPortalEndpoint.pincodeOf(msisdn);
        enterPincodeAndSubmit(activity, right.equals("0000") ? "1111" : "0000");

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("wirofonDialogFragment");
        assertNotNull("error dialog shown", dialog);
        assertEquals(20006, dialog.getArguments().getInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey"));
        Dialog shown = dialog.getDialog();
        assertEquals("The code is wrong. 2 tries left.",
                ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("account_congrats"));
        assertEquals(null, Subscribers.passwordOf(msisdn));
        // the pin field is cleared for another try
        assertEquals("", stepTwo(activity).pinCodeField.getText().toString());
    }

    @Test
    public void resetPasswordGivesNewWorkingPassword() throws Exception {
        String msisdn = "992901110003";
        AccountPortalEndpoint.addAccount(msisdn, "oldpass1");
        controller = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        FragmentActivity activity = controller.get();
        Fragment one = activity.getSupportFragmentManager().findFragmentByTag("accountResetPwOne");
        ((EditText) one.getView().findViewById(ViewIds.phoneNumberInput)).setText(msisdn);
        one.getView().findViewById(ViewIds.continueButton).performClick();
        runStartedService(activity);

        Fragment two = activity.getSupportFragmentManager().findFragmentByTag("accountResetPwTwo");
        assertNotNull("pincode step shown", two);
        ((EditText) two.getView().findViewById(ViewIds.pincodeInput)).setText(AccountPortalEndpoint.pincodeOf(msisdn));
        two.getView().findViewById(ViewIds.continueButton).performClick();
        runStartedService(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String password = shadowOf(activity).getResultIntent().getStringExtra("tj.tcell.client.android.phone.DATA_KEY_PASSWORD");
        assertNotNull(password);
        assertNotEquals("oldpass1", password);
        assertEquals(Subscribers.passwordOf(msisdn), password);
    }

    // ------------------------------------------------------------------

    /** Opens the operator subscriber's step one, enters the number and sends it. */
    private FragmentActivity stepOne(String number) throws Exception {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.putExtra("tj.tcell.client.android.phone.LINE_OWNING_STATUS", true);
        controller = Robolectric.buildActivity(NewAddAccountActivity.class, intent).setup();
        FragmentActivity activity = controller.get();
        Fragment one = activity.getSupportFragmentManager().findFragmentByTag("accountStepOne");
        ((EditText) one.getView().findViewById(tj.tcell.client.android.phone.chigap.R.id.phoneEditText)).setText(number);
        one.getView().findViewById(tj.tcell.client.android.phone.chigap.R.id.agreementCheckBox).performClick();
        one.getView().findViewById(tj.tcell.client.android.phone.chigap.R.id.submitStepOneButton).performClick();
        runStartedService(activity);
        return activity;
    }

    private static unnamed.ActivationStepTwoFragment stepTwo(FragmentActivity activity) {
        unnamed.ActivationStepTwoFragment two = (unnamed.ActivationStepTwoFragment)
                activity.getSupportFragmentManager().findFragmentByTag("accountStepTwo");
        assertNotNull("pincode step shown", two);
        return two;
    }

    private static void enterPincodeAndSubmit(FragmentActivity activity, String pincode) throws Exception {
        unnamed.ActivationStepTwoFragment two = stepTwo(activity);
        two.pinCodeField.setText(pincode);
        two.getView().findViewById(ViewIds.submit_button).performClick();
        runStartedService(activity);
    }

    /**
     * Runs the intent service that the screen started, with the intent it built (Robolectric does
     * not run an IntentService by itself), then lets the main looper deliver the result broadcast.
     */
    private static void runStartedService(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedService();
        assertNotNull("a service was started", intent);
        Class<? extends IntentService> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
