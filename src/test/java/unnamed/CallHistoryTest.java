package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_call_info;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.call.Client;
import tj.tcell.client.android.phone.common.ui.call.InCallScreen;
import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;
import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;
import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;
import tj.tcell.client.android.phone.common.ui.contacts.ContactsTest;
import tj.tcell.client.android.phone.common.ui.contacts.ViewContactActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * The recent-calls tab with a registered account, the SIP stand-in playing the server and the far
 * end: calls made, received and missed (and missed calls that the server reports) are listed
 * newest first and counted on the tab's badge; a row's menu calls back, messages (a buddy's number)
 * or adds the number, a row opens the number's calls, the log is cleared after a confirmation, and
 * an empty log shows its empty view. The call details screen shows the entry of the phone's call
 * log that the host opens it with.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

	/**
	 * Each number is a separate subscriber; only ME, PEER and CALLER get passwords in setup, while
	 * MISSED and REPORTED appear only as caller numbers the far end or the server uses.
	 */
	private static final String ME = "992901120001";
	private static final String PEER = "992901120002";
	private static final String CALLER = "992901120003";
	private static final String MISSED = "992901120004";
	private static final String REPORTED = "992901120005";
	/** An app user whom only the message test keeps as a phone contact and buddy. */
	private static final String FRIEND = "992901120006";

	/**
	 * The Robolectric application, used for makeCall, the content resolver, string lookups and the
	 * clipboard.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void registered() throws Exception {
		TestPhone.ringTones();
		// Registration state is static, so the contacts provider, the passwords and the sign-in
		// are set up only while the account is not yet registered.
		if (RegistrationManager.registrationState != RegistrationState.REGISTERED) {
			// as in CallTest: a phone without contacts, then the account registers once per class
			Robolectric.buildContentProvider(TestPhone.NoContacts.class).create(ContactsContract.AUTHORITY);
			Subscribers.setPassword(ME, "secret1");
			Subscribers.setPassword(PEER, "secret2");
			Subscribers.setPassword(CALLER, "secret3");
			TestPhone.signIn(ME, "secret1");
		}
		// Clears the call state a previous test may have left behind before this test places or
		// takes calls.
		CallManager.reset();
		// Android's clock (the list's "today") reads the time the app writes its records with
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// each test starts with an empty log, cleared as the user clears it: the list's Clear, confirmed
		RecentCallsListActivity list = openList();
		// An empty log is left alone, so no confirmation dialog is opened or answered.
		if (!rows(list).isEmpty()) {
			// Menu item id 2 is the Clear that clearingAsksFirstThenEmptiesTheList confirms below;
			// clickMenuItem returns false if no such item fired.
			assertTrue(shadowOf(list).clickMenuItem(2));
			// Runs the posted work so the confirmation dialog exists before it is looked up.
			shadowOf(Looper.getMainLooper()).idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the deletion that the positive button started, so the test begins on an empty
			// list.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Polls the condition against a 5 s wall-clock limit and fails with "timed out" once it
	 * passes. Every round idles the main looper so callbacks posted by the SIP threads run. The
	 * final idle also runs whatever the last change posted before the caller goes on.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first call whose dialed number matches, or null when no call does; incoming
	 * calls are found through CallManager.getRingingIncomingCall instead.
	 */
	private static SipCall callTo(String number) {
		List<Object> calls;
		// The values are copied while holding the table's lock, so the loop below reads a snapshot
		// even if SIP callbacks change the table during the search.
		synchronized (CallManager.callIdCallTable) {
			calls = new ArrayList<Object>(CallManager.callIdCallTable.values());
		}
		for (Object call : calls) {
			if (number.equals(((SipCall) call).getDialedNumber())) {
				return (SipCall) call;
			}
		}
		return null;
	}

	private void outgoingCall(String number) throws Exception {
		// The tests wait for callStartTimer to be cleared before every makeCall.
		waitFor(() -> CallManager.callStartTimer == null);
		assertTrue(CallManager.makeCall(number, context, false));
		// Waits until the call shows up in the table and the far end has answered it.
		waitFor(() -> callTo(number) != null && callTo(number).getState() == CallState.ACTIVE);
		SipCall call = callTo(number);
		CallManager.hangupCall(call.getCallIndex(), null);
		waitFor(() -> call.isEnded() && pjsua.call_get_count() == 0);
		// as the in-call screen does when it closes
		CallManager.clearEndedCalls();
	}

	private void incomingCall(String from, boolean answer) throws Exception {
		int id = pjsua.farEndCall(from, false);
		// ringing: the app has sent its 180
		waitFor(() -> CallManager.getRingingIncomingCall() != null
				&& CallManager.getRingingIncomingCall().getState() == CallState.INCOMING);
		// Captured before the hangup because getRingingIncomingCall stops returning this call once
		// it ends.
		SipCall call = CallManager.getRingingIncomingCall();
		if (answer) {
			CallManager.answerCall(id);
			waitFor(() -> call.getState() == CallState.ACTIVE);
		}
		pjsua.farEndHangup(id);
		waitFor(() -> call.isEnded() && pjsua.call_get_count() == 0);
		// as the in-call screen does when it closes
		CallManager.clearEndedCalls();
	}

	/**
	 * setup takes the activity through create, start and resume, and the idle runs whatever
	 * loading it posted, so the rows are ready on return.
	 */
	private RecentCallsListActivity openList() {
		RecentCallsListActivity activity = Robolectric.buildActivity(RecentCallsListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The rows of the list as shown: number, type, time. */
	private static List<String> rows(RecentCallsListActivity activity) {
		ListView list = activity.findViewById(ViewIds.callList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, ViewIds.eM) + " | " + text(row, ViewIds.aq) + " | " + text(row, ViewIds.eL));
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Index 0 is the number's newest record, since getRecords lists them newest first
	 * (aRowOpensTheNumbersCalls expects the later incoming call before the outgoing one). The
	 * HH:mm format is what a row shows for a call made today.
	 */
	private static String timeOf(String number) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(
				CallHistoryManager.getRecords(number).get(0).getDate()));
	}

	/** Long-presses the row and picks the context menu item with this title. */
	private static void contextAction(RecentCallsListActivity activity, int row, int title) {
		ListView list = activity.findViewById(ViewIds.callList);
		assertTrue(list.getChildAt(row).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getTitle().toString().equals(activity.getString(title))) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + activity.getString(title));
	}

	/** The server's missed-call notification, one missed-call element for each caller address. */
	private static void serverReportsMissed(String... fromAndTime) throws Exception {
		StringBuilder xml = new StringBuilder("<missed-call-notification>");
		for (int i = 0; i < fromAndTime.length; i += 2) {
			xml.append("<missed-call><from><").append(fromAndTime[i]).append("></from>");
			if (fromAndTime[i + 1] != null) {
				xml.append("<datetime>").append(fromAndTime[i + 1]).append("</datetime>");
			}
			xml.append("<call-type>onnet</call-type></missed-call>");
		}
		// The count is read before sending, so the wait is for the increase: four arguments mean
		// two pairs and a rise of 2.
		int before = CallHistoryManager.missedCallCount;
		assertTrue(pjsua.farEndMessage("missedcall", null, "application/missed-call-notification+xml",
				xml.append("</missed-call-notification>").toString()));
		waitFor(() -> CallHistoryManager.missedCallCount == before + fromAndTime.length / 2);
	}

	@Test
	public void callsAreListedNewestFirstAndMissedOnesCountOnTheBadge() throws Exception {
		// missedCallCount is static and survives the clearing in setup, so the badge is checked
		// against this starting value.
		int unseen = CallHistoryManager.missedCallCount;
		outgoingCall(PEER);
		incomingCall(CALLER, true);
		incomingCall(MISSED, false);
		// The server's report, sent last, is the newest entry and leads the list.
		serverReportsMissed("sip:" + REPORTED + "@example.net", null);

		Client client = Robolectric.buildActivity(Client.class).setup().get();
		TabHost tabs = client.findViewById(android.R.id.tabhost);
		View history = shadowOf(shadowOf(tabs).getSpecByTag(Client.TAB_HISTORY)).getIndicatorAsView();
		// Only the declined MISSED call and the reported one add to the count; the outgoing and
		// answered calls do not. With unseen at 0, the badge reads "2".
		assertEquals(String.valueOf(unseen + 2), text(history, ViewIds.client_tab_badge));

		RecentCallsListActivity activity = openList();
		// The order is the reverse of the order the calls took place above.
		assertEquals(List.of(
				REPORTED + " | Missed call | " + timeOf(REPORTED),
				MISSED + " | Missed call | " + timeOf(MISSED),
				CALLER + " | Mobile call | " + timeOf(CALLER),
				PEER + " | Mobile call | " + timeOf(PEER)), rows(activity));

		// opening the list counts as having seen the missed calls
		tabs.setCurrentTabByTag(Client.TAB_HISTORY);
		assertEquals(View.GONE, history.findViewById(ViewIds.client_tab_badge).getVisibility());
	}

	@Test
	public void rowActionsCallBackAndAddTheNumber() throws Exception {
		incomingCall(CALLER, true);
		RecentCallsListActivity activity = openList();

		// Row 0 is the only entry, the answered call from CALLER.
		contextAction(activity, 0, StringIds.addContact);
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddContactActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(CALLER, add.getStringExtra(AddContactActivity.phoneNumberExtra));

		contextAction(activity, 0, StringIds.call);
		// Picking Call from the menu places a real call, which the far end answers.
		waitFor(() -> callTo(CALLER) != null && callTo(CALLER).getState() == CallState.ACTIVE);
		CallManager.hangupCall(callTo(CALLER).getCallIndex(), null);
		waitFor(() -> pjsua.call_get_count() == 0);
	}

	@Test
	public void rowOfABuddysNumberOffersAMessageThatOpensItsChat() throws Exception {
		// the phone's contact for the number, and that app user on the buddy list
		Robolectric.buildContentProvider(ContactsTest.Provider.class).create(ContactsContract.AUTHORITY);
		ContactsTest.addContact(context.getContentResolver(), "Kim Ray", FRIEND);
		Subscribers.setPassword(FRIEND, "secret6");
		AppStarter.runInitTask();
		// The contact must be known before the buddy is added, and the buddy's entry must be
		// present before the message action looks it up.
		waitFor(() -> ContactManager2.findContactByNumber(FRIEND) != null);
		BuddyManager.addBuddy(FRIEND + "@" + AppConfig.defaultDomainPrimary);
		waitFor(() -> ContactManager2.findContactByNumber(FRIEND).findEntryByNumber(FRIEND) != null);

		incomingCall(FRIEND, true);
		// The controller is kept so that the activity can be recreated later under the open
		// dialog.
		ActivityController<RecentCallsListActivity> shown = Robolectric.buildActivity(RecentCallsListActivity.class).setup();
		RecentCallsListActivity activity = shown.get();
		shadowOf(Looper.getMainLooper()).idle();
		contextAction(activity, 0, StringIds.sendMessage);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
		IMActivity screen = Robolectric.buildActivity(IMActivity.class, chat).setup().get();
		assertEquals(FRIEND, text(screen.getWindow().getDecorView(), ViewIds.contact_name));

		// once the number is blocked, its message asks to unblock it first; the list, turned
		// sideways under that question, no longer knows its row and asks nothing
		String address = FRIEND + "@" + AppConfig.defaultDomainPrimary;
		BuddyManager.blockContact(address);
		waitFor(() -> BuddyManager.hasDisplayName(address));
		contextAction(activity, 0, StringIds.sendMessage);
		// The prompt is found by its fragment tag; the asserted argument is the dialog code that
		// this fragment carries.
		DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("wirofonDialogFragment");
		assertEquals(12, prompt.getArguments().getInt("tj.tcell_DIALOG_CODE_KEY_RC"));
		assertTrue(prompt.getDialog().isShowing());
		// Forgets earlier dialogs, so getLatestDialog afterwards sees only dialogs shown by the
		// recreated activity.
		ShadowDialog.reset();
		shown.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		// Unblocks the number and waits until hasDisplayName is false again, undoing the block
		// before the test ends.
		BuddyManager.unblockContact(address);
		waitFor(() -> !BuddyManager.hasDisplayName(address));
	}

	@Test
	public void aRowOpensTheNumbersCalls() throws Exception {
		outgoingCall(PEER);
		incomingCall(PEER, true);
		// MISSED is the newest call, so it takes row 0 and PEER's entry moves to row 1.
		incomingCall(MISSED, false);
		RecentCallsListActivity activity = openList();
		ListView list = activity.findViewById(ViewIds.callList);
		// the number's two calls in a row fold into one entry
		assertEquals(PEER + " (2)", text(list.getChildAt(1), ViewIds.eM));

		// Clicks adapter position 1, the PEER entry, with item id 1; the list answers by starting
		// the contact-view screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		ViewContactActivity screen = Robolectric.buildActivity(ViewContactActivity.class, detail).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PEER, ((TextView) screen.findViewById(ViewIds.nameText)).getText().toString());
		ListView calls = screen.findViewById(ViewIds.historyList);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < calls.getAdapter().getCount(); i++) {
			View row = calls.getAdapter().getView(i, null, calls);
			shown.add(text(row, ViewIds.dw) + " " + text(row, ViewIds.dn) + " " + text(row, ViewIds.dC));
		}
		// HH:mm:ss with the default locale, matching the times the history rows show.
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
		List<CallRecord> records = CallHistoryManager.getRecords(PEER);
		// The record list is newest first, so the incoming call, made after the outgoing one,
		// comes first.
		assertEquals(List.of("Incoming - " + time.format(new Date(records.get(0).getDate())),
				"Outgoing - " + time.format(new Date(records.get(1).getDate()))), shown);

		// Message for a number that no contact holds: no chat to open, the screen stays
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// screens that the calls opened
		}
		// The queue of started activities was drained above, so the null check below can only
		// reflect this click.
		screen.findViewById(ViewIds.messageButton).performClick();
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void clearingAsksFirstThenEmptiesTheList() throws Exception {
		outgoingCall(PEER);
		RecentCallsListActivity activity = openList();
		// The first Clear is cancelled to show that nothing is deleted before the user confirms.
		assertTrue(shadowOf(activity).clickMenuItem(2));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(StringIds.confirmDeleteAccountRecords), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the negative button the single outgoing call is still listed.
		assertEquals(1, rows(activity).size());

		assertTrue(shadowOf(activity).clickMenuItem(2));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(activity).size());
		// Once the last row is gone, the empty view takes the list's place, as in
		// emptyHistoryShowsTheEmptyView.
		assertEquals(View.VISIBLE, activity.findViewById(ViewIds.emptyText).getVisibility());
	}

	@Test
	public void emptyHistoryShowsTheEmptyView() {
		// Setup has already cleared the log, so the list opens with no rows at all.
		RecentCallsListActivity activity = openList();
		ListView list = activity.findViewById(ViewIds.callList);
		assertEquals(0, list.getCount());
		// The list view itself is hidden, not only empty, while the empty text is shown.
		assertEquals(View.GONE, list.getVisibility());
		TextView empty = activity.findViewById(ViewIds.emptyText);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No recent calls", empty.getText().toString());
	}

	@Test
	public void reportedMissedCallsTakeTheServersTimeAndTheCallersNumber() throws Exception {
		outgoingCall(PEER);
		// one caller as a SIP address, one as a bare address with the time it was missed
		serverReportsMissed("sip:" + REPORTED + "@example.net", null,
				MISSED + "@example.net", "2026-01-05T08:30:00Z");
		// The report without a datetime is listed above the earlier outgoing call. The one with
		// its own datetime sorts below it and is shown by its date rather than a time.
		List<String> rows = rows(openList());
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith(REPORTED + " | Missed call"));
		assertTrue(rows.get(1), rows.get(1).startsWith(PEER + " | Mobile call"));
		// The bare address yields only its number, like the sip: form, and the server's datetime
		// of 2026-01-05 shows as 05.01.2026.
		assertEquals(MISSED + " | Missed call | 05.01.2026", rows.get(2));
	}

	@Test
	public void missedAndAnsweredCallsOfOneNumberStaySeparateAndADeletedRowGoes() throws Exception {
		incomingCall(CALLER, true);
		incomingCall(CALLER, false);
		RecentCallsListActivity activity = openList();
		// The answered call and the later missed call from the same number do not fold into one
		// entry, because their types differ.
		assertEquals(2, rows(activity).size());
		assertTrue(rows(activity).get(0).startsWith(CALLER + " | Missed call"));
		assertTrue(rows(activity).get(1).startsWith(CALLER + " | Mobile call"));

		// Deleting asks with the group-records message, and confirming removes only row 0, the
		// missed entry.
		contextAction(activity, 0, StringIds.deleteCall);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(StringIds.confirmDeleteGroupRecords), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(activity).size());
		assertTrue(rows(activity).get(0).startsWith(CALLER + " | Mobile call"));
	}

	@Test
	public void callDetailsShowTheCallLogEntryTheyAreOpenedWith() throws Exception {
		// the phone's call log (the host's provider) holds an incoming call of 2 min 5 s
		Robolectric.buildContentProvider(PhoneCallLog.class).create(CallLog.AUTHORITY);
		// One hour earlier than now, so the expected date below is a fixed past instant.
		long date = System.currentTimeMillis() - 3600000;
		ContentValues entry = new ContentValues();
		entry.put(CallLog.Calls.NUMBER, CALLER);
		entry.put(CallLog.Calls.DATE, date);
		// 125 seconds is 2 min 5 s, which the screen shows as "02:05".
		entry.put(CallLog.Calls.DURATION, 125);
		entry.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		// The returned URI ends in the new row's id, and PhoneCallLog.query selects by that last
		// segment, so the detail screen reads exactly this row.
		Uri uri = context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, entry);

		Intent open = new Intent(Intent.ACTION_VIEW, uri).setClass(context, CallDetailActivity.class);
		CallDetailActivity details = Robolectric.buildActivity(CallDetailActivity.class, open).setup().get();
		// The screen fills its fields after setup, so the test waits until a text is set before
		// reading them.
		waitFor(() -> text(details.getWindow().getDecorView(), ViewIds.cg).length() > 0);
		View screen = details.getWindow().getDecorView();
		assertFalse(details.isFinishing());
		assertEquals(CALLER, text(screen, ViewIds.cL));
		assertEquals(CALLER, text(screen, ViewIds.cg));
		// The expected date is built with the same DateUtils flags as the screen, so the check
		// does not depend on the locale.
		assertEquals(DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR), text(screen, ViewIds.eP));
		assertEquals("02:05", text(screen, ViewIds.eB));
		assertEquals("Incoming", text(screen, ViewIds.aY));

		// its actions and the panel for a number that is no contact show; copy puts the number on the clipboard
		TestPhone.assertShown(screen, ViewIds.G, ViewIds.L, ViewIds.N, ViewIds.O, ViewIds.E, ViewIds.K, ViewIds.C, ViewIds.cW);
		details.findViewById(ViewIds.K).performClick();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(CALLER, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void callDetailsCallBringsUpTheInCallScreenWhoseEndEndsTheCall() throws Exception {
		Robolectric.buildContentProvider(PhoneCallLog.class).create(CallLog.AUTHORITY);
		ContentValues entry = new ContentValues();
		entry.put(CallLog.Calls.NUMBER, PEER);
		entry.put(CallLog.Calls.DATE, System.currentTimeMillis());
		// A zero-length outgoing entry; only its number matters for the call that follows.
		entry.put(CallLog.Calls.DURATION, 0);
		entry.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		Uri uri = context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, entry);
		Intent open = new Intent(Intent.ACTION_VIEW, uri).setClass(context, CallDetailActivity.class);
		CallDetailActivity details = Robolectric.buildActivity(CallDetailActivity.class, open).setup().get();
		waitFor(() -> text(details.getWindow().getDecorView(), ViewIds.cg).length() > 0);
		// the call buttons take a click 2 s after the last one (none yet)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		details.findViewById(ViewIds.L).performClick();

		// The click starts the in-call screen, which TestPhone builds from the intent the app
		// sent.
		InCallScreen screen = TestPhone.inCallScreen();
		waitFor(() -> CallManager.foregroundCall != null && CallManager.foregroundCall.getState() == CallState.ACTIVE);
		SipCall call = CallManager.foregroundCall;
		// the far end was called at the number's address
		pjsua_call_info info = new pjsua_call_info();
		pjsua.call_get_info(call.getCallIndex(), info);
		assertEquals("<sip:" + PEER + "@" + AppConfig.defaultContactDomain + ">", info.b().toString());
		TestPhone.assertShown(screen.getWindow().getDecorView(), ViewIds.rejectButton);
		// Ending the call on the in-call screen, not through CallManager, is the path under test.
		screen.findViewById(ViewIds.rejectButton).performClick();
		waitFor(() -> pjsua.call_get_count() == 0);
		// the call heads the Recent tab
		waitFor(() -> {
			CallHistoryManager.reloadCallHistory(null);
			return !CallHistoryManager.getRecords(PEER).isEmpty();
		});
		// The log was empty at setup, so the new call is row 0.
		assertEquals(PEER + " | Mobile call | " + timeOf(PEER), rows(openList()).get(0));
	}

	/** The phone's call log provider, as the host has it: its calls table. */
	public static class PhoneCallLog extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory SQLite database, which is lost with the provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
					+ " duration INTEGER, type INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The projection and sort order are passed through unchanged. A URI without an id
			// segment has null as its last segment and so matches no row.
			return db.query("calls", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// db.insert returns the new row id, or -1 on failure, which then becomes the URI's
			// last segment.
			return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
		}

		@Override
		public String getType(Uri uri) {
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
}
