package tj.tcell.client.android.common.src.messaging.groupim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import java.io.UncheckedIOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import operator.OperatorServer;
import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;
import tj.tcell.client.android.phone.common.ui.init.SplashScreenActivity;
import unnamed.AccountManager;
import unnamed.ChatSession;
import unnamed.GroupInfoActions;
import unnamed.ImManager;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.ResIdsColor;
import unnamed.Utils;
import unnamed.ViewIds;

/**
 * Group chats of a signed-in account: a group made the way the name screen makes it (the init
 * service stores the session and reports ACTION_INIT_SUCCESS), renamed through the group server,
 * then left and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	private static final String ME = "992900000161";
	private static final List<String> MEMBERS = Arrays.asList("992900000162", "992900000163");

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
		Robolectric.buildContentProvider(NoContacts.class).create(ContactsContract.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		for (int sound : new int[] {ResIdsColor.tertiaryId, ResIdsColor.quaternaryId}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(
					"android.resource://" + context.getPackageName() + "/" + sound)),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		IntentFilter filter = new IntentFilter(GroupInfoActions.ACTION_INIT_SUCCESS);
		for (String action : new String[] {GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS,
				GroupInfoActions.ACTION_LEAVE_SUCCESS, GroupInfoActions.ACTION_LEAVE_FAIL,
				GroupInfoActions.ACTION_DELETE_AND_LEAVE_SUCCESS}) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(recorder, filter);
		for (String number : MEMBERS) {
			Subscribers.setPassword(number, "Secret" + number);
		}
		if (RegistrationManager.registrationState != RegistrationState.REGISTERED) {
			Subscribers.setPassword(ME, "Secret161");
			login(ME, "Secret161");
			assertTrue("registered", await(() -> RegistrationManager.registrationState == RegistrationState.REGISTERED));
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
		// the members as the group server reports them (SIP URIs), without this account
		List<String> numbers = new ArrayList<String>();
		for (Object member : session.getMembers()) {
			numbers.add(Utils.extractNumber((String) member));
		}
		Collections.sort(numbers);
		assertEquals(MEMBERS, numbers);
		assertTrue("the group server keeps the session", GroupInfoActions.hasSession(chatId));
	}

	@Test
	public void renameChangesTheName() throws Exception {
		String chatId = createGroup("Old name");
		ChatSession session = (ChatSession) ImManager.sessions.get(chatId);
		received.clear();

		session.renameGroup("New name");

		assertTrue("renamed", await(() -> has(GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS, chatId)
				&& "New name".equals(((ChatSession) ImManager.sessions.get(chatId)).getOwnerId())));
	}

	@Test
	public void leaveAndDeleteRemovesTheSession() throws Exception {
		String chatId = createGroup("To leave");

		Intent leave = new Intent(RuntimeEnvironment.getApplication(), LeaveAndDeleteGroupChatIntentService.class);
		leave.putExtra("com.argela.tcell.chatId", chatId);
		Robolectric.buildIntentService(LeaveAndDeleteGroupChatIntentService.class, leave).handleIntent();

		assertTrue("left", await(() -> has(GroupInfoActions.ACTION_LEAVE_SUCCESS, chatId)
				&& has(GroupInfoActions.ACTION_DELETE_AND_LEAVE_SUCCESS, chatId)));
		assertNull(ImManager.sessions.get(chatId));
		assertFalse(GroupInfoActions.hasSession(chatId));
		assertFalse(has(GroupInfoActions.ACTION_LEAVE_FAIL, chatId));
	}

	/**
	 * Starts the group as the name screen does and runs the init service that it starts; waits for
	 * ACTION_INIT_SUCCESS.
	 */
	private String createGroup(String name) throws Exception {
		String chatId = "group-" + System.nanoTime();
		GroupInfoActions.startGroupChatInit(new ArrayList<String>(MEMBERS), name, chatId, "", false, false);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GroupChatInitiaterIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GroupChatInitiaterIntentService.class, started).handleIntent();
		// The server's first report may reach the app before the service has stored the session.
		assertTrue("created", await(() -> has(GroupInfoActions.ACTION_INIT_SUCCESS, chatId)));
		return chatId;
	}

	private boolean has(String action, String chatId) {
		for (Intent intent : new ArrayList<Intent>(received)) {
			if (action.equals(intent.getAction()) && chatId.equals(intent.getStringExtra("contactId"))) {
				return true;
			}
		}
		return false;
	}

	/** A contacts provider without contacts. */
	public static class NoContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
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

	/** Starts the app as Android does, then signs in on the login screen. */
	private static void login(String number, String password) {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
		((EditText) activity.findViewById(ViewIds.accountInput)).setText(number);
		((EditText) activity.findViewById(ViewIds.passwordInput)).setText(password);
		activity.findViewById(ViewIds.loginButton).performClick();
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
