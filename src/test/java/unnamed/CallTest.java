package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import operator.Subscribers;

/**
 * Voice calls with a registered account, the SIP stand-in playing the server and the far end:
 * an outgoing call that connects and ends in the history, a call to an unknown number that ends
 * in the app's 404 message, and an incoming call that rings, is answered and ends in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	private static final String ME = "992901110001";
	private static final String PEER = "992901110002";

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void registered() throws Exception {
		// Robolectric's media player plays only the sources it is told of: the app's ring tones.
		for (int sound : new int[] { ResIdsColor.tertiaryId, ResIdsColor.quaternaryId }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(
					"android.resource://" + context.getPackageName() + "/" + sound)),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		if (RegistrationManager.registrationState != RegistrationState.REGISTERED) {
			// a phone without contacts: the buddy list sync waits for the contacts to be read
			Robolectric.buildContentProvider(NoContacts.class).create(ContactsContract.AUTHORITY);
			// the start that the main screen makes: settings, error texts, stored accounts
			RegistrationManager.initialize(context, null, true);
			Subscribers.setPassword(ME, "secret1");
			Subscribers.setPassword(PEER, "secret2");
			Account account = new Account();
			account.setUsername(ME);
			account.setPassword("secret1");
			account.setEnabled(true);
			if (AccountManager.accounts == null) {
				AccountManager.accounts = new ConcurrentHashMap<String, Account>();
			}
			AccountManager.accounts.put(ME, account);
			// registerAccount waits for the final state, as on the app's registering threads
			new Thread(() -> RegistrationManager.registerAccount(ME)).start();
			waitFor(() -> RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL);
		}
		CallManager.reset();
	}

	/** The phone's contacts provider, holding no contacts. */
	public static class NoContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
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
		waitFor(() -> callTo(unknown) != null && callTo(unknown).getState() == CallState.CALL_ENDED);
		SipCall call = callTo(unknown);
		assertEquals(404, call.getLastStatusCode());
		assertNotNull(call.getCallUi());
		assertEquals(404, call.getCallUi().getCode());
		assertEquals(context.getString(StringIds.error404), call.getCallUi().getMessage());
	}

	@Test
	public void incomingCallRingsAndIsAnswered() throws Exception {
		int id = pjsua.farEndCall(PEER, false);
		assertTrue(id >= 0);
		waitFor(() -> CallManager.getRingingIncomingCall() != null);
		SipCall call = CallManager.getRingingIncomingCall();
		assertEquals(id, call.getCallIndex());
		assertEquals(PEER, call.getIncomingNumber());

		CallManager.answerCall(id);
		waitFor(() -> call.getState() == CallState.ACTIVE);
		assertTrue(call.hasStarted());

		pjsua.farEndHangup(id);
		waitFor(() -> call.getState() == CallState.CALL_ENDED && pjsua.call_get_count() == 0);
		CallHistoryManager.reloadCallHistory(new boolean[] { true });
		assertEquals(CallLog.Calls.INCOMING_TYPE, CallHistoryManager.getRecords(PEER).get(0).getType());
	}
}
