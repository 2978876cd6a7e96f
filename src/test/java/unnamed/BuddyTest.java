/*
 * Shares one sign-in across the class. The @Before method runs before every test, loads PEER as a
 * phone contact and signs in only when not already registered, then makes sure PEER is neither a
 * buddy nor a pending requester. The far end is driven through pjsua helpers that set PEER's
 * presence and profile, send its friend request and read requests sent to it. The app's side is
 * read from static BuddyManager state and from Robolectric-built screens whose started intents are
 * followed by hand. waitFor polls with a 5 s limit while draining the main looper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjcommon_presence_status;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_call_info;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import operator.Subscribers;
import tj.tcell.client.android.phone.chigap.R;
import tj.tcell.client.android.common.src.phonestates.ClientService;
import tj.tcell.client.android.phone.common.ui.call.InCallScreen;
import tj.tcell.client.android.phone.common.ui.contacts.ContactsTest;
import tj.tcell.client.android.phone.common.ui.contacts.buddies.FriendRequestsActivity;
import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;
import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewFriendRequestPendingBuddyActivity;
import tj.tcell.client.android.phone.common.ui.contacts.buddies.search.BuddySearchActivity;
import tj.tcell.client.android.phone.common.ui.contacts.buddies.search.ViewSearchedBuddyActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Buddies with a registered account, the SIP stand-in playing the presence server and the other
 * account: search and friend request, incoming requests accepted or rejected, the buddy screen
 * with presence and mood and its audio call, deleting a buddy, and a search without a match.
 */
@RunWith(RobolectricTestRunner.class)
public class BuddyTest {

	/**
	 * The signed-in account; its own search hit opens its profile.
	 */
	private static final String ME = "992901110001";
	/**
	 * Loaded as the phone contact "Pat Stone" and added, requested, called and deleted by the
	 * tests.
	 */
	private static final String PEER = "992901110002";
	/** An account that only the search finds: it sends no request. */
	private static final String OTHER = "992901110003";

	/**
	 * The Robolectric application, used for the contacts resolver, string lookups and receiver
	 * registration.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void registered() throws Exception {
		// Robolectric's media player plays only the sources it is told of (the app's ring tones),
		// and forgets them after each test.
		TestPhone.ringTones();
		// Registration is static and outlives each test, so this block runs once unless something
		// unregisters the account.
		if (RegistrationManager.registrationState != RegistrationState.REGISTERED) {
			// the phone's contacts hold the peer: the app keeps only buddies that are phone contacts
			Robolectric.buildContentProvider(ContactsTest.Provider.class).create(ContactsContract.AUTHORITY);
			ContentResolver resolver = context.getContentResolver();
			// Adding the contact through the resolver stores it in the provider just created for
			// the contacts authority.
			ContactsTest.addContact(resolver, "Pat Stone", PEER);
			// The contacts are loaded by the init task; the wait expects exactly one, PEER.
			AppStarter.runInitTask();
			waitFor(() -> ContactManager2.contactsLoaded && ContactManager2.contactsById.size() == 1);
			// Passwords are set before sign-in; OTHER's is needed so the search can find that
			// account.
			Subscribers.setPassword(ME, "secret1");
			Subscribers.setPassword(PEER, "secret2");
			Subscribers.setPassword(OTHER, "secret3");
			TestPhone.signIn(ME, "secret1");
			// Sign-in is treated as complete once the account's own profile has arrived.
			waitFor(() -> BuddyManager.myProfile != null);
			// the lists show their rows while the app's service runs
			Robolectric.buildService(ClientService.class).create();
		}
		// each test starts with the peer neither a buddy nor asking
		Buddy peer = peer();
		// When an earlier test left PEER on the list, the call below is made with PEER's URI and
		// setup waits until PEER is no longer among the buddies.
		if (peer != null) {
			pjsua.e(BuddyManager.toPjString(peer.getUri()));
			waitFor(() -> peer() == null);
		}
		// a request that an earlier test left pending is rejected, as the requests screen does
		if (pjsua.d(BuddyManager.toPjString(PEER + "@" + AppConfig.defaultDomainPrimary)) == 0) {
			// A zero result is followed by a wait until no found contacts remain.
			waitFor(() -> BuddyManager.foundContacts.isEmpty());
		}
		// Presence and profile are reset each time because tests change them (busy, on holiday,
		// offline), and the screens expect Online and At work at the start.
		pjsua.farEndPresence(PEER, pjcommon_presence_status.PJCOMMON_PS_ONLINE);
		pjsua.farEndProfile(PEER, "Pat", "Stone", "At work");
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 5 s of wall-clock time; the looper is drained between checks and once more
		// after success.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The peer on the buddy list, or null. */
	private static Buddy peer() {
		// Matched by contact id, which holds the bare number, not the URI.
		for (Object b : BuddyManager.buddies.values()) {
			if (PEER.equals(((Buddy) b).getContactId())) {
				return (Buddy) b;
			}
		}
		return null;
	}

