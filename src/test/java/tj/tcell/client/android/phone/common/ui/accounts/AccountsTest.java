/*
 * Drives sign-in, account creation and password reset through Robolectric: each test builds the
 * screen's activity, fills its fields, clicks, and then runs by hand the intent service that the
 * click started, so that the service's result broadcast reaches the screen when the main looper
 * idles. The creation tests chain stepOne, stepTwo and enterPincodeAndSubmit, and every click that
 * starts a service must be followed by runStartedService or the screen never advances. Sign-in
 * finishes on another thread, so the sign-in tests poll with await. The controller and main fields
 * carry the built activities between the helpers, the tests and teardown.
 */
package tj.tcell.client.android.phone.common.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.view.View;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;
import javax.imageio.ImageIO;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import operator.AccountPortalEndpoint;
import operator.OperatorServer;
import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.call.Client;
import tj.tcell.client.android.phone.chigap.R;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.TestPhone;
import unnamed.ViewIds;

/**
 * Sign-in, account creation with pincode activation (for the operator's and for another operator's
 * subscriber) and the password reset, through the account screens, the intent services that they
 * start and the receivers that take the services' broadcasts; the portal stand-in answers and the
 * SIP stand-in registers the accounts that the sign-in screen logs in with.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Activity under test, set by stepOne and by the tests that build a reset or creation screen;
     * stopPortal destroys only the one held here at the end.
     */
    private ActivityController<? extends FragmentActivity> controller;
    /**
     * Main screen built by startLoginFromMainScreen; it stays paused behind the sign-in screen
     * unless a test resumes it.
     */
    private ActivityController<Client> main;

    /**
     * Runs before each test; the server started here is stopped in stopPortal's finally block, so
     * it stops even when destroying the activity throws.
     */
    @Before
    public void startPortal() throws Exception {
        OperatorServer.start();
        // Robolectric's media player plays only the sources it is told of: the app's ring tones
        Context context = RuntimeEnvironment.getApplication();
        TestPhone.ringTones();
        // what AppStarter.start2 reads first at the app's start: the portal's address among others
        AppConfig.loadInitProperties();
        // a phone without contacts: after a login the buddy list sync waits for them to be read
        Robolectric.buildContentProvider(TestPhone.NoContacts.class).create(ContactsContract.AUTHORITY);
    }

    /**
     * Order matters: the screen is destroyed first, then the account is signed out, then queued
     * main-thread work is drained, and only then is the server stopped.
     */
    @After
    public void stopPortal() throws Exception {
        // the step-two fragments keep "receiver registered" flags in static fields until destroyed
        try {
            // Null for tests that use only the main and sign-in screens, which never assign it.
            if (controller != null) {
                // Drives the activity through the lifecycle in order, so its fragments reach
                // onDestroy and drop their static flags.
                controller.pause().stop().destroy();
            }
        } finally {
            // Only a test that ended signed in is signed out; tests that end unregistered skip
            // this.
            if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
                RegistrationManager.signOut();
            }
            // what the SIP worker posted (dialogs it dismissed) runs before the next test's screens
            Thread.sleep(200);
            // Runs the tasks posted during the sleep above, so that none of them reaches the next
            // test's activities.
            shadowOf(Looper.getMainLooper()).idle();
            OperatorServer.stop();
        }
    }

    @Test
    public void createAndActivateAccount() throws Exception {
        // Returns after the number's service has run; the pincode step is present only if the
        // portal accepted the number.
        FragmentActivity activity = stepOne("992901110001");
        // The number as the pincode fragment holds it, used as the key for every portal lookup
        // below.
        String msisdn = stepTwo(activity).msisdn;
        // Reads the code the portal issued for this number, so the right one is entered without
        // any message being read.
        enterPincodeAndSubmit(activity, AccountPortalEndpoint.pincodeOf(msisdn));

        // The fragment tagged account_congrats appears only after a successful activation.
        Fragment credentials = activity.getSupportFragmentManager().findFragmentByTag("account_congrats");
        assertNotNull("credentials screen shown", credentials);
        assertEquals(msisdn, ((TextView) credentials.getView().findViewById(ViewIds.usernameText)).getText().toString());
        // Confirming finishes the activity and hands the credentials back as the result.
        credentials.getView().findViewById(ViewIds.confirmButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(msisdn, result.getStringExtra("tj.tcell.client.android.phone.DATA_KEY_USERNAME"));
        String password = result.getStringExtra("tj.tcell.client.android.phone.DATA_KEY_PASSWORD");
        assertNotNull(password);
        // The password in the result must be the one the server stored for the number on
        // activation.
        assertEquals(Subscribers.passwordOf(msisdn), password);
    }

    @Test
    public void wrongPincodeShowsPortalMessage() throws Exception {
        FragmentActivity activity = stepOne("992901110002");
        String msisdn = stepTwo(activity).msisdn;
        String right = AccountPortalEndpoint.pincodeOf(msisdn);
        // A code certain to differ from the right one: "1111" when the right code is "0000",
        // otherwise "0000".
        enterPincodeAndSubmit(activity, right.equals("0000") ? "1111" : "0000");

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("wirofonDialogFragment");
        assertNotNull("error dialog shown", dialog);
        // The dialog fragment keeps the message's code under this argument key; the portal's
        // refusal maps to 20006.
        assertEquals(20006, dialog.getArguments().getInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey"));
        Dialog shown = dialog.getDialog();
        assertEquals("The code is wrong. Tries left: 2.",
                ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        // A refused code must neither open the credentials screen nor give the number a password.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("account_congrats"));
        assertEquals(null, Subscribers.passwordOf(msisdn));
        // the pin field is cleared for another try
        assertEquals("", stepTwo(activity).pinCodeField.getText().toString());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        String msisdn = "992901110003";
        // The account exists with a known password, so the reset must replace it.
        AccountPortalEndpoint.addAccount(msisdn, "oldpass1");
        LoginAccountActivity login = startLoginFromMainScreen();
        login.findViewById(ViewIds.resetPasswordLink).performClick();
        // The reset link starts the reset screen for a result; Robolectric only records that
        // start, so the test builds the activity itself from the recorded intent.
        ShadowActivity.IntentForResult reset = shadowOf(login).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(ResetPasswordActivity.class, reset.intent).setup();
        FragmentActivity activity = controller.get();
        Fragment one = activity.getSupportFragmentManager().findFragmentByTag("accountResetPwOne");
        ((EditText) one.getView().findViewById(ViewIds.phoneNumberInput)).setText(msisdn);
        one.getView().findViewById(ViewIds.continueButton).performClick();
        // Runs the service that asks the portal for a reset code; the pincode step appears only
        // after its broadcast is delivered.
        runStartedService(activity);

        Fragment two = activity.getSupportFragmentManager().findFragmentByTag("accountResetPwTwo");
        assertNotNull("pincode step shown", two);
        ((EditText) two.getView().findViewById(ViewIds.pincodeInput)).setText(AccountPortalEndpoint.pincodeOf(msisdn));
        two.getView().findViewById(ViewIds.continueButton).performClick();
        // Runs the service that sends the pincode; on success the screen finishes with the new
        // password.
        runStartedService(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String password = shadowOf(activity).getResultIntent().getStringExtra("tj.tcell.client.android.phone.DATA_KEY_PASSWORD");
        // The new password must differ from the one set up above and match what the server now
        // stores.
        assertNotEquals("oldpass1", password);
        assertEquals(Subscribers.passwordOf(msisdn), password);
        // the new credentials go back to the sign-in screen, which logs in with them
        shadowOf(login).receiveResult(reset.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // The sign-in screen registers with the new credentials on its own thread, so
        // assertSignedIn polls.
        assertSignedIn(login, msisdn);
    }

    @Test
    public void loginWithRightPasswordReachesMainScreen() throws Exception {
        AccountPortalEndpoint.addAccount("992901110004", "Right4pass");
        LoginAccountActivity login = startLoginFromMainScreen();
        typeAndLogin(login, "992901110004", "Right4pass");
        // Registration and finishing happen off the main thread; assertSignedIn waits for both.
        assertSignedIn(login, "992901110004");
        // back on the main screen: the status line is gone once fully registered
        main.resume();
        // The status line hides only once registration completes, which may lag, so this polls
        // too.
        assertTrue(await(() -> main.get().findViewById(ViewIds.client_status).getVisibility() == View.GONE));
    }

    @Test
    public void loginWithEmptyFieldShowsItsMessage() throws Exception {
        LoginAccountActivity login = startLoginFromMainScreen();
        typeAndLogin(login, "992901110005", "");
        // The empty-field check runs on the click itself, so its dialog is already showing without
        // any waiting.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enter your phone number and password.", shadowOf(dialog).getMessage().toString());
        // With the check failing, no registration starts: the state stays unregistered and the
        // sign-in screen never creates its progress dialog.
        assertEquals(RegistrationState.UNREGISTERED, RegistrationManager.registrationState);
        assertNull("no registration started", LoginAccountActivity.getProgressDialog(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginWithWrongPasswordShowsItsMessageThenRightOneSignsIn() throws Exception {
        AccountPortalEndpoint.addAccount("992901110006", "Right6pass");
        LoginAccountActivity login = startLoginFromMainScreen();
        typeAndLogin(login, "992901110006", "wrong6");
        // The refusal comes back on the attempt's thread; the condition holds only once the error
        // is recorded, the state is back to unregistered and the latest dialog is a showing alert
        // rather than the progress dialog.
        assertTrue("error shown", await(() -> RegistrationManager.registrationError != null
                && RegistrationManager.registrationState == RegistrationState.UNREGISTERED
                && ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                // the attempt's thread closes its progress dialog last, which until then covers the screen
                && !LoginAccountActivity.getProgressDialog(login).isShowing()));
        // the registrar's reason for the refusal
        assertEquals("Forbidden", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(login.isFinishing());
        // Closes the error dialog so that the second attempt starts from the bare sign-in screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The same number with the right password now registers, so a refusal leaves nothing
        // behind that blocks a retry.
        typeAndLogin(login, "992901110006", "Right6pass");
        assertSignedIn(login, "992901110006");
    }

    @Test
    public void resendAfterTimeoutIssuesNewPincode() throws Exception {
        FragmentActivity activity = stepOne("992901110007");
        String msisdn = stepTwo(activity).msisdn;
        // The first code, kept so the test can show that a resend replaces it.
        String old = AccountPortalEndpoint.pincodeOf(msisdn);
        // the countdown runs out: the timeout dialog offers to resend the code
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3).plusSeconds(1));
        DialogFragment timeout = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("codeActivationTimeoutDialogFragment");
        assertNotNull("timeout dialog shown", timeout);
        ((AlertDialog) timeout.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delivers the click so the screen starts the resend service, which runStartedService then
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(activity);

        DialogFragment sent = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("wirofonDialogFragment");
        // The resend service's broadcast makes the screen confirm the new code with this message.
        assertEquals("The code was sent again.", ((TextView) sent.getDialog().findViewById(android.R.id.message)).getText().toString());
        String fresh = AccountPortalEndpoint.pincodeOf(msisdn);
        // The portal issues a different code on resend.
        assertNotEquals(old, fresh);
        ((AlertDialog) sent.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the old code no longer activates, the new one does
        enterPincodeAndSubmit(activity, old);
        DialogFragment wrong = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("wirofonDialogFragment");
        assertEquals("The code is wrong. Tries left: 2.", ((TextView) wrong.getDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(Subscribers.passwordOf(msisdn));
        wrong.dismiss();
        // The fresh code, entered after the refused old one, activates the account.
        enterPincodeAndSubmit(activity, fresh);
        assertNotNull("credentials screen shown", activity.getSupportFragmentManager().findFragmentByTag("account_congrats"));
        assertNotNull(Subscribers.passwordOf(msisdn));
    }

    @Test
    public void createAccountForOtherOperatorSubscriberThenLogIn() throws Exception {
        String msisdn = "992931110008";
        LoginAccountActivity login = startLoginFromMainScreen();
        // "Register" asks whether the number is the operator's; Cancel opens the other operator's form
        TextView register = login.findViewById(ViewIds.registerLink);
        assertEquals("Register", register.getText().toString());
        register.performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Is your number with this operator? Choose Cancel for another operator's number.",
                shadowOf(question).getMessage().toString());
        // The negative button leads to the other operator's form, which the sign-in screen starts
        // for a result.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult create = shadowOf(login).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(NewAddAccountActivity.class, create.intent).setup();
        FragmentActivity activity = controller.get();
        // The other operator's form, which also takes identity details and card photos.
        View form = activity.getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell").getView();

        ((EditText) form.findViewById(R.id.name_field)).setText("Firuz");
        ((EditText) form.findViewById(R.id.surname_field)).setText("Karimov");
        ((EditText) form.findViewById(R.id.passport_no_field)).setText("A1234567");
        ((EditText) form.findViewById(R.id.tcell_no_field)).setText(msisdn);
        ((EditText) form.findViewById(R.id.email_field)).setText("firuz@example.org");
        // the passport type from its list
        choosePassportType(form, 0);
        assertEquals("National ID card", ((TextView) form.findViewById(R.id.passport_type_view)).getText().toString());
        // the birth date from the date picker that the field opens
        form.findViewById(R.id.birth_date_field).requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May: the field shows 17/05/1990 and the
        // portal later receives 1990-05-17.
        picker.getDatePicker().updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delivers the picker's result to the field before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("17/05/1990", ((EditText) form.findViewById(R.id.birth_date_field)).getText().toString());
        // both sides of the card from the gallery
        pickPhoto(activity, form.findViewById(R.id.pick_front_button), "front.jpg");
        pickPhoto(activity, form.findViewById(R.id.pick_back_button), "back.jpg");
        form.findViewById(R.id.terms_check_box).performClick();
        // Submit is enabled only once every field, both images and the terms box are filled.
        assertTrue(form.findViewById(R.id.submit_button).isEnabled());
        form.findViewById(R.id.submit_button).performClick();
        // Runs the activation service, which has the portal send a pincode to the number.
        runStartedService(activity);

        // the pincode step, then the finalize step that sends the details and images
        enterPincodeAndSubmit(activity, AccountPortalEndpoint.pincodeOf(msisdn));
        runStartedService(activity);
        Fragment credentials = activity.getSupportFragmentManager().findFragmentByTag("account_congrats");
        assertNotNull("credentials screen shown", credentials);
        // The details the portal received with the finalize request, keyed by field name.
        Map<String, String> details = AccountPortalEndpoint.detailsOf(msisdn);
        assertEquals("Firuz", details.get("name"));
        assertEquals("Karimov", details.get("surname"));
        assertEquals("A1234567", details.get("passportNumber"));
        assertEquals("1990-05-17", details.get("birthday"));
        assertEquals("firuz@example.org", details.get("email"));
        // The type list's position 0 is sent as "1"; onlyNationalIdCardNeedsItsBackImage shows
        // position 1 sent as "2".
        assertEquals("1", details.get("passportType"));
        credentials.getView().findViewById(ViewIds.confirmButton).performClick();

        // the new credentials go back to the sign-in screen, which logs in with them
        shadowOf(login).receiveResult(create.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertSignedIn(login, msisdn);
    }

    // ------------------------------------------------------------------ rules and refusals

    @Test
    public void threeWrongPincodesOfferResendWhoseCodeActivates() throws Exception {
        FragmentActivity activity = stepOne("992901110009");
        String msisdn = stepTwo(activity).msisdn;
        String old = AccountPortalEndpoint.pincodeOf(msisdn);
        // A code certain to differ from the right one, as in wrongPincodeShowsPortalMessage.
        String wrong = old.equals("0000") ? "1111" : "0000";
        // Three wrong tries in a row use up the allowed attempts.
        for (int i = 0; i < 3; i++) {
            enterPincodeAndSubmit(activity, wrong);
        }
        DialogFragment max = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("maxTrialCountReachedDialogFragment");
        assertNotNull("too many tries shown", max);
        assertEquals("You entered a wrong code too many times. Request a new code.",
                ((TextView) max.getDialog().findViewById(ViewIds.messageText)).getText().toString());
        // even the right code is refused now
        enterPincodeAndSubmit(activity, old);
        assertNull(Subscribers.passwordOf(msisdn));

        // The resend button on the limit dialog starts the resend service.
        max.getDialog().findViewById(ViewIds.resendButton).performClick();
        runStartedService(activity);
        // The code issued by the resend activates the account.
        enterPincodeAndSubmit(activity, AccountPortalEndpoint.pincodeOf(msisdn));
        assertNotNull("credentials screen shown", activity.getSupportFragmentManager().findFragmentByTag("account_congrats"));
        assertNotNull(Subscribers.passwordOf(msisdn));
    }

    @Test
    public void creationRefusedForExistingOrBlockedNumberShowsPortalMessage() throws Exception {
        AccountPortalEndpoint.addAccount("992901110010", "secret10");
        FragmentActivity activity = stepOne("992901110010");
        // The portal refuses step one for a number that already has an account, so the pincode
        // step is never added.
        assertEquals("An account already exists for 992901110010. Sign in, or reset the password.", shownMessage(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("accountStepTwo"));
        // Destroyed here because stepOne replaces controller, and stopPortal destroys only the
        // activity it holds at the end.
        controller.pause().stop().destroy();

        AccountPortalEndpoint.block("992901110011");
        activity = stepOne("992901110011");
        assertEquals("This number is blocked. Please contact customer care.", shownMessage(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("accountStepTwo"));
        // A blocked number never gets a pincode from the portal.
        assertNull(AccountPortalEndpoint.pincodeOf("992901110011"));
    }

    @Test
    public void resetRefusedForUnknownNumberAndWrongPincode() throws Exception {
        // Built with no extras, unlike the reset screen opened from the sign-in screen.
        controller = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        FragmentActivity activity = controller.get();
        Fragment one = activity.getSupportFragmentManager().findFragmentByTag("accountResetPwOne");
        // a number too short to be one is refused on the screen and not sent
        ((EditText) one.getView().findViewById(ViewIds.phoneNumberInput)).setText("90111001");
        one.getView().findViewById(ViewIds.continueButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No service was started, so the screen's own check refused the number before any request.
        assertNull(shadowOf(activity).peekNextStartedService());
        DialogFragment invalid = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("wirofonDialogFragment");
        // The screen's own message code, 10021, rather than a portal code.
        assertEquals(10021, invalid.getArguments().getInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey"));
        invalid.dismiss();
        // Lets the dismissal finish so that the tag lookup below finds only the next dialog.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) one.getView().findViewById(ViewIds.phoneNumberInput)).setText("992901110012");
        one.getView().findViewById(ViewIds.continueButton).performClick();
        runStartedService(activity);
        // Unknown number: the portal refuses and the pincode step is not shown.
        assertEquals("There is no account for 992901110012.", shownMessage(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("accountResetPwTwo"));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("wirofonDialogFragment")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // With the account now present, the same number still in the field is sent again.
        AccountPortalEndpoint.addAccount("992901110012", "oldpass12");
        one.getView().findViewById(ViewIds.continueButton).performClick();
        runStartedService(activity);
        Fragment two = activity.getSupportFragmentManager().findFragmentByTag("accountResetPwTwo");
        String right = AccountPortalEndpoint.pincodeOf("992901110012");
        ((EditText) two.getView().findViewById(ViewIds.pincodeInput)).setText(right.equals("0000") ? "1111" : "0000");
        two.getView().findViewById(ViewIds.continueButton).performClick();
        runStartedService(activity);
        // A wrong reset code is refused with the same tries-left message as activation, and the
        // stored password stays as it was.
        assertEquals("The code is wrong. Tries left: 2.", shownMessage(activity));
        assertEquals("oldpass12", Subscribers.passwordOf("992901110012"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyNationalIdCardNeedsItsBackImage() throws Exception {
        // false selects the other operator's form; stepOne passes true for the operator's own
        // form.
        Intent intent = new Intent(Intent.ACTION_INSERT).putExtra("tj.tcell.client.android.phone.LINE_OWNING_STATUS", false);
        controller = Robolectric.buildActivity(NewAddAccountActivity.class, intent).setup();
        FragmentActivity activity = controller.get();
        View form = activity.getSupportFragmentManager().findFragmentByTag("accountStepOneNonTcell").getView();
        ((EditText) form.findViewById(R.id.name_field)).setText("Nilufar");
        ((EditText) form.findViewById(R.id.surname_field)).setText("Rahimova");
        ((EditText) form.findViewById(R.id.passport_no_field)).setText("B7654321");
        ((EditText) form.findViewById(R.id.birth_date_field)).setText("02/03/1985");
        ((EditText) form.findViewById(R.id.tcell_no_field)).setText("992931110013");
        ((EditText) form.findViewById(R.id.email_field)).setText("nilufar@example.org");
        choosePassportType(form, 0);
        pickPhoto(activity, form.findViewById(R.id.pick_front_button), "front13.jpg");
        form.findViewById(R.id.terms_check_box).performClick();
        View submit = form.findViewById(R.id.submit_button);
        // With a national ID card and only its front photo, submit stays disabled.
        assertFalse(submit.isEnabled());
        // performClick runs the listener even on a disabled view, so the form shows why it
        // refuses: code 10041.
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment missing = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("wirofonDialogFragment");
        assertEquals(10041, missing.getArguments().getInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey"));
        missing.dismiss();

        // the chosen type is the one shown: a passport has one image
        TestPhone.assertShown(form, R.id.passport_type_row, R.id.national_id_row);
        // Switching to position 1, the passport, which needs only one photo.
        choosePassportType(form, 1);
        assertEquals("Passport", ((TextView) form.findViewById(R.id.passport_type_view)).getText().toString());
        // The back photo's row is hidden for a passport, so the missing back image no longer
        // blocks submit.
        assertEquals(View.GONE, form.findViewById(R.id.national_id_row).getVisibility());
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The activation service is only inspected, not run; only the type extra it carries is
        // checked.
        Intent activate = shadowOf(activity).getNextStartedService();
        assertEquals("2", activate.getStringExtra("NonTcellPassportType"));
    }

    // ------------------------------------------------------------------

    /**
     * The main screen as the splash opens it when no account is signed in: it opens the sign-in
     * screen above itself, which is returned.
     */
    private LoginAccountActivity startLoginFromMainScreen() {
        // Cleared so that the main screen has no previous account and opens the sign-in screen, as
        // the javadoc describes.
        AccountManager.lastAccount = null;
        Context context = RuntimeEnvironment.getApplication();
        // The extra marks the main screen as opened from another activity, as the splash opens it.
        main = Robolectric.buildActivity(Client.class, new Intent(context, Client.class).putExtra("fromActivity", true)).setup();
        Intent login = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginAccountActivity.class.getName(), login.getComponent().getClassName());
        // Paused as it would be once the sign-in screen covers it;
        // loginWithRightPasswordReachesMainScreen resumes it.
        main.pause();
        // The sign-in screen is built from the intent the main screen recorded, since Robolectric
        // does not start it.
        return Robolectric.buildActivity(LoginAccountActivity.class, login).setup().get();
    }

    /**
     * Only types and clicks; the callers wait for whatever the click leads to.
     */
    private static void typeAndLogin(LoginAccountActivity login, String number, String password) {
        ((EditText) login.findViewById(ViewIds.accountInput)).setText(number);
        ((EditText) login.findViewById(ViewIds.passwordInput)).setText(password);
        login.findViewById(ViewIds.loginButton).performClick();
    }

    /** The sign-in screen registered the account with the SIP stand-in and closed with 201. */
    private static void assertSignedIn(LoginAccountActivity login, String number) throws InterruptedException {
        // Both must hold together: registration completes on another thread before the sign-in
        // screen finishes.
        assertTrue("registered", await(() -> RegistrationManager.registrationState == RegistrationState.REGISTERED
                && login.isFinishing()));
        assertEquals(number, AccountManager.registeredAccount);
        // 201 is the sign-in screen's own result code for a successful login, not RESULT_OK.
        assertEquals(201, shadowOf(login).getResultCode());
    }

    /** Idles the main looper until the condition holds, at most about 10 s. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling the looper and sleeping 20 ms, about 10 s of sleep,
        // stopping early once the condition holds; idling first runs what other threads posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more, so a condition that became true in the last round still counts.
        return condition.getAsBoolean();
    }

    /** The message of the dialog that the screen shows last (ConfirmationDialogFragment). */
    private static String shownMessage(FragmentActivity activity) {
        // Idles first so that a dialog posted by the last broadcast has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("wirofonDialogFragment");
        assertNotNull("message shown", dialog);
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks a type in the passport type list that the form's type row opens. */
    private static void choosePassportType(View form, int position) {
        form.findViewById(R.id.passport_type_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The type list is expected to be the latest alert dialog, opened by the row click above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks a picture of 2000 x 1500 pixels from the gallery for the photo button: the form starts
     * the gallery, which hands back the picture's content URI; the form scales it in background.
     */
    private static void pickPhoto(FragmentActivity activity, View button, String name) throws Exception {
        // The picture is written to the cache folder under the given name, where Gallery.query
        // looks it up.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        BufferedImage image = new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB);
        // A filled rectangle so the decoded picture is not a single flat color.
        image.getGraphics().fillRect(200, 200, 800, 600);
        ImageIO.write(image, "jpg", file);
        // Registers the provider under the authority "gallery", which the content URI below names.
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        button.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/" + name)));
        // The form shows a progress dialog while it scales the picture; loading is done once the
        // latest dialog is not a showing progress dialog.
        assertTrue("photo loaded", await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The phone's gallery: the pictures in the app's cache folder, by name. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Nothing to set up: every query reads files straight from the cache folder.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single column, the file path that the form reads from the image data column.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is a JPEG, matching what pickPhoto writes.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The gallery is read only: inserts give no URI, and deletes and updates change no
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the operator subscriber's step one, enters the number and sends it. */
    private FragmentActivity stepOne(String number) throws Exception {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        // true opens the operator's own step one, with the number field and agreement box.
        intent.putExtra("tj.tcell.client.android.phone.LINE_OWNING_STATUS", true);
        controller = Robolectric.buildActivity(NewAddAccountActivity.class, intent).setup();
        FragmentActivity activity = controller.get();
        Fragment one = activity.getSupportFragmentManager().findFragmentByTag("accountStepOne");
        ((EditText) one.getView().findViewById(tj.tcell.client.android.phone.chigap.R.id.phoneEditText)).setText(number);
        // The agreement box is checked before submitting.
        one.getView().findViewById(tj.tcell.client.android.phone.chigap.R.id.agreementCheckBox).performClick();
        one.getView().findViewById(tj.tcell.client.android.phone.chigap.R.id.submitStepOneButton).performClick();
        // Runs the service that sends the number to the portal; its broadcast decides which step
        // or message appears.
        runStartedService(activity);
        return activity;
    }

    /**
     * Fails the test if the pincode step is absent, and returns the fragment so callers can reach
     * its pincode field and number.
     */
    private static unnamed.ActivationStepTwoFragment stepTwo(FragmentActivity activity) {
        unnamed.ActivationStepTwoFragment two = (unnamed.ActivationStepTwoFragment)
                activity.getSupportFragmentManager().findFragmentByTag("accountStepTwo");
        assertNotNull("pincode step shown", two);
        return two;
    }

    private static void enterPincodeAndSubmit(FragmentActivity activity, String pincode) throws Exception {
        unnamed.ActivationStepTwoFragment two = stepTwo(activity);
        // The code is set on the fragment's own field before its submit button is clicked.
        two.pinCodeField.setText(pincode);
        two.getView().findViewById(ViewIds.submit_button).performClick();
        // Runs the pincode service; its broadcast shows the credentials screen or a message.
        runStartedService(activity);
    }

    /**
     * Runs the intent service that the screen started, with the intent it built (Robolectric does
     * not run an IntentService by itself), then lets the main looper deliver the result broadcast.
     */
    private static void runStartedService(Activity activity) throws Exception {
        // the started services are the app's: the main screen's ClientService comes before
        Intent intent;
        // Non-intent services started earlier are taken off the queue and skipped; the assertion
        // fails if the queue runs out first.
        do {
            intent = shadowOf(activity).getNextStartedService();
            assertNotNull("a service was started", intent);
        } while (!IntentService.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName())));
        Class<? extends IntentService> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        // Only create runs: the service is never started, so nothing runs onHandleIntent except
        // the call below.
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        // onHandleIntent is protected and is looked up on the service class itself, so it is
        // called through reflection.
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        // Delivers the broadcast the service sent, so the screen reacts before the caller checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
