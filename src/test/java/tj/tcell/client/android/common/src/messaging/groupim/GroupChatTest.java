package tj.tcell.client.android.common.src.messaging.groupim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UncheckedIOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import operator.OperatorServer;
import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.contacts.ContactsTest;
import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMSelectContactActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMSetNameActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;
import unnamed.Account;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.AppStarter;
import unnamed.BuddyManager;
import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.Contact;
import unnamed.ContactManager2;
import unnamed.Direction;
import unnamed.GroupInfoActions;
import unnamed.ImHistoryStore;
import unnamed.ImManager;
import unnamed.ImTaskManager;
import unnamed.LocationMessage;
import unnamed.MessageStatus;
import unnamed.ParticipantStatusMessage;
import unnamed.RegistrationManager;
import unnamed.RegistrationPhase;
import unnamed.RegistrationState;
import unnamed.StringIds;
import unnamed.TestPhone;
import unnamed.Utils;
import unnamed.ViewIds;

/**
 * Group chats of a signed-in account, the SIP stand-in playing the group server and the members'
 * clients: a group named on the name screen (the init service stores the session and reports
 * ACTION_INIT_SUCCESS, and the screen opens the group's chat), renamed on the name screen that the
 * settings open; a message typed on the group screen and delivered to the members; a member's
 * message shown there; a member added from the settings screen; a member leaving, noted in the chat
 * and gone from the member list; a group that a member started, joined and listed on the chats tab;
 * the group left and deleted after the settings screen's confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	private static final String ME = "992900000161";
	private static final List<String> MEMBERS = Arrays.asList("992900000162", "992900000163");
	private static final String NEWCOMER = "992900000164";

	private final List<Intent> received = new ArrayList<Intent>();
	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			received.add(intent);
		}
	};

	@Before
	public void setUp() throws Exception {
		startOperatorServer();
		// the phone's contacts (none): the buddy list waits on the SIP thread until they are read
		Robolectric.buildContentProvider(TestPhone.NoContacts.class).create(ContactsContract.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		TestPhone.ringTones();
		IntentFilter filter = new IntentFilter(GroupInfoActions.ACTION_INIT_SUCCESS);
		for (String action : new String[] {GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS,
				GroupInfoActions.ACTION_LEAVE_SUCCESS, GroupInfoActions.ACTION_LEAVE_FAIL,
				GroupInfoActions.ACTION_DELETE_AND_LEAVE_SUCCESS, GroupInfoActions.ACTION_ADD_PART_SUCCESS,
				GroupInfoActions.ACTION_ADD_PART_FAIL, GroupInfoActions.ACTION_CHANGE_NAME_SUCCESS}) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(recorder, filter);
		for (String number : MEMBERS) {
			Subscribers.setPassword(number, "Secret" + number);
		}
		if (RegistrationManager.registrationState != RegistrationState.REGISTERED) {
			register(ME, "Secret161");
		}
	}

	@After
	public void tearDown() {
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(recorder);
		OperatorServer.stop();
	}

	@Test
	public void createStoresGroupWithNameAndMembers() throws Exception {
		String chatId = createGroup("Friends");

		ChatSession session = (ChatSession) ImManager.sessions.get(chatId);
		assertNotNull(session);
		assertEquals("Friends", session.getOwnerId());
		// the members as the group server reports them (user@domain, as buddies are keyed), without this account
		List<String> numbers = new ArrayList<String>();
		for (Object member : session.getMembers()) {
			numbers.add(Utils.extractNumber((String) member));
		}
		Collections.sort(numbers);
		assertEquals(MEMBERS, numbers);
		assertTrue("the group server keeps the session", GroupInfoActions.hasSession(chatId));
	}

	@Test
	public void renameOnTheNameScreenChangesTheName() throws Exception {
		String chatId = createGroup("Old name");
		IMSettingsActivity settings = openSettings(chatId);
		received.clear();

		TestPhone.assertShown(settings.getWindow().getDecorView(), ViewIds.backButton, ViewIds.changeNameItem,
				ViewIds.moreOptionsItem, ViewIds.groupNameItem, ViewIds.clearHistoryItem, ViewIds.addParticipantItem);
		// the settings' name row opens the name screen for this chat
		settings.findViewById(ViewIds.changeNameItem).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(GroupIMSetNameActivity.class.getName(), open.getComponent().getClassName());
		GroupIMSetNameActivity nameScreen = Robolectric.buildActivity(GroupIMSetNameActivity.class, open).setup().get();
		((EditText) nameScreen.findViewById(ViewIds.name_edit_text)).setText("New name");
		nameScreen.findViewById(ViewIds.confirm_button).performClick();

		assertTrue("renamed", await(() -> has(GroupInfoActions.ACTION_CHANGE_NAME_SUCCESS, chatId)
				&& has(GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS, chatId)));
		assertEquals("New name", ((ChatSession) ImManager.sessions.get(chatId)).getOwnerId());
		assertTrue(nameScreen.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
	}

	@Test
	public void leaveAndDeleteAfterTheConfirmation() throws Exception {
		String chatId = createGroup("To leave");
		IMSettingsActivity settings = openSettings(chatId);

		// cancelled: the group stays
		settings.findViewById(ViewIds.clearHistoryItem).performClick();
		clickDialogButton(context().getString(StringIds.cancel));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		settings.findViewById(ViewIds.clearHistoryItem).performClick();
		assertEquals(context().getString(StringIds.leaveGroupConfirm), dialogMessage());
		clickDialogButton(context().getString(StringIds.ok));
		runStartedService(LeaveAndDeleteGroupChatIntentService.class);

		assertTrue("left", await(() -> has(GroupInfoActions.ACTION_LEAVE_SUCCESS, chatId)
				&& has(GroupInfoActions.ACTION_DELETE_AND_LEAVE_SUCCESS, chatId)));
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertNull(ImManager.sessions.get(chatId));
		assertFalse(GroupInfoActions.hasSession(chatId));
		assertFalse(has(GroupInfoActions.ACTION_LEAVE_FAIL, chatId));
	}

	@Test
	public void messageSentOnTheGroupScreenIsDeliveredToTheMembers() throws Exception {
		String chatId = createGroup("Team");
		GroupIMActivity screen = openGroupScreen(chatId);

		((EditText) screen.findViewById(ViewIds.message_input)).setText("hello all");
		screen.findViewById(ViewIds.send_button).performClick();

		ChatSession session = (ChatSession) ImManager.sessions.get(chatId);
		ChatMessage sent = (ChatMessage) session.getMessages().get(session.getMessages().size() - 1);
		assertEquals("hello all", sent.getBody());
		// the server takes it, then each member's client reports it delivered
		assertTrue("delivered", await(() -> sent.getStatus() == MessageStatus.RECEIVED_BY_ME));
		assertSame(sent, lastShown(screen));
		assertEquals("", ((EditText) screen.findViewById(ViewIds.message_input)).getText().toString());
		// its row, as the list draws it, and the group's header with its settings button
		View row = screen.messageAdapter.getView(screen.messageAdapter.getCount() - 1, null, screen.messageList);
		assertEquals("hello all", ((TextView) row.findViewById(ViewIds.contactTitle)).getText().toString());
		assertEquals(View.GONE, row.findViewById(ViewIds.contactSubtitle).getVisibility());
		TestPhone.assertShown(screen.getWindow().getDecorView(), ViewIds.settings_button, ViewIds.message_list);
		assertEquals(screen.messageAdapter.getCount(), screen.messageList.getChildCount());
	}

	@Test
	public void groupMessageCountsAsDeliveredOnlyOnceEveryMemberHasIt() throws Exception {
		// the second member has no account: the server keeps the invitation pending
		String chatId = createGroup("Mixed", Arrays.asList(MEMBERS.get(0), "992900000169"));

		ChatMessage sent = ImManager.sendText(chatId, "anyone there?", true);

		assertTrue("answered", await(() -> sent.getStatus() != MessageStatus.PENDING));
		Thread.sleep(300); // the one member's delivery report comes with the server's answer
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MessageStatus.DELIVERED_TO_SERVER, sent.getStatus());
	}

	@Test
	public void messageFromAMemberReachesTheGroupScreen() throws Exception {
		String chatId = createGroup("Neighbours");
		GroupIMActivity screen = openGroupScreen(chatId);
		String member = (String) ((ChatSession) ImManager.sessions.get(chatId)).getMembers().get(0);

		assertEquals(pjsua.PJ_SUCCESS, pjsua.farEndGroupMessage(chatId, member, "text/plain; charset=utf-8", "hi from me"));

		assertTrue("shown", await(() -> lastShown(screen) != null && "hi from me".equals(lastShown(screen).getBody())));
		ChatMessage shown = lastShown(screen);
		assertEquals(Direction.INCOMING, shown.getDirection());
		assertEquals(member, shown.getRecipientName());
		// stored beside the group's notices, which the server's reports may add after it
		assertTrue("stored", await(() -> ImHistoryStore.loadSessionMessages(ME, chatId).stream()
				.anyMatch(m -> "hi from me".equals(((ChatMessage) m).getBody()))));
	}

	@Test
	public void locationWithANegativeLongitudeFromAMemberReachesTheGroupScreen() throws Exception {
		String chatId = createGroup("Travellers");
		GroupIMActivity screen = openGroupScreen(chatId);
		String member = (String) ((ChatSession) ImManager.sessions.get(chatId)).getMembers().get(0);
		// the position as the app writes it: latitude, "-", longitude
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rcsenvelope><rcspushlocation id=\"b7c8d\" label=\"meeting"
				+ " location\"><gp:geopriv><gp:location-info><gs:Circle><gml:pos>41.0--29.0</gml:pos><gs:radius>20.0"
				+ "</gs:radius></gs:Circle></gp:location-info></gp:geopriv></rcspushlocation></rcsenvelope>";

		assertEquals(pjsua.PJ_SUCCESS, pjsua.farEndGroupMessage(chatId, member, "application/vnd.gsma.rcspushlocation+xml", xml));

		assertTrue("shown", await(() -> lastShown(screen) instanceof LocationMessage));
		LocationMessage shown = (LocationMessage) lastShown(screen);
		assertEquals(member, shown.getRecipientName());
		assertEquals(41.0, shown.getLatitude(), 0);
		assertEquals(-29.0, shown.getLongitude(), 0);
	}

	@Test
	public void memberAddedInTheSettingsJoinsTheGroup() throws Exception {
		String chatId = createGroup("Growing");
		Subscribers.setPassword(NEWCOMER, "Secret" + NEWCOMER);
		IMSettingsActivity settings = openSettings(chatId);
		received.clear();

		// the contact picker that the add row opens returns the picked contact
		settings.findViewById(ViewIds.addParticipantItem).performClick();
		Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
		Intent picked = new Intent();
		picked.putStringArrayListExtra("pickedContact", new ArrayList<String>(Collections.singletonList(NEWCOMER)));
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, picked);
		runStartedService(AddParticipantToChatIntentService.class);

		assertTrue("added", await(() -> has(GroupInfoActions.ACTION_ADD_PART_SUCCESS, chatId)
				&& has(GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS, chatId)));
		assertTrue(settings.isFinishing());
		// the chat notes the newcomer, and no one else (the first report only told who was there)
		List<String> notices = new ArrayList<String>();
		for (Object message : ((ChatSession) ImManager.sessions.get(chatId)).getMessages()) {
			if (message instanceof ParticipantStatusMessage) {
				notices.add(((ChatMessage) message).getBody() + " " + Utils.extractNumber(((ChatMessage) message).getRecipientName()));
			}
		}
		assertEquals(Collections.singletonList("ADDED " + NEWCOMER), notices);
		// the group's member list shows the newcomer with the others
		assertEquals(Arrays.asList(MEMBERS.get(0), MEMBERS.get(1), NEWCOMER), memberList(chatId));
	}

	@Test
	public void memberLeavingIsShownAndLeavesTheMemberList() throws Exception {
		String chatId = createGroup("Club");
		GroupIMActivity screen = openGroupScreen(chatId);
		ChatSession session = (ChatSession) ImManager.sessions.get(chatId);
		String leaving = (String) session.getMembers().get(0);

		assertEquals(pjsua.PJ_SUCCESS, pjsua.farEndGroupLeave(chatId, leaving));

		assertTrue("noted", await(() -> lastShown(screen) instanceof ParticipantStatusMessage));
		assertEquals("LEFT", lastShown(screen).getBody());
		assertEquals(leaving, lastShown(screen).getRecipientName());
		List<String> stay = new ArrayList<String>(MEMBERS);
		stay.remove(Utils.extractNumber(leaving));
		assertEquals(stay, memberList(chatId));
		String row = rowText(screen, screen.messageAdapter.getCount() - 1);
		assertTrue(row, row.contains(Utils.extractNumber(leaving)) && row.contains(" left "));
		// the server's next report (a new name) does not bring the member back
		received.clear();
		session.renameGroup("Club 2");
		assertTrue("reported", await(() -> has(GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS, chatId)));
		assertEquals(stay, memberList(chatId));
		assertEquals("LEFT", lastShown(screen).getBody());
	}

	@Test
	public void membersShowTheirContactNamesAfterAMemberLeaves() throws Exception {
		// a member who is a phone contact and a buddy of the account
		String named = "992900000165";
		Subscribers.setPassword(named, "Secret" + named);
		Robolectric.buildContentProvider(ContactsTest.Provider.class).create(ContactsContract.AUTHORITY);
		ContactsTest.addContact(context().getContentResolver(), "Gulnora Aliyeva", named);
		AppStarter.runInitTask();
		assertTrue("contacts", await(() -> ContactManager2.contactsById.size() == 1));
		Contact gulnora = (Contact) ContactManager2.contactsById.values().iterator().next();
		BuddyManager.addBuddy(named + "@" + AppConfig.defaultContactDomain);
		assertTrue("buddy", await(() -> gulnora.getAllEntries().size() == 1));
		String chatId = createGroup("Hikers", Arrays.asList(MEMBERS.get(0), named));
		GroupIMActivity screen = openGroupScreen(chatId);

		assertEquals(pjsua.PJ_SUCCESS, pjsua.farEndGroupLeave(chatId, Utils.normalizeContactUri(MEMBERS.get(0))));
		assertTrue("noted", await(() -> lastShown(screen) instanceof ParticipantStatusMessage));
		// a member without a contact by number, the one with a contact by name
		String row = rowText(screen, screen.messageAdapter.getCount() - 1);
		assertTrue(row, row.startsWith(MEMBERS.get(0) + " left "));
		ListView rows = (ListView) openSettings(chatId).findViewById(ViewIds.participantList);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View member = rows.getAdapter().getView(i, null, rows);
			shown.add(((TextView) member.findViewById(ViewIds.nameText)).getText().toString());
		}
		assertEquals(Arrays.asList(context().getString(StringIds.myselfLabel), "Gulnora Aliyeva"), shown);
	}

	@Test
	public void settingsShowTheMembers() throws Exception {
		String chatId = createGroup("Members");
		IMSettingsActivity settings = openSettings(chatId);

		TestPhone.assertShown(settings.getWindow().getDecorView(), ViewIds.participantList);
		// this account's row first, then the members', laid out with a height
		ListView members = (ListView) settings.findViewById(ViewIds.participantList);
		assertEquals(3, members.getAdapter().getCount());
		assertTrue(members.getChildCount() >= 2);
		assertEquals(context().getString(StringIds.myselfLabel), ((TextView) members.getChildAt(0).findViewById(ViewIds.nameText)).getText().toString());
		assertTrue(MEMBERS.contains(((TextView) members.getChildAt(1).findViewById(ViewIds.nameText)).getText().toString()));
		assertTrue(members.getChildAt(1).getHeight() > 0);
	}

	@Test
	public void groupStartedByAMemberIsJoinedAndListed() throws Exception {
		IMSessionsActivity chats = Robolectric.buildActivity(IMSessionsActivity.class).setup().get();
		ListView list = (ListView) chats.findViewById(ViewIds.sessionList);
		String chatId = ImTaskManager.generateUuid();
		String from = Utils.normalizeContactUri(MEMBERS.get(0));

		assertEquals(pjsua.PJ_SUCCESS, pjsua.farEndGroupInvite(chatId, "Hikers", from,
				Arrays.asList(from, Utils.normalizeContactUri(MEMBERS.get(1)))));
		assertTrue("offered", await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
		runStartedService(GroupChatInitiaterIntentService.class);

		assertTrue("joined", await(() -> has(GroupInfoActions.ACTION_INIT_SUCCESS, chatId)));
		assertTrue("accepted", GroupInfoActions.isSessionReady(chatId));
		assertEquals("Hikers", ((ChatSession) ImManager.sessions.get(chatId)).getOwnerId());
		assertEquals(MEMBERS, memberList(chatId));
		// the chats tab lists it under its name
		assertTrue("listed", await(() -> titles(list).contains("Hikers")));
	}

	@Test
	public void offersOfKnownGroupsAreTakenUpAgainAndOddChatIdsIgnored() throws Exception {
		String chatId = createGroup("Known");
		String from = Utils.normalizeContactUri(MEMBERS.get(0));
		List<String> members = Arrays.asList(from, Utils.normalizeContactUri(MEMBERS.get(1)));
		String odd = "odd/" + ImTaskManager.generateUuid();

		assertEquals(pjsua.PJ_SUCCESS, pjsua.farEndGroupInvite(odd, "Odd", from, members));
		assertEquals(pjsua.PJ_SUCCESS, pjsua.farEndGroupInvite(chatId, "Known", from, members));

		// the offer leaves the known group unconnected until the app accepts it again as it is;
		// neither offer starts a new group
		assertTrue("accepted", await(() -> GroupInfoActions.isSessionReady(chatId)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertNull(ImManager.sessions.get(odd));
		assertFalse(GroupInfoActions.isSessionReady(odd));
	}

	/**
	 * Names a group of the members on the name screen, as the contact picker opens it, and runs
	 * the init service that it starts; the screen then opens the group's chat. Waits for the group
	 * server's first report too.
	 */
	private String createGroup(String name) throws Exception {
		return createGroup(name, MEMBERS);
	}

	private String createGroup(String name, List<String> members) throws Exception {
		Intent open = new Intent(context(), GroupIMSetNameActivity.class);
		open.putStringArrayListExtra("pickedContact", new ArrayList<String>(members));
		// the screen is left and come back to (screen off and on) before the name is confirmed
		GroupIMSetNameActivity nameScreen = Robolectric.buildActivity(GroupIMSetNameActivity.class, open).setup()
				.pause().resume().get();
		((EditText) nameScreen.findViewById(ViewIds.name_edit_text)).setText(name);
		nameScreen.findViewById(ViewIds.confirm_button).performClick();
		runStartedService(GroupChatInitiaterIntentService.class);

		assertTrue("chat opened", await(() -> shadowOf(nameScreen).peekNextStartedActivity() != null));
		Intent chat = shadowOf(nameScreen).getNextStartedActivity();
		assertEquals(GroupIMActivity.class.getName(), chat.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("chat opened once", shadowOf(nameScreen).getNextStartedActivity());
		assertTrue(nameScreen.isFinishing());
		String chatId = chat.getStringExtra("contactId");
		assertTrue("reported", await(() -> has(GroupInfoActions.ACTION_INIT_SUCCESS, chatId)
				&& has(GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS, chatId)));
		return chatId;
	}

	/** The numbers that the group's member list screen shows, sorted. */
	private static List<String> memberList(String chatId) {
		Intent members = new Intent(context(), GroupIMSelectContactActivity.class);
		members.putExtra("contactId", chatId);
		GroupIMSelectContactActivity list = Robolectric.buildActivity(GroupIMSelectContactActivity.class, members).setup().get();
		ListView rows = (ListView) list.findViewById(ViewIds.contact_list);
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			numbers.add(Utils.extractNumber(rows.getAdapter().getItem(i).toString()));
		}
		Collections.sort(numbers);
		return numbers;
	}

	private boolean has(String action, String chatId) {
		for (Intent intent : new ArrayList<Intent>(received)) {
			if (action.equals(intent.getAction()) && chatId.equals(intent.getStringExtra("contactOrChatId"))) {
				return true;
			}
		}
		return false;
	}

	/** The group chat screen, opened as the chats tab opens it. */
	private static GroupIMActivity openGroupScreen(String chatId) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupIMActivity.class);
		open.putExtra("contactId", chatId);
		GroupIMActivity screen = Robolectric.buildActivity(GroupIMActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The group's settings screen, opened as the chat screen's settings button opens it. */
	private static IMSettingsActivity openSettings(String chatId) {
		Intent open = new Intent(context(), IMSettingsActivity.class);
		open.putExtra("isGroupChat", true);
		open.putExtra("contactId", chatId);
		return Robolectric.buildActivity(IMSettingsActivity.class, open).setup().get();
	}

	/** Runs the service that the app started last, which must be of that class. */
	private static void runStartedService(Class<? extends IntentService> service) {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(service, started).handleIntent();
	}

	private static ChatMessage lastShown(GroupIMActivity screen) {
		int count = screen.messageAdapter.getCount();
		return count == 0 ? null : (ChatMessage) screen.messageAdapter.getItem(count - 1);
	}

	/** The title text of the screen's row at that position, as the list draws it. */
	private static String rowText(GroupIMActivity screen, int position) {
		View row = screen.messageAdapter.getView(position, null, screen.messageList);
		return ((TextView) row.findViewById(ViewIds.fu)).getText().toString();
	}

	/** The titles of the chats tab's rows. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(ViewIds.sessionTitle)).getText().toString());
		}
		return titles;
	}

	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.message)).getText().toString().trim();
	}

	/** Clicks the button of that text in the dialog that shows last. */
	private static void clickDialogButton(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup buttons = (ViewGroup) dialog.findViewById(ViewIds.buttonRow);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
				buttons.getChildAt(i).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}


	/** Other testers may hold the stand-in's port for a while: waits for it, at most about 60 s. */
	private static void startOperatorServer() throws InterruptedException {
		for (int attempt = 0; ; attempt++) {
			try {
				OperatorServer.start();
				return;
			} catch (UncheckedIOException e) {
				if (!(e.getCause() instanceof BindException) || attempt >= 120) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	/** Registers the account with the SIP stand-in, as the main screen's start does. */
	private static void register(String number, String password) throws InterruptedException {
		// the main screen starts it and hands itself on (Play services, absent here, show their error on it)
		RegistrationManager.initialize(RuntimeEnvironment.getApplication(), Robolectric.buildActivity(Activity.class).setup().get(), true);
		Subscribers.setPassword(number, password);
		Account account = new Account();
		account.setUsername(number);
		account.setPassword(password);
		account.setEnabled(true);
		if (AccountManager.accounts == null) {
			AccountManager.accounts = new ConcurrentHashMap<String, Account>();
		}
		AccountManager.accounts.put(number, account);
		// registerAccount waits for the final state, as on the app's registering threads
		new Thread(() -> RegistrationManager.registerAccount(number)).start();
		assertTrue("registered", await(() -> RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL));
		// the chats' history that the start loads (the flag tells that it is loaded)
		assertTrue("history loaded", await(() -> ImHistoryStore.loading));
	}

	/** Idles the main looper until the condition holds, at most about 5 s. */
	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}
}