	private static Buddy addedPeer() throws Exception {
		// Added at the number with the default primary domain, the same address form the cleanup
		// in setup uses.
		BuddyManager.addBuddy(PEER + "@" + AppConfig.defaultDomainPrimary);
		waitFor(() -> peer() != null);
		return peer();
	}

	private static BuddySearchActivity search(String query) throws Exception {
		return search(Robolectric.buildActivity(BuddySearchActivity.class).setup().get(), query);
	}

	private static BuddySearchActivity search(BuddySearchActivity activity, String query) throws Exception {
		// Typing the query and firing IME_ACTION_SEARCH starts the search as the keyboard would.
		EditText field = activity.findViewById(ViewIds.searchField);
		field.setText(query);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Requiring a non-null dialog first keeps the wait from passing before the search has
		// begun; it ends when that dialog is closed.
		waitFor(() -> activity.searchDialog != null && !activity.searchDialog.isShowing());
		return activity;
	}

	/** The numbers of the accounts that a list screen shows. */
	private static List<String> listed(ListActivity screen) {
		List<String> numbers = new ArrayList<String>();
		// A screen with no adapter yet gives an empty list instead of failing; each row is cast to
		// Buddy.
		ListAdapter rows = screen.getListView().getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			numbers.add(((Buddy) rows.getItem(i)).getContactId());
		}
		return numbers;
	}

	private static String fieldOf(View screen, int container) {
		// The value view is looked up inside the given container, since several containers share
		// the field_value id.
		return ((TextView) screen.findViewById(container).findViewById(ViewIds.field_value)).getText().toString();
	}

	@Test
	public void searchFindsTheAccountAndSendsItAFriendRequest() throws Exception {
		// The lower-case name is expected to find exactly one account, PEER.
		BuddySearchActivity activity = search("pat stone");
		ListView list = activity.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(PEER, ((Buddy) list.getAdapter().getItem(0)).getContactId());

		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewSearchedBuddyActivity.class.getName(), intent.getComponent().getClassName());
		ViewSearchedBuddyActivity found = Robolectric.buildActivity(ViewSearchedBuddyActivity.class, intent).setup().get();
		found.findViewById(R.id.searched_buddy_add).performClick();

		// The request must reach PEER's side of the server and name ME.
		waitFor(() -> !pjsua.farEndRequestsOf(PEER).isEmpty());
		assertTrue(pjsua.farEndRequestsOf(PEER).iterator().next().contains(ME));
		// The found-buddy screen finishes once the request is sent.
		assertTrue(found.isFinishing());
		// a phone contact: the app keeps the peer on its buddy list
		waitFor(() -> peer() != null);
	}

	@Test
	public void searchHitOfABuddyOpensTheBuddyScreenAndOfOneselfTheProfile() throws Exception {
		// With PEER already a buddy, the same hit opens the buddy screen, not the searched-buddy
		// screen.
		addedPeer();
		BuddySearchActivity activity = search("pat stone");
		shadowOf(activity.getListView()).performItemClick(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewBuddyActivity.class.getName(), intent.getComponent().getClassName());
		ViewBuddyActivity screen = Robolectric.buildActivity(ViewBuddyActivity.class, intent).setup().get();
		assertEquals("At work", fieldOf(screen.getWindow().getDecorView(), ViewIds.mood_container));

		// the account's own entry, found by a second search on the same screen, opens its profile
		BuddySearchActivity self = search(activity, ME);
		shadowOf(self.getListView()).performItemClick(0);
		assertEquals(UserProfileActivity.class.getName(),
				shadowOf(self).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchWithoutMatchSaysNothingFound() throws Exception {
		// A number no account has; the search shows a message dialog and leaves the list empty.
		BuddySearchActivity activity = search("992909999999");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(StringIds.noSearchResults),
				shadowOf((AlertDialog) dialog).getMessage().toString());
		assertEquals(0, activity.getListView().getAdapter().getCount());
	}

	private FriendRequestsActivity requestArrives() throws Exception {
		// The requests screen is created before the request arrives, so the row has to show up
		// while the screen is open.
		FriendRequestsActivity activity = Robolectric.buildActivity(FriendRequestsActivity.class).setup().get();
		assertEquals(List.of(), listed(activity));
		assertTrue(pjsua.farEndAddRequest(PEER));
		waitFor(() -> listed(activity).equals(List.of(PEER)));
		return activity;
	}

	@Test
	public void searchHitsAndRequestsAreListedEachOnItsScreenInEitherOrder() throws Exception {
		// a search first: its hit is no request
		ActivityController<BuddySearchActivity> first = Robolectric.buildActivity(BuddySearchActivity.class).setup();
		// OTHER only appears through search, never as a request.
		search(first.get(), OTHER);
		assertEquals(List.of(OTHER), listed(first.get()));
		// then a request (the requests screen lists no hit): listed there, and not among the hits
		// when the search shows again
		requestArrives();
		// Pausing and resuming re-shows the hits; PEER's request must not be mixed in.
		first.pause().resume();
		assertEquals(List.of(OTHER), listed(first.get()));
		// a search after the request leaves it listed
		assertEquals(List.of(OTHER), listed(search(OTHER)));
		// A newly built requests screen still lists PEER.
		assertEquals(List.of(PEER), listed(Robolectric.buildActivity(FriendRequestsActivity.class).setup().get()));
	}

	/** Holds the request's row and picks item (0 accept, 1 reject), then answers Yes. */
	private static void answer(FriendRequestsActivity activity, int item) throws Exception {
		ListView list = activity.getListView();
		// The looper is drained first so the list has laid out its rows and getChildAt(0) exists.
		shadowOf(Looper.getMainLooper()).idle();
		list.showContextMenuForChild(list.getChildAt(0));
		// The row's context menu shows as an AlertDialog of items; the chosen item opens a
		// confirmation, whose Yes is pressed after another idle.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void acceptedRequestJoinsTheListWithItsPresence() throws Exception {
		FriendRequestsActivity activity = requestArrives();
		answer(activity, 0);
		// The accepted PEER joins the buddies as ONLINE, the presence set in setup, and leaves the
		// requests list.
		waitFor(() -> peer() != null);
		assertEquals(BuddyStatus.ONLINE, peer().getStatus());
		waitFor(() -> activity.getListView().getAdapter().getCount() == 0);
	}

	@Test
	public void rejectedRequestLeavesTheList() throws Exception {
		FriendRequestsActivity activity = requestArrives();
		answer(activity, 1);
		waitFor(() -> activity.getListView().getAdapter().getCount() == 0);
		// A rejected request does not add PEER as a buddy.
		assertEquals(null, peer());
		// the server no longer holds the request: a second answer finds none
		assertFalse(pjsua.d(BuddyManager.toPjString(PEER + "@" + AppConfig.defaultDomainPrimary)) == 0);
	}

	@Test
	public void pendingRequestScreenShowsTheAskingAccount() throws Exception {
		// Opening the row shows PEER's profile from setup, with the pending status text.
		FriendRequestsActivity requests = requestArrives();
		shadowOf(requests.getListView()).performItemClick(0);
		Intent intent = shadowOf(requests).getNextStartedActivity();
		ViewFriendRequestPendingBuddyActivity screen = Robolectric.buildActivity(
				ViewFriendRequestPendingBuddyActivity.class, intent).setup().get();
		assertEquals("At work", ((TextView) screen.findViewById(ViewIds.statusMessage)).getText().toString());
		assertEquals("Pat Stone", ((TextView) screen.findViewById(ViewIds.nameRow).findViewById(ViewIds.rowText)).getText().toString());
		assertEquals(PEER, ((TextView) screen.findViewById(ViewIds.username)).getText().toString());
		assertEquals(context.getString(StringIds.pendingStatus),
				((TextView) screen.findViewById(ViewIds.statusRow).findViewById(ViewIds.rowText)).getText().toString());
	}

	private ViewBuddyActivity buddyScreen(Buddy buddy) {
		// The screen is given the buddy's URI under contactId, not the bare number.
		Intent intent = new Intent(context, ViewBuddyActivity.class).putExtra("contactId", buddy.getUri());
		return Robolectric.buildActivity(ViewBuddyActivity.class, intent).setup().get();
	}

	@Test
	public void buddyScreenShowsPresenceAndMoodAsTheyChangeAndOffersCallAndMessage() throws Exception {
		ViewBuddyActivity activity = buddyScreen(addedPeer());
		// the list refresh that an added buddy schedules (a second later) also reloads the screen
		boolean[] listRefreshed = {false};
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				listRefreshed[0] = true;
			}
		}, new IntentFilter(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION));
		View screen = activity.getWindow().getDecorView();
		// The nickname field shows the presence as text, Online per setup.
		assertEquals("Online", fieldOf(screen, ViewIds.nickname_container));
		assertEquals("At work", fieldOf(screen, ViewIds.mood_container));

		// a new mood comes after that refresh, without a change of presence
		waitFor(() -> listRefreshed[0]);
		// The mood changes while the presence stays the same, and the screen must show it.
		pjsua.farEndProfile(PEER, "Pat", "Stone", "On holiday");
		waitFor(() -> fieldOf(screen, ViewIds.mood_container).equals("On holiday"));
		// A presence change to busy must show as Busy.
		pjsua.farEndPresence(PEER, pjcommon_presence_status.PJCOMMON_PS_BUSY);
		waitFor(() -> fieldOf(screen, ViewIds.nickname_container).equals("Busy"));

		TestPhone.assertShown(screen, ViewIds.audio_call_action, ViewIds.call_chat_action, ViewIds.im_action,
				ViewIds.delete_action);
		// The chat action starts IMActivity for PEER's contact id.
		activity.findViewById(ViewIds.im_action).performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getStringExtra("contactId").startsWith(PEER));
	}

	@Test
	public void audioCallReachesTheBuddyOnTheInCallScreenWhoseEndEndsIt() throws Exception {
		ViewBuddyActivity activity = buddyScreen(addedPeer());
		// The audio call is placed from the buddy screen, and the in-call screen follows.
		activity.findViewById(ViewIds.audio_call_action).performClick();
		InCallScreen screen = TestPhone.inCallScreen();
		waitFor(() -> CallManager.foregroundCall != null && CallManager.foregroundCall.getState() == CallState.ACTIVE);
		SipCall call = CallManager.foregroundCall;
		// the far end was called at the buddy's address
		pjsua_call_info info = new pjsua_call_info();
		pjsua.call_get_info(call.getCallIndex(), info);
		assertEquals("<sip:" + PEER + "@" + AppConfig.defaultDomainPrimary + ">", info.b().toString());
		TestPhone.assertShown(screen.getWindow().getDecorView(), ViewIds.rejectButton);
		// Pressing reject on the in-call screen ends the call, and the stack's call count falls to
		// zero.
		screen.findViewById(ViewIds.rejectButton).performClick();
		waitFor(() -> pjsua.call_get_count() == 0);
	}

	@Test
	public void chatWithAnOfflineBuddySaysWhenItWasLastSeen() throws Exception {
		ViewBuddyActivity activity = buddyScreen(addedPeer());
		// Offline presence is set, and the test waits for the buddy's status to follow.
		pjsua.farEndPresence(PEER, pjcommon_presence_status.PJCOMMON_PS_OFFLINE);
		waitFor(() -> peer().getStatus() == BuddyStatus.OFFLINE);
		activity.findViewById(ViewIds.im_action).performClick();
		IMActivity chat = Robolectric.buildActivity(IMActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		TextView lastSeen = chat.findViewById(ViewIds.last_seen_text);
		assertEquals(View.VISIBLE, lastSeen.getVisibility());
		// The text must begin with the last-seen label, ": " and today's formatted date; the
		// assertion message shows the actual text.
		assertTrue(lastSeen.getText().toString(), lastSeen.getText().toString().startsWith(
				context.getString(StringIds.last_seen) + ": " + Utils.formatDate(System.currentTimeMillis())));
	}

	@Test
	public void editMenuItemOpensTheNameEditorNotTheDeleteConfirmation() throws Exception {
		ViewBuddyActivity activity = buddyScreen(addedPeer());
		// Menu item 0 must open the name editor, prefilled with "Pat Stone", and cancelling keeps
		// the buddy.
		assertTrue(shadowOf(activity).clickMenuItem(0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(edit.isShowing());
		assertEquals(context.getString(StringIds.edit_contact), shadowOf(edit).getTitle().toString());
		assertEquals("Pat Stone", ((EditText) shadowOf(edit).getView()).getText().toString());
		edit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(peer() != null);
	}

	@Test
	public void deletedBuddyLeavesTheList() throws Exception {
		ViewBuddyActivity activity = buddyScreen(addedPeer());
		// The delete action asks for confirmation; Yes removes PEER and finishes the screen.
		activity.findViewById(ViewIds.delete_action).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(StringIds.delete_contact_msg), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> peer() == null);
		assertTrue(activity.isFinishing());
		assertEquals(0, pjsua.i());
	}
}
