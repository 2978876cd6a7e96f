/*
 * Runs the app's background paths under Robolectric against static managers (registration,
 * account, call, network state) that keep their values from one test to the next in the same
 * process, so each test reuses a registered session or signs in through registered(). Network
 * changes are made by rewriting the shadow ConnectivityManager's network info and broadcasting the
 * matching intent. waitFor then polls until the receivers have reacted. Calls go through
 * CallManager and are found again by dialed number in its call table. Pushes are broadcast as the
 * receive intent, and the service their receiver asks for is run by hand. Every test that takes
 * the network down brings mobile data back and waits for full registration before it returns, so
 * the next test starts registered.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiManager;

import operator.Subscribers;
import tj.tcell.client.android.common.src.phonestates.ClientService;
import tj.tcell.client.android.phone.chigap.GCMIntentService;
import tj.tcell.client.android.phone.common.ui.call.Client;
import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;
import tj.tcell.client.android.phone.common.ui.init.SplashScreenActivity;

/**
 * The parts that run without a screen: the client service that the main screen starts and its
 * phone-state receiver (network loss and return re-register, a headset takes the call's audio),
 * pushes delivered to the push receiver, and the call audio settings that the stack applies; then
 * the Wi-Fi lock, headset events of no device and pushes that show nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * The signed-in account; its password is set in setUp before registered() signs it in.
	 */
	private static final String ME = "992901190001";
	/**
	 * The far end of the calls and the sender of the pushes; its password is also set in setUp.
	 */
	private static final String PEER = "992901190002";

	/**
	 * The one Robolectric application of the test process; receivers, started services,
	 * permissions and notifications are all checked on it.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Called before every test because the ring-tone sources do not carry over from one test
		// to the next.
		TestPhone.ringTones();
		// a phone without contacts: the buddy list sync waits for the contacts to be read
		Robolectric.buildContentProvider(TestPhone.NoContacts.class).create(ContactsContract.AUTHORITY);
		// one process, one application: the app's statics outlive the test that set them
		NotificationHelper.initNotifications(context);
		// Both passwords are set before registered() signs in, whichever test runs first.
		Subscribers.setPassword(ME, "secret1");
		Subscribers.setPassword(PEER, "secret2");
	}

	/** The account signed in, as in CallTest. */
	private void registered() throws Exception {
		// Registration state is static and survives earlier tests, so the sign-in runs only when
		// the account is not already REGISTERED.
		if (RegistrationManager.registrationState != RegistrationState.REGISTERED) {
			TestPhone.signIn(ME, "secret1");
		}
		// CallManager.reset() runs on both paths, so call state left by an earlier test is reset
		// even when no new sign-in happens.
		CallManager.reset();
	}

	/**
	 * Polls the condition and drains the main looper between checks, so broadcasts and posted
	 * handlers run. The 20 ms sleep gives background threads time to move. After 8 s of wall-clock
	 * time the assertion fails with "timed out". The last idle runs anything posted by the step
	 * that made the condition true.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Android creates a started service: the one that the main screen starts. */
	private static ClientService clientService() {
		// Only onCreate runs, with no start command; the tests that use this need the service
		// alive so that its receivers answer the broadcasts they send.
		return Robolectric.buildService(ClientService.class).create().get();
	}

	private static SipCall activeCallTo(String number) throws Exception {
		// A pending call-start timer from the previous call would block a new call, so the test
		// waits until it is null before makeCall.
		waitFor(() -> CallManager.callStartTimer == null);
		assertTrue(CallManager.makeCall(number, RuntimeEnvironment.getApplication(), false));
		// The call is looked up again on each poll; it must both exist in the call table and have
		// reached ACTIVE.
		waitFor(() -> callTo(number) != null && callTo(number).getState() == CallState.ACTIVE);
		return callTo(number);
	}

	private static SipCall callTo(String number) {
		// Iterates a copy of the table's values, so calls added or removed by other threads during
		// the loop do not disturb it. The first call whose dialed number matches wins, and null
		// means no match.
		for (Object call : new java.util.ArrayList<Object>(CallManager.callIdCallTable.values())) {
			if (number.equals(((SipCall) call).getDialedNumber())) {
				return (SipCall) call;
			}
		}
		return null;
	}

	private static void hangUp(SipCall call) throws Exception {
		// Waits for both the call's own CALL_ENDED state and a stack call count of zero, so the
		// next test starts with no call open.
		assertTrue(CallManager.hangupCall(call.getCallIndex(), null));
		waitFor(() -> call.getState() == CallState.CALL_ENDED && pjsua.call_get_count() == 0);
	}

	private void mobileData(boolean connected) {
		// Mobile data is made by replacing the shadow's TYPE_MOBILE entry. The active network is
		// the mobile info when connected and null when not, so a disconnect leaves no active
		// network at all.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, connected,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		cm.setActiveNetworkInfo(connected ? mobile : null);
		// The connectivity broadcast is what the client service's receiver reacts to; changing the
		// shadow alone would go unseen.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void mainScreenStartsClientServiceThatWatchesThePhone() {
		// Preset so that the splash's next started activity is the main Client screen, as the
		// assertion below expects.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("welcomeScreenShown", true).commit();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		// The main looper is paused under Robolectric, so its clock is moved ahead by 1.1 s to run
		// the work the splash posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(Client.class.getName(), main.getComponent().getClassName());
		Robolectric.buildActivity(Client.class, main).setup();

		// Robolectric records started services instead of running them, so the service is taken
		// from the queue and built by hand with the same intent.
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(ClientService.class.getName(), started.getComponent().getClassName());
		// A null result here would mean the manifest does not declare the service the screen
		// starts.
		assertNotNull("declared", context.getPackageManager().resolveService(started, 0));
		// startCommand(0, 1) passes no flags and start id 1.
		ServiceController<ClientService> service = Robolectric.buildService(ClientService.class, started).create().startCommand(0, 1);
		assertEquals(service.get(), ClientService.instance);
		// Both receivers are registered on the application context while the service lives.
		assertTrue(shadowOf(context).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		assertTrue(shadowOf(context).hasReceiverForIntent(new Intent(AudioManager.ACTION_HEADSET_PLUG)));

		// Destroying the service must unregister its connectivity receiver; only that one is
		// checked afterwards.
		service.destroy();
		assertFalse(shadowOf(context).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
	}

	@Test
	public void networkLossUnregistersAndReturnRegistersAgain() throws Exception {
		registered();
		// The last-used account is set before the service is created; after the network returns ME
		// is expected as the registered account again.
		AccountManager.lastAccount = ME;
		clientService();

		mobileData(false);
		// Losing mobile data drops the registration, records NO_INT_CONN as the reason and clears
		// the registered account.
		waitFor(() -> RegistrationManager.registrationState == RegistrationState.UNREGISTERED);
		assertEquals(RegistrationErrorCode.NO_INT_CONN, RegistrationManager.registrationErrorType);
		assertEquals(null, AccountManager.registeredAccount);

		mobileData(true);
		// The check waits for the REGISTERED_FULL phase, not only the REGISTERED state.
		waitFor(() -> RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL);
		assertEquals(ME, AccountManager.registeredAccount);
	}

	/** Pauses the screen; one whose pause has not returned after 5 s is stopped, and the test fails. */
	@SuppressWarnings("removal")
	private static void pauseWithin5s(ActivityController<?> screen) {
		// Taken before the watchdog starts; inside the lambda, currentThread() would return the
		// watchdog itself.
		Thread main = Thread.currentThread();
		CountDownLatch returned = new CountDownLatch(1);
		new Thread(() -> {
			try {
				// await returns false only when 5 s pass without countDown. Stopping the test
				// thread then throws ThreadDeath in it, which the catch below turns into a test
				// failure.
				if (!returned.await(5, TimeUnit.SECONDS)) {
					main.stop();
				}
			} catch (InterruptedException e) {
				// the pause returned
			}
		}).start();
		try {
			screen.pause();
			// Releases the watchdog early, so its await returns true and it exits without touching
			// the test thread.
			returned.countDown();
		} catch (ThreadDeath e) {
			fail("the screen's pause did not return");
		}
	}

	@Test
	public void callKeyWithoutNetworkShowsCallErrorThatLeavingTheDialerCloses() throws Exception {
		registered();
		AccountManager.lastAccount = ME;
		clientService();
		ActivityController<TwelveKeyDialer> screen = Robolectric.buildActivity(TwelveKeyDialer.class).setup();
		TwelveKeyDialer dialer = screen.get();
		mobileData(false);
		waitFor(() -> RegistrationManager.registrationState == RegistrationState.UNREGISTERED);

		// A press is a down event and an up event of KEYCODE_CALL sharing one timestamp.
		long now = SystemClock.uptimeMillis();
		dialer.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL, 0));
		dialer.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CALL, 0));
		// The error dialog is shown from posted work, so the looper is drained before the latest
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals(context.getString(StringIds.callErrorMessage), shadowOf((AlertDialog) error).getMessage().toString());

		// Pausing the dialer has to close the error dialog and leave no dialog fragment under that
		// tag.
		pauseWithin5s(screen);
		assertFalse(error.isShowing());
		assertNull(dialer.getSupportFragmentManager().findFragmentByTag("tj.tcell_DIALOG_CODE_TAG_KEY"));
		// Mobile data is restored and full registration awaited, leaving the session as the next
		// test expects.
		mobileData(true);
		waitFor(() -> RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL);
	}

	private void wifi(boolean connected) {
		// Wi-Fi info has subtype 0 and becomes the active network only while connected.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, connected,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setActiveNetworkInfo(connected ? wifi : null);
		// Unlike mobileData, this sends the Wi-Fi state-changed action carrying the network info
		// as its extra.
		context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
	}

	@Test
	public void wifiAfterNoConnectionHoldsWifiLockUntilWifiIsLost() throws Exception {
		registered();
		AccountManager.lastAccount = ME;
		clientService();
		// The shadow counts held Wi-Fi locks, which is how the lock is observed.
		ShadowWifiManager wm = shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		mobileData(false);
		waitFor(() -> RegistrationManager.registrationState == RegistrationState.UNREGISTERED);

		wifi(true);
		waitFor(() -> RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL);
		// Exactly one lock is held once registration over Wi-Fi is complete.
		assertEquals(1, wm.getActiveLockCount());

		wifi(false);
		waitFor(() -> RegistrationManager.registrationState == RegistrationState.UNREGISTERED);
		// The lock is released when Wi-Fi is lost and registration drops.
		assertEquals(0, wm.getActiveLockCount());
		mobileData(true);
		waitFor(() -> RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL);
	}

	@Test
	public void wifiComingUpBesideMobileDataKeepsTheClientConnectedOverWifi() throws Exception {
		registered();
		AccountManager.lastAccount = ME;
		clientService();
		// Starts from a known state: mobile data connected and fully registered.
		mobileData(true);
		waitFor(() -> NetworkStateManager.connState == ConnectionState.DATA_CONNCTD
				&& RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL);

		// Only one idle runs here, so the check sees the state right after Wi-Fi comes up, with no
		// time to unregister in between.
		wifi(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("connected with both links up", NetworkStateManager.isClientConnected());
		// With both links up, the connection state follows Wi-Fi.
		assertEquals(ConnectionState.WIFI_CONNCTD, NetworkStateManager.connState);
		waitFor(() -> RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL);

		// back to mobile data alone, through no connection as when Wi-Fi is lost
		mobileData(false);
		// After both calls the active network is null, as when Wi-Fi goes with no mobile data
		// left.
		wifi(false);
		waitFor(() -> RegistrationManager.registrationState == RegistrationState.UNREGISTERED);
		mobileData(true);
		waitFor(() -> RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL);
	}

	@Test
	public void headsetPlugMovesCallAudioFromSpeaker() throws Exception {
		registered();
		clientService();
		SipCall call = activeCallTo(PEER);
		// Speaker is turned on first, so a move away from it can be seen.
		CallAudioManager.speakerOn();
		assertTrue(CallAudioManager.isSpeakerOn());

		headset(1, "No device"); // what some phones send for no real device
		assertTrue(CallAudioManager.isSpeakerOn());
		// State 1 with a real device name is the plug event that takes the audio off the speaker.
		headset(1, "Headset");
		assertFalse(CallAudioManager.isSpeakerOn());
		hangUp(call);
	}

	/**
	 * Sends the two extras that a headset-plug broadcast carries, then drains the looper so the
	 * service's receiver runs before the caller asserts.
	 */
	private void headset(int state, String name) {
		context.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("name", name));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a push receive intent addressed to this package. "from" is the configured sender id,
	 * "nType" is the type code (these tests use 0 for a message, 2 for a call and x for an unknown
	 * type), "body" is the text, and "fromKey" is PEER's sip URI.
	 */
	private static Intent push(String nType, String body) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("from", AppConfig.senderId).putExtra("nType", nType)
				.putExtra("body", body).putExtra("fromKey", "sip:" + PEER);
	}

	/** Delivers a push as Android does and runs the service that its receiver starts. */
	private Intent deliver(Intent push) {
		shadowOf(context).grantPermissions("com.google.android.c2dm.permission.SEND");
		context.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver asks for GCMIntentService, which Robolectric only records; it is then built
		// and started here so the push is handled.
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		return started;
	}

	@Test
	public void messagePushRaisesNotification() throws Exception {
		deliver(push("0", "Hello there"));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted by the service's work, so the test polls rather than
		// asserting at once.
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The title is PEER's bare number, not the sip URI from fromKey.
		assertEquals(PEER, n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello there", n.extras.getString(Notification.EXTRA_TEXT));
		// Android 8 and later show a notice only on a channel that the app created
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));
	}

	@Test
	public void pushWithoutSenderOrWithUnknownTypeOrFromOpenChatShowsNothing() throws Exception {
		Intent noSender = push("0", "Hello");
		noSender.removeExtra("fromKey");
		// Three pushes that each must show nothing: one without fromKey, one with the unknown type
		// x, and a valid message.
		Intent[] pushes = { noSender, push("x", "Hello"), push("0", "Hello") };
		for (Intent push : pushes) {
			// the last one comes from the contact whose chat is open
			ImManager.defaultSender = push == pushes[2] ? PEER : null;
			deliver(push);
			// The latest wake lock being released is taken as the sign that this push's handling
			// ended before the next push is sent.
			waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		}
		// Cleared so no later test sees an open chat.
		ImManager.defaultSender = null;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void callPushStartsRegistrationInBackground() throws Exception {
		// an account signed in on an earlier run, and a process that the push starts
		registered();
		// Unregistering, marking accounts unloaded and clearing the last account mimic a process
		// started cold by the push.
		RegistrationManager.unregister();
		waitFor(() -> RegistrationManager.registrationState == RegistrationState.UNREGISTERED);
		AccountManager.loaded = false;
		AccountManager.lastAccount = null;

		deliver(push("2", "call"));
		// peek is polled because it leaves the intent queued; get then takes it.
		waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
		Intent main = shadowOf(context).getNextStartedActivity();
		assertEquals(Client.class.getName(), main.getComponent().getClassName());
		// Defaults to true, so a missing extra fails as well as a true one.
		assertFalse(main.getBooleanExtra("fromActivity", true));
		Robolectric.buildActivity(Client.class, main).setup();
		// Registration completes only after the main screen the push started is created.
		waitFor(() -> RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL);
		assertEquals(ME, AccountManager.registeredAccount);
		// Play services are absent from the device, so no push token is asked for
		assertTrue(context.getSharedPreferences("Client", 0).getString("registration_id", "").isEmpty());
		// that process ends here: the other tests are starts in the foreground
		RegistrationManager.foreground = true;
	}

	@Test
	public void stackOpeningSoundDevicePutsAudioInCallModeAndBack() throws Exception {
		registered();
		// The same AudioManager that the call audio code changes, so its values show what the
		// stack applied.
		AudioManager am = CallAudioManager.audioManager;
		int stream = AudioManager.STREAM_VOICE_CALL;
		// Volume 1 and a muted microphone are the pre-call values that must come back after the
		// call.
		am.setStreamVolume(stream, 1, 0);
		am.setMicrophoneMute(true);

		SipCall call = activeCallTo(PEER);
		// The in-call volume is the stream's maximum times the configured fraction, cut down to an
		// int; a maximum of 5 with a fraction of 0.8 would give 4.
		int inCall = (int) (am.getStreamMaxVolume(stream) * Float.parseFloat(AppConfig.initialVolumeLevel));
		waitFor(() -> am.getStreamVolume(stream) == inCall);
		assertFalse(am.isMicrophoneMute());

		hangUp(call);
		// Hanging up restores both values exactly as set before the call.
		assertEquals(1, am.getStreamVolume(stream));
		assertTrue(am.isMicrophoneMute());
	}
}
