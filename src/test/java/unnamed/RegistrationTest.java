/*
 * Drives sign-in end to end under Robolectric against the local OperatorServer, which holds the
 * subscriber passwords that each test sets. Each test goes through login(), which runs the splash
 * screen and then fills and submits the sign-in form. It then polls with await(), which idles the
 * main looper until the static state of RegistrationManager and AccountManager, and the recorded
 * broadcasts, match what the test expects. The recorder receiver is registered in setUp and
 * removed in tearDown, and it collects the actions of the registration broadcasts so tests can
 * check which were sent and which were not.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import operator.OperatorServer;
import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;
import tj.tcell.client.android.phone.common.ui.init.SplashScreenActivity;

/**
 * Sign-in through LoginAccountActivity: the SIP stack is built and started for the registration,
 * the account registers with the stand-in registrar and unregisters on sign-out; a wrong password
 * ends in the registrar's 403 shown in dialog 5.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * Actions in the order they arrive; JUnit makes a new instance for each test, so this list
	 * starts empty every time.
	 */
	private final List<String> actions = new ArrayList<String>();
	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			actions.add(intent.getAction());
		}
	};

	@Before
	public void setUp() throws Exception {
		// The server starts before the splash screen or any registration can reach it, and
		// tearDown stops it only after the receiver is removed.
		OperatorServer.start();
		Context context = RuntimeEnvironment.getApplication();
		TestPhone.ringTones();
		IntentFilter filter = new IntentFilter(RegistrationManager.registeredAction);
		filter.addAction(RegistrationManager.unregisteredAction);
		filter.addAction(RegistrationManager.regStateAction);
		// Broadcasts reach the recorder only while the main looper is idled, which await() and the
		// explicit idle calls below do.
		RuntimeEnvironment.getApplication().registerReceiver(recorder, filter);
	}

	@After
	public void tearDown() {
		RuntimeEnvironment.getApplication().unregisterReceiver(recorder);
		OperatorServer.stop();
	}

	@Test
	public void loginStartsStackRegistersAndSignOutUnregisters() throws Exception {
		// The password typed below matches the one the server holds, so the registration is
		// accepted.
		Subscribers.setPassword("992900000101", "Secret101");
		LoginAccountActivity activity = login("992900000101", "Secret101");

		// Registration completes asynchronously, so the test polls for both the REGISTERED state
		// and the login screen finishing itself, which it does here once registered.
		assertTrue("registered", await(() -> RegistrationManager.registrationState == RegistrationState.REGISTERED
				&& activity.isFinishing()));
		assertTrue(StackManager.isStarted());
		assertEquals("992900000101", AccountManager.registeredAccount);
		assertEquals(RegistrationPhase.REGISTERED_FULL, RegistrationManager.getRegistrationStatus());
		assertTrue(actions.contains(RegistrationManager.registeredAction));
		assertEquals(201, shadowOf(activity).getResultCode());

		// Sign-out is checked after one idle of the main looper, which delivers its state change
		// and the unregistered broadcast without polling.
		RegistrationManager.signOut();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RegistrationState.UNREGISTERED, RegistrationManager.registrationState);
		assertNull(AccountManager.registeredAccount);
		assertEquals(RegistrationPhase.AWAITING_REGISTER, RegistrationManager.getRegistrationStatus());
		assertTrue(actions.contains(RegistrationManager.unregisteredAction));
	}

	@Test
	public void wrongPasswordShowsRegistrarError() throws Exception {
		Subscribers.setPassword("992900000102", "Secret102");
		// The server holds Secret102, so typing "wrong" makes the registrar reject the
		// registration.
		LoginAccountActivity activity = login("992900000102", "wrong");

		// The state broadcast, the state change and the error dialog can land in different looper
		// passes, so all three are awaited together.
		assertTrue("error shown", await(() -> actions.contains(RegistrationManager.regStateAction)
				&& RegistrationManager.registrationState == RegistrationState.UNREGISTERED
				&& ShadowAlertDialog.getLatestAlertDialog() != null));
		CallErrorInfo error = RegistrationManager.registrationError;
		assertNotNull(error);
		assertEquals(403, error.getCode());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog shows the text of the same CallErrorInfo that RegistrationManager keeps as
		// its last error.
		assertEquals(error.getMessage(), shadowOf(dialog).getMessage().toString());
		assertNull(AccountManager.registeredAccount);
		assertFalse(actions.contains(RegistrationManager.registeredAction));
		// Unlike the successful path, the login screen does not finish after a rejected
		// registration.
		assertFalse(activity.isFinishing());
	}

	/**
	 * Starts the app as Android does (the launcher splash initializes settings and accounts), then
	 * the sign-in screen: types the number and password and clicks the login button.
	 */
	private static LoginAccountActivity login(String number, String password) {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// Two seconds of looper time let the splash screen's delayed steps run before the login
		// screen is built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
		((EditText) activity.findViewById(ViewIds.accountInput)).setText(number);
		((EditText) activity.findViewById(ViewIds.passwordInput)).setText(password);
		// The click only starts registration; nothing here waits, so callers poll for the outcome.
		activity.findViewById(ViewIds.loginButton).performClick();
		return activity;
	}

	/** Idles the main looper until the condition holds, at most about 5 s. */
	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		// At most 250 rounds of one idle plus a 20 ms sleep bound the wait at about 5 s. The sleep
		// gives threads off the main looper time to post their results. The condition is read once
		// more after the loop, so a timeout returns false to the caller's assertion.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}
}
