package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_call_media_status;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import operator.Subscribers;
import tj.tcell.client.android.common.src.phonestates.ClientService;
import tj.tcell.client.android.phone.common.ui.call.CallCard;
import tj.tcell.client.android.phone.common.ui.call.Client;
import tj.tcell.client.android.phone.common.ui.call.InCallScreen;
import tj.tcell.client.android.phone.common.ui.call.NotificationDialogActivity;
import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;
import tj.tcell.client.android.phone.common.ui.userprofile.ChangeLanguageActivity;

/**
 * Voice calls with a registered account, the SIP stand-in playing the server and the far end:
 * an outgoing call that connects and ends in the history; a number dialed on the dialer's keypad;
 * the Dialer tab's keypad, each key laid out in the tab's area and taking a tap;
 * the in-call screen that the app brings up (its card, mute, speaker and DTMF keypad, the end of
 * the call by End or the side button, its controls in the language picked since its last call); a call to an unknown number that ends in the app's 404 message on that screen; an
 * incoming call that rings and is answered or declined on the screen, and its notice.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	private static final String ME = "992901110001";
	private static final String PEER = "992901110002";
	private static final String OTHER = "992901110003";

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void registered() throws Exception {
		TestPhone.ringTones();
		if (RegistrationManager.registrationState != RegistrationState.REGISTERED) {
			// a phone without contacts: the buddy list sync waits for the contacts to be read
			Robolectric.buildContentProvider(TestPhone.NoContacts.class).create(ContactsContract.AUTHORITY);
			Subscribers.setPassword(ME, "secret1");
			Subscribers.setPassword(PEER, "secret2");
			TestPhone.signIn(ME, "secret1");
		}
		CallManager.reset();
		// each test has its own application object: the notices are posted from this one
		NotificationHelper.initNotifications(context);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// the main looper's clock moves with the real one, so delayed messages come due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SipCall callTo(String number) {
		for (Object call : CallManager.callIdCallTable.values()) {
			if (number.equals(((SipCall) call).getDialedNumber())) {
				return (SipCall) call;
			}
		}
		return null;
	}

	/** The intent that the app starts the in-call screen with for a call. */
	private static Intent inCallIntent() throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getAction() != null && next.getAction().endsWith(".action.INCALL")) {
				started[0] = next;
			}
			return started[0] != null;
		});
		return started[0];
	}

	/** The in-call screen that the app starts for a call, built from the intent it sent. */
	private static InCallScreen inCallScreen() throws Exception {
		return Robolectric.buildActivity(InCallScreen.class, inCallIntent()).setup().get();
	}

	/** A finger down and up on a key. */
	private static void press(View key) {
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static final int[] DIALER_KEYS = { ViewIds.keyZero, ViewIds.keyOne, ViewIds.keyTwo, ViewIds.keyThree,
			ViewIds.keyFour, ViewIds.keyFive, ViewIds.keySix, ViewIds.keySeven, ViewIds.keyEight, ViewIds.keyNine };

	@Test
	public void outgoingCallConnectsAndEndsInHistory() throws Exception {
		waitFor(() -> CallManager.callStartTimer == null);
		CallHistoryManager.reloadCallHistory(new boolean[] { true });
		int before = CallHistoryManager.getRecords(PEER).size();
		assertTrue(CallManager.makeCall(PEER, context, false));
		waitFor(() -> callTo(PEER) != null && callTo(PEER).getState() == CallState.ACTIVE);
		SipCall call = callTo(PEER);
		assertEquals(CallDirection.OUTGOING, call.getDirection());

		assertTrue(CallManager.hangupCall(call.getCallIndex(), null));
		waitFor(() -> call.getState() == CallState.CALL_ENDED && pjsua.call_get_count() == 0);

		CallHistoryManager.reloadCallHistory(new boolean[] { true });
		assertEquals(before + 1, CallHistoryManager.getRecords(PEER).size());
		CallRecord record = CallHistoryManager.getRecords(PEER).get(0);
		assertEquals(CallLog.Calls.OUTGOING_TYPE, record.getType());
	}

	@Test
	public void unknownNumberEndsWithNotFoundMessage() throws Exception {
		String unknown = "992909999999";
		waitFor(() -> CallManager.callStartTimer == null);
		assertTrue(CallManager.makeCall(unknown, context, false));
		InCallScreen screen = inCallScreen();
		SipCall call = CallManager.foregroundCall;
		waitFor(() -> call.getState() == CallState.IDLE);
		assertEquals(404, call.getLastStatusCode());
		assertNotNull(call.getCallUi());
		assertEquals(404, call.getCallUi().getCode());
		assertEquals(context.getString(StringIds.error404), call.getCallUi().getMessage());
		// the screen stays with the message and the panel (redial, message, ...) until it is closed
		CallCard card = screen.findViewById(ViewIds.callCard);
		assertEquals(context.getString(StringIds.error404), card.getUpperTitleView().getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(ViewIds.buttonPanel).getVisibility());
		// each of the panel's buttons says what its click does
		StringBuilder labels = new StringBuilder();
		for (int id : new int[] { ViewIds.endCallButton, ViewIds.speakerButton, ViewIds.keypadButton,
				ViewIds.bluetoothButton, ViewIds.holdButton }) {
			labels.append('[').append(((TextView) screen.findViewById(id)).getText()).append(']');
		}
		assertEquals("[Close][Send SMS][Redial][Chat][Call the number]", labels.toString());
		// Call the number calls it again (once the app takes a new call)
		waitFor(() -> CallManager.callStartTimer == null);
		screen.findViewById(ViewIds.holdButton).performClick();
		waitFor(() -> CallManager.foregroundCall != call);
		SipCall again = CallManager.foregroundCall;
		assertEquals(unknown, Utils.extractNumber(again.getDialedNumber()));
		waitFor(() -> again.getState() == CallState.IDLE);
		assertFalse(shadowOf(screen).isTaskMovedToBack());
		screen.findViewById(ViewIds.endCallButton).performClick();
		assertTrue(shadowOf(screen).isTaskMovedToBack());
	}

	@Test
	public void incomingCallRingsAndIsAnsweredOnScreen() throws Exception {
		int id = pjsua.farEndCall(PEER, false);
		assertTrue(id >= 0);
		InCallScreen screen = inCallScreen();
		SipCall call = CallManager.getRingingIncomingCall();
		assertEquals(id, call.getCallIndex());
		assertEquals(PEER, call.getIncomingNumber());
		assertTrue(Ringer.isRinging());
		assertEquals(View.VISIBLE, screen.findViewById(ViewIds.answerButton).getVisibility());
		assertEquals(PEER, ((TextView) screen.findViewById(ViewIds.name)).getText().toString());
		assertEquals(context.getString(StringIds.card_title_incoming),
				((CallCard) screen.findViewById(ViewIds.callCard)).getUpperTitleView().getText().toString());

		View controls = screen.findViewById(tj.tcell.client.android.phone.chigap.R.id.inCallControls);
		assertEquals(View.GONE, controls.getVisibility());
		screen.findViewById(ViewIds.answerButton).performClick();
		// the screen shows the call controls once it has heard of the answered call
		waitFor(() -> call.getState() == CallState.ACTIVE && controls.getVisibility() == View.VISIBLE);
		assertTrue(call.hasStarted());
		assertFalse(Ringer.isRinging());

		pjsua.farEndHangup(id);
		waitFor(() -> call.getState() == CallState.IDLE && shadowOf(screen).isTaskMovedToBack());
		CallHistoryManager.reloadCallHistory(new boolean[] { true });
		assertEquals(CallLog.Calls.INCOMING_TYPE, CallHistoryManager.getRecords(PEER).get(0).getType());
	}

	@Test
	public void incomingCallIsDeclinedOnScreen() throws Exception {
		pjsua.farEndCall(PEER, false);
		InCallScreen screen = inCallScreen();
		SipCall call = CallManager.getRingingIncomingCall();
		screen.findViewById(ViewIds.rejectButton).performClick();
		waitFor(() -> call.getState() == CallState.IDLE && shadowOf(screen).isTaskMovedToBack());
		assertEquals(486, call.getLastStatusCode());
		assertEquals(CallState.IDLE, call.getState());
		assertFalse(Ringer.isRinging());
		assertEquals(0, pjsua.call_get_count());
	}

	@Test
	public void numberDialedOnKeypadIsCalled() throws Exception {
		waitFor(() -> CallManager.callStartTimer == null);
		TwelveKeyDialer dialer = Robolectric.buildActivity(TwelveKeyDialer.class).setup().get();
		for (char digit : PEER.toCharArray()) {
			press(dialer.findViewById(DIALER_KEYS[digit - '0']));
		}
		assertEquals(PEER, TwelveKeyDialer.getNumberField(dialer).getText().toString());
		// the call button takes a press 2 s after the last one (none yet)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TwelveKeyDialer.getCallButton(dialer).performClick();

		inCallScreen();
		waitFor(() -> callTo(PEER) != null && callTo(PEER).getState() == CallState.ACTIVE);
		assertEquals("", TwelveKeyDialer.getNumberField(dialer).getText().toString());
		assertEquals(CallDirection.OUTGOING, callTo(PEER).getDirection());
		SipCall call = callTo(PEER);
		CallManager.hangupCall(call.getCallIndex(), null);
		waitFor(() -> call.getState() == CallState.CALL_ENDED || call.getState() == CallState.IDLE);
	}

	/** The view's box in its window, asserted to lie wholly inside the window. */
	private static int[] boxInWindow(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View window = view.getRootView();
		String name = view.getResources().getResourceEntryName(view.getId());
		assertTrue(name + " at " + at[0] + "," + at[1], at[0] >= 0 && at[1] >= 0
				&& at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
		return new int[] { at[0], at[1], view.getWidth(), view.getHeight() };
	}

	/** A finger down and up at the middle of the view, through its window as a tap reaches it. */
	private static void tap(View view) {
		int[] box = boxInWindow(view);
		float x = box[0] + box[2] / 2f;
		float y = box[1] + box[3] / 2f;
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dialerTabShowsItsKeypadAndEachKeyTakesATap() throws Exception {
		// the Dialer tab's screen, started as the main screen's tab host starts it, in the 320x419
		// that the tab host leaves its content on the 320x470 screen (Robolectric's tab host lays
		// out no tab content itself)
		Client client = Robolectric.buildActivity(Client.class).setup().get();
		TabHost tabs = client.findViewById(android.R.id.tabhost);
		Intent content = shadowOf(shadowOf(tabs).getSpecByTag(Client.TAB_DIALER)).getContentAsIntent();
		ActivityController<TwelveKeyDialer> tab = Robolectric.buildActivity(TwelveKeyDialer.class, content);
		shadowOf(tab.get()).setParent(client);
		TwelveKeyDialer dialer = tab.setup().get();
		dialer.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 419);
		View shown = dialer.getWindow().getDecorView();
		int[] keys = { ViewIds.keyOne, ViewIds.keyTwo, ViewIds.keyThree, ViewIds.keyFour, ViewIds.keyFive, ViewIds.keySix,
				ViewIds.keySeven, ViewIds.keyEight, ViewIds.keyNine, ViewIds.keyStar, ViewIds.keyZero, ViewIds.keyPound };
		for (int key : keys) {
			TestPhone.assertShown(shown, key);
			tap(dialer.findViewById(key));
		}
		assertEquals("123456789*0#", TwelveKeyDialer.getNumberField(dialer).getText().toString());
		TestPhone.assertShown(shown, ViewIds.callButton, ViewIds.alternateCallButton, ViewIds.backspaceButton);
		boxInWindow(dialer.findViewById(ViewIds.callButton));
		boxInWindow(dialer.findViewById(ViewIds.alternateCallButton));
		tap(dialer.findViewById(ViewIds.backspaceButton));
		assertEquals("123456789*0", TwelveKeyDialer.getNumberField(dialer).getText().toString());
	}

	@Test
	public void inCallScreenShowsCallAndActsOnIt() throws Exception {
		waitFor(() -> CallManager.callStartTimer == null);
		assertTrue(CallManager.makeCall(PEER, context, false));
		InCallScreen screen = inCallScreen();
		CallCard card = screen.findViewById(ViewIds.callCard);
		// the card shows the running time once the screen has heard of the answer
		waitFor(() -> callTo(PEER) != null && callTo(PEER).getState() == CallState.ACTIVE
				&& card.callTimer.getVisibility() == View.VISIBLE);
		SipCall call = callTo(PEER);
		assertEquals(PEER, ((TextView) card.findViewById(ViewIds.name)).getText().toString());
		View shown = screen.getWindow().getDecorView();
		TestPhone.assertShown(shown, ViewIds.mainLayout, ViewIds.dialpadContainer, ViewIds.callCard);
		// the call's controls show, the panel for after a failed call does not
		TestPhone.assertShown(shown, ViewIds.rejectButton, ViewIds.muteButton, ViewIds.speakerToggleButton,
				ViewIds.showDialpadButton, ViewIds.swapButton);
		assertEquals(View.GONE, screen.findViewById(ViewIds.buttonPanel).getVisibility());

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		screen.findViewById(ViewIds.muteButton).performClick();
		assertTrue(audio.isMicrophoneMute());
		assertTrue(((ToggleButton) screen.findViewById(ViewIds.muteButton)).isChecked());
		screen.findViewById(ViewIds.speakerToggleButton).performClick();
		assertTrue(audio.isSpeakerphoneOn());

		screen.findViewById(ViewIds.showDialpadButton).performClick();
		// the dialpad opens in the call card's place
		TestPhone.assertShown(shown, ViewIds.dtmfDialer, ViewIds.dialpad, ViewIds.one, ViewIds.pound);
		assertFalse(screen.findViewById(ViewIds.dialpadContainer).isShown());
		press(screen.findViewById(ViewIds.one));
		press(screen.findViewById(ViewIds.pound));
		assertEquals("1#", pjsua.farEndDtmf(call.getCallIndex()));

		screen.findViewById(ViewIds.rejectButton).performClick();
		// the screen goes back, and with it the task: the user is where the call began
		waitFor(() -> call.getState() == CallState.IDLE && shadowOf(screen).isTaskMovedToBack());
		// the next call starts with the microphone on and the speaker off
		assertFalse(audio.isMicrophoneMute());
		assertFalse(audio.isSpeakerphoneOn());

		// and its keypad's tones reach that call too
		waitFor(() -> CallManager.callStartTimer == null);
		assertTrue(CallManager.makeCall(PEER, context, false));
		InCallScreen next = inCallScreen();
		waitFor(() -> callTo(PEER) != null && callTo(PEER).getState() == CallState.ACTIVE);
		SipCall second = callTo(PEER);
		next.findViewById(ViewIds.showDialpadButton).performClick();
		press(next.findViewById(ViewIds.two));
		assertEquals("2", pjsua.farEndDtmf(second.getCallIndex()));
		CallManager.hangupCall(second.getCallIndex(), null);
		waitFor(() -> pjsua.call_get_count() == 0);
	}

	@Test
	public void sideButtonEndsTheCall() throws Exception {
		waitFor(() -> CallManager.callStartTimer == null);
		assertTrue(CallManager.makeCall(PEER, context, false));
		InCallScreen screen = inCallScreen();
		waitFor(() -> callTo(PEER) != null && callTo(PEER).getState() == CallState.ACTIVE);
		SipCall call = callTo(PEER);
		TestPhone.assertShown(screen.getWindow().getDecorView(), ViewIds.sideButton);
		screen.findViewById(ViewIds.sideButton).performClick();
		waitFor(() -> call.getState() == CallState.IDLE && shadowOf(screen).isTaskMovedToBack());
		assertEquals(0, pjsua.call_get_count());
	}

	@Test
	public void keptInCallScreenShowsTheLanguagePickedSinceItsLastCall() throws Exception {
		waitFor(() -> CallManager.callStartTimer == null);
		assertTrue(CallManager.makeCall(PEER, context, false));
		ActivityController<InCallScreen> controller = Robolectric.buildActivity(InCallScreen.class, inCallIntent()).setup();
		waitFor(() -> callTo(PEER) != null && callTo(PEER).getState() == CallState.ACTIVE);
		SipCall first = callTo(PEER);
		controller.get().findViewById(ViewIds.rejectButton).performClick();
		waitFor(() -> first.getState() == CallState.IDLE && shadowOf(controller.get()).isTaskMovedToBack());
		controller.pause().stop();
		try {
			ChangeLanguageActivity languages = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
			shadowOf(languages.getListView()).populateItems();
			shadowOf(languages.getListView()).clickFirstItemContainingText("Русский");
			waitFor(() -> CallManager.callStartTimer == null);
			assertTrue(CallManager.makeCall(PEER, context, false));
			// the new call brings the kept screen to the front: its toggles read Russian as it comes up
			controller.newIntent(inCallIntent()).restart().resume();
			InCallScreen screen = controller.get();
			assertEquals("Без звука Динамик Клавиатура", ((TextView) screen.findViewById(ViewIds.muteButton)).getText()
					+ " " + ((TextView) screen.findViewById(ViewIds.speakerToggleButton)).getText() + " "
					+ ((TextView) screen.findViewById(ViewIds.showDialpadButton)).getText());
			waitFor(() -> callTo(PEER) != null && callTo(PEER).getState() == CallState.ACTIVE);
			SipCall second = callTo(PEER);
			screen.findViewById(ViewIds.rejectButton).performClick();
			waitFor(() -> second.getState() == CallState.IDLE);
		} finally {
			Utils.applyLocale("en");
		}
	}

	/** The caller, PEER, is in the phone book as Ann Peer. */
	private static void callerInPhoneBook() {
		Contact contact = new Contact();
		contact.setName("7");
		contact.setDisplayName("Ann Peer");
		ContactDetail number = new ContactDetail();
		number.setNumber(PEER);
		contact.setPhoneNumbers(Collections.singletonList(number));
		ContactManager2.contactsById.put("7", contact);
	}

	@Test
	public void incomingNoticeNamesTheCaller() throws Exception {
		callerInPhoneBook();
		// the phone's own line rings (as PhoneStateChangeListener records it): the app's call
		// does not ring over it, the incoming call notice tells of it
		CallManager.hasActiveCallFlag = true;
		try {
			int id = pjsua.farEndCall(PEER, false);
			InCallScreen screen = inCallScreen();
			assertFalse(Ringer.isRinging());
			assertEquals("Ann Peer", ((TextView) screen.findViewById(ViewIds.name)).getText().toString());
			NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			List<String> texts = new ArrayList<String>();
			for (Notification notice : shadowOf(notices).getAllNotifications()) {
				texts.add(String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));
			}
			assertTrue(texts.toString(), texts.contains("Ann Peer"));
			pjsua.farEndHangup(id);
			waitFor(() -> pjsua.call_get_count() == 0);
		} finally {
			CallManager.hasActiveCallFlag = false;
			ContactManager2.contactsById.remove("7");
			ContactManager2.idByNumber.clear();
		}
	}

	@Test
	public void dialerKeysEditTheNumberAndAnEmptyCallRecallsTheLastOne() throws Exception {
		waitFor(() -> CallManager.callStartTimer == null);
		TwelveKeyDialer dialer = Robolectric.buildActivity(TwelveKeyDialer.class).setup().get();
		TextView field = TwelveKeyDialer.getNumberField(dialer);
		press(dialer.findViewById(ViewIds.keyNine));
		press(dialer.findViewById(ViewIds.keyStar));
		assertEquals(View.VISIBLE, dialer.findViewById(ViewIds.backspaceButton).getVisibility());
		TestPhone.assertShown(dialer.getWindow().getDecorView(), ViewIds.actionBar); // what the number finds
		dialer.findViewById(ViewIds.backspaceButton).performClick();
		assertEquals("9", field.getText().toString());
		// a long press on zero puts a plus in its place; a long press on backspace clears all
		press(dialer.findViewById(ViewIds.keyZero));
		dialer.findViewById(ViewIds.keyZero).performLongClick();
		assertEquals("9+", field.getText().toString());
		dialer.findViewById(ViewIds.backspaceButton).performLongClick();
		assertEquals("", field.getText().toString());
		assertEquals(View.INVISIBLE, dialer.findViewById(ViewIds.backspaceButton).getVisibility());

		// with nothing typed, the call button brings back the account's last number and calls nobody
		CallManager.callStateTable.put(AccountManager.getCurrentAccount().getAccountKey(), PEER);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TwelveKeyDialer.getCallButton(dialer).performClick();
		assertEquals(PEER, field.getText().toString());
		assertEquals(0, pjsua.call_get_count());
		assertNull(callTo(PEER));
	}

	@Test
	public void volumeKeySilencesTheRingingCall() throws Exception {
		pjsua.farEndCall(PEER, false);
		InCallScreen screen = inCallScreen();
		SipCall call = CallManager.getRingingIncomingCall();
		assertTrue(Ringer.isRinging());
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(Ringer.isRinging());
		assertEquals(CallState.INCOMING, call.getState());
		screen.findViewById(ViewIds.rejectButton).performClick();
		waitFor(() -> call.getState() == CallState.IDLE);
	}

	@Test
	public void callToOwnNumberShowsBusy() throws Exception {
		waitFor(() -> CallManager.callStartTimer == null);
		assertTrue(CallManager.makeCall(ME, context, false));
		InCallScreen screen = inCallScreen();
		SipCall call = CallManager.foregroundCall;
		waitFor(() -> call.getState() == CallState.IDLE);
		assertEquals(486, call.getLastStatusCode());
		assertEquals(CallState.CALLED_PARTY_BUSY, call.getPreviousState());
		assertEquals(context.getString(StringIds.card_title_busy),
				((CallCard) screen.findViewById(ViewIds.callCard)).getUpperTitleView().getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(ViewIds.buttonPanel).getVisibility());
	}

	@Test
	public void answeringASecondCallHoldsTheActiveOneUntilItEnds() throws Exception {
		SettingsManager.putPrefixedBoolean("activate_call_hold", true);
		Robolectric.buildService(ClientService.class).create(); // as the main screen starts it
		try {
			waitFor(() -> CallManager.callStartTimer == null);
			assertTrue(CallManager.makeCall(PEER, context, false));
			ActivityController<InCallScreen> shown = Robolectric.buildActivity(InCallScreen.class, inCallIntent()).setup();
			InCallScreen screen = shown.get();
			waitFor(() -> callTo(PEER) != null && callTo(PEER).getState() == CallState.ACTIVE);
			SipCall first = callTo(PEER);

			int second = pjsua.farEndCall(OTHER, false);
			shown.newIntent(inCallIntent()); // the screen comes to the front for the ringing call
			waitFor(() -> CallManager.foregroundCall.getCallIndex() == second
					&& CallManager.foregroundCall.getState() == CallState.INCOMING);
			screen.findViewById(ViewIds.answerButton).performClick();
			waitFor(() -> first.getState() == CallState.LOCALLY_HELD
					&& CallManager.foregroundCall.getState() == CallState.ACTIVE);
			assertEquals(second, CallManager.getActiveCall().getCallIndex());
			assertEquals(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD, pjsua.farEndMedia(first.getCallIndex()));
			assertEquals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE, pjsua.farEndMedia(second));

			// the second call ends: the first is taken off hold and the screen shows it with its controls
			pjsua.farEndHangup(second);
			shown.newIntent(inCallIntent());
			View controls = screen.findViewById(tj.tcell.client.android.phone.chigap.R.id.inCallControls);
			waitFor(() -> first.getState() == CallState.ACTIVE && CallManager.foregroundCall == first && controls.isShown());
			assertEquals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE, pjsua.farEndMedia(first.getCallIndex()));
			assertEquals(PEER, ((TextView) screen.findViewById(ViewIds.name)).getText().toString());
			CallManager.hangupCall(first.getCallIndex(), null);
			waitFor(() -> pjsua.call_get_count() == 0);
		} finally {
			SettingsManager.putPrefixedBoolean("activate_call_hold", false);
		}
	}

	@Test
	public void incomingCallNoticeDialogIsDismissed() throws Exception {
		// the phone's own line is busy: the app's call does not ring, its notice pops up instead
		callerInPhoneBook();
		CallManager.hasActiveCallFlag = true;
		try {
			int id = pjsua.farEndCall(PEER, false);
			inCallScreen();
			Intent[] started = new Intent[1];
			waitFor(() -> {
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null && next.getComponent() != null
						&& NotificationDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
					started[0] = next;
				}
				return started[0] != null;
			});
			ActivityController<NotificationDialogActivity> shownNotice = Robolectric.buildActivity(NotificationDialogActivity.class, started[0]).setup();
			NotificationDialogActivity notice = shownNotice.get();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Ann Peer\n", ((TextView) dialog.findViewById(ViewIds.message)).getText().toString());
			// the notice of a later call comes to the same screen, which then shows its caller
			shownNotice.newIntent(new Intent(started[0]).putExtra("dialogMsg", "Bob Other"));
			dialog = ShadowDialog.getLatestDialog();
			assertEquals("Bob Other\n", ((TextView) dialog.findViewById(ViewIds.message)).getText().toString());
			ViewGroup buttons = dialog.findViewById(ViewIds.buttonRow);
			for (int i = 0; i < buttons.getChildCount(); i++) {
				TextView button = (TextView) buttons.getChildAt(i);
				if (context.getString(StringIds.dismiss).equals(button.getText().toString())) {
					button.performClick();
				}
			}
			assertTrue(notice.isFinishing());
			NotificationManager notices = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(0, shadowOf(notices).size());
			pjsua.farEndHangup(id);
			waitFor(() -> pjsua.call_get_count() == 0);
		} finally {
			CallManager.hasActiveCallFlag = false;
			ContactManager2.contactsById.remove("7");
			ContactManager2.idByNumber.clear();
		}
	}
}
