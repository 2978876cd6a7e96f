/*
 * Robolectric tests that drive the app's one-to-one chat end to end. registerAccount starts the
 * app, registers ME and waits until the history reloads have settled, and signOut tears that down
 * again, so each test begins with a registered account. Tests send texts through ImManager or the
 * chat screen, or inject far-end texts, typing, presence and reports through the pjsua helpers,
 * and then poll with waitFor while worker threads and the main looper deliver the results.
 * ImManager sessions, AccountManager and ImHistoryStore are static and persist between tests, so
 * each screen test uses its own number. Every chat screen opened through openChat is recorded in
 * chats, so that signOut can destroy it before the account signs out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.provider.ContactsContract;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjcommon_presence_status;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_call_media_status;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.init.SplashScreenActivity;
import tj.tcell.client.android.phone.chigap.GCMIntentService;
import tj.tcell.client.android.phone.chigap.R;
import tj.tcell.client.android.phone.common.ui.call.InCallScreen;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;
import tj.tcell.client.android.phone.common.ui.settings.view.ToggleableSettingItem;

/**
 * One-to-one chat over the SIP stand-in, whose far end returns the delivery and display reports:
 * texts sent and received through the messaging core and through the chat screen (IMActivity),
 * with the rows it shows, the push notification for another chat, the long-press options
 * (resend, copy, delete) and the history read back after signing in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The account registered before every test: each CPIM text built here is addressed to it, and
     * stored() reads history under its active account id.
     */
    private static final String ME = "992900000101";
    /**
     * Used by the core-level sending test and by the header call test, where this number is also
     * put in the address book.
     */
    private static final String FRIEND = "992900000102";
    /**
     * Sends the hand-built CPIM text in incomingTextReachesChatAndUnreadCount.
     */
    private static final String SENDER = "992900000103";
    // each screen test talks to its own subscriber: the stored chats outlive a test
    private static final String FRIEND2 = "992900000105";
    private static final String FRIEND3 = "992900000106";
    private static final String FRIEND4 = "992900000107";
    private static final String FRIEND5 = "992900000108";
    private static final String FRIEND6 = "992900000109";
    private static final String FRIEND7 = "992900000110";
    private static final String FRIEND8 = "992900000111";
    private static final String FRIEND9 = "992900000112";
    private static final String FRIEND10 = "992900000113";
    private static final String FRIEND11 = "992900000114";
    private static final String FRIEND12 = "992900000115";
    private static final String FRIEND13 = "992900000116";
    private static final String FRIEND14 = "992900000117";
    private static final String FRIEND15 = "992900000118";
    /**
     * The loop in registerAccount gives each of FRIEND2 to FRIEND16 the password "secret" followed
     * by its own number.
     */
    private static final String FRIEND16 = "992900000119";

    /**
     * Receivers registered here and broadcasts sent here reach the app under test, and the
     * notification and clipboard services are read through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, and again in the middle of reopenedChatShowsItsHistory. The order
     * matters: leftover sign-out, contacts provider, app start, contacts loaded, passwords,
     * account, registration, and then the history reloads settle.
     */
    @Before
    public void registerAccount() throws Exception {
        TestPhone.ringTones();
        signOut(); // an account that an earlier test class left registered
        // The phone's address book, empty (Robolectric has no contacts provider): start-up loads
        // it before the stack's buddy list is handled.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            // Returning true marks the provider as started, so the resolver hands queries to it.
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // An empty cursor with the requested columns: every query finds no contacts, but
                // callers that look up column indexes by projection name still get valid indexes.
                return new MatrixCursor(projection);
            }
            // Writes are ignored: insert returns no uri, and delete and update report zero rows.
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // The launcher splash starts the app; the start-up task loads the contacts (again, when an
        // earlier test class of this sandbox found no provider).
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Advances the paused main looper by two seconds so that the splash screen's delayed posts
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The start-up task is run by hand here. waitFor then polls contactsLoaded, but it gives
        // up silently after about 5 s, so a load that never finishes shows up only in later
        // asserts.
        AppStarter.runInitTask();
        waitFor(() -> ContactManager2.contactsLoaded);
        // A number counts as a subscriber once it has a password. Numbers without one, such as
        // 992900009999, are rejected by the server.
        Subscribers.setPassword(ME, "secret1");
        Subscribers.setPassword(FRIEND, "secret2");
        Subscribers.setPassword(SENDER, "secret3");
        for (String friend : new String[] {FRIEND2, FRIEND3, FRIEND4, FRIEND5, FRIEND6, FRIEND7, FRIEND8, FRIEND9,
                FRIEND10, FRIEND11, FRIEND12, FRIEND13, FRIEND14, FRIEND15, FRIEND16}) {
            // For example, FRIEND2 gets "secret992900000105".
            Subscribers.setPassword(friend, "secret" + friend);
        }
        Account account = new Account();
        account.setUsername(ME);
        account.setPassword("secret1");
        account.setDomain("");
        account.setEnabled(true);
        // Created only when no map exists yet. The put below replaces any earlier ME entry, so
        // repeated runs keep one account for ME.
        if (AccountManager.accounts == null) {
            AccountManager.accounts = new ConcurrentHashMap<String, Account>();
        }
        // Without this entry, RegistrationManager.registerAccount(ME) has no credentials for the
        // number.
        AccountManager.accounts.put(ME, account);
        // After login the app reloads the stored chats in the background, then tells it.
        AtomicBoolean historyLoaded = new AtomicBoolean();
        // Registered before registration starts, so the history-loaded broadcast sent right after
        // login cannot be missed. The receiver only ever sets the flag to true; the loop below
        // clears it.
        context.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) { historyLoaded.set(true); }
        }, new IntentFilter(ImHistoryStore.imHistoryLoadedAction));
        // registerAccount waits for the final state; the stack answers on its worker thread.
        Thread register = new Thread(() -> RegistrationManager.registerAccount(ME));
        register.start();
        // waitFor does not fail on timeout, so a registration that never ends is caught by the two
        // asserts that follow.
        waitFor(() -> !register.isAlive());
        assertEquals(RegistrationState.REGISTERED, RegistrationManager.registrationState);
        assertEquals(ME, AccountManager.registeredAccount);
        // The first history reload after login.
        waitFor(historyLoaded::get);
        // each sign-in that start-up began reloads them once more: wait for a second without one
        do {
            historyLoaded.set(false);
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } while (historyLoaded.get());
    }

    /** The chat screens that a test opened: the user leaves them before signing out. */
    private final List<ActivityController<IMActivity>> chats = new ArrayList<>();

    /**
     * Runs after every test, at the start of registerAccount (when chats is empty) and in the
     * middle of reopenedChatShowsItsHistory.
     */
    @After
    public void signOut() throws Exception {
        // the chat screen's last updates, which its own worker threads post, before the sessions go
        Thread.sleep(200);
        // Runs the posts that the sleep above let the chat screen's threads queue.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<IMActivity> chat : chats) {
            // A screen that is already finishing, such as one closed with its close button, is
            // skipped. The others go through pause, stop and destroy in lifecycle order.
            if (!chat.get().isFinishing()) {
                chat.pause().stop().destroy();
            }
        }
        // Cleared so that a later signOut or test never drives a destroyed controller again.
        chats.clear();
        // Nothing to undo when no account is registered, for example on the first call from
        // registerAccount or after a failed registration.
        if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
            RegistrationManager.signOut();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper until the condition holds, at most 5 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 polls 10 ms apart, about 5 s plus idle time. The condition is checked before
        // each idle, so a condition that already holds costs no sleep. When time runs out the
        // method just returns, and the caller's asserts report the failure.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final run of the looper, so views also show the posts queued by the step that made the
        // condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String chatOf(String number) {
        // The chat id that keys both ImManager sessions and stored history: the number, "@", then
        // AppConfig.defaultContactDomain.
        return number + "@" + AppConfig.defaultContactDomain;
    }

    private static ArrayList<ChatMessage> stored(String chat) {
        // Reads the persisted rows afresh on each call, not the in-memory session. That is why
        // callers call it twice in one expression, once for the size and once for the last row.
        return ImHistoryStore.loadSessionMessages(AccountManager.getActiveAccountId(), chat);
    }

    @Test
    public void sentTextIsStoredAndReportedDisplayed() throws Exception {
        String chat = chatOf(FRIEND);
        ChatMessage sent = ImManager.sendText(chat, "hello there", false);
        // sendText puts the message into the session before any report arrives, so this holds
        // right after the call.
        assertTrue(ImManager.getSession(chat).getMessages().contains(sent));

        // the server takes it (200), then the far end's device reports it delivered and displayed
        waitFor(() -> sent.getStatus() == MessageStatus.DISPLAYED_ON_DEVICE);
        assertEquals(MessageStatus.DISPLAYED_ON_DEVICE, sent.getStatus());
        // The newest row is the last one. Rows from earlier runs of this chat may come before it,
        // because stored chats outlive a test.
        ChatMessage row = stored(chat).get(stored(chat).size() - 1);
        assertEquals("hello there", row.getBody());
        assertEquals(MessageStatus.DISPLAYED_ON_DEVICE, row.getStatus());
    }

    @Test
    public void textToUnknownNumberFails() throws Exception {
        // This number never gets a password, so the server rejects the text.
        String chat = chatOf("992900009999");
        ChatMessage sent = ImManager.sendText(chat, "anyone?", false);

        // Waits for any change from PENDING, not for FAIL in particular. A text that is wrongly
        // delivered then fails the assert at once instead of timing out.
        waitFor(() -> sent.getStatus() != MessageStatus.PENDING);
        assertEquals(MessageStatus.FAIL, sent.getStatus());
        assertEquals(MessageStatus.FAIL, stored(chat).get(stored(chat).size() - 1).getStatus());
    }

    @Test
    public void incomingTextReachesChatAndUnreadCount() throws Exception {
        // Content-length 7 is the length of "hi, you". The imdn.Message-ID value 4711 is checked
        // below as the message's conversation id.
        String cpim = "From: <sip:" + SENDER + "@anonymous.invalid>\r\nTo: <sip:" + ME
                + "@anonymous.invalid>\r\nNS: imdn <urn:ietf:params:imdn>\r\nimdn.Message-ID: 4711"
                + "\r\nDateTime: 2026-12-16T10:00:00Z\r\nimdn.Disposition-Notification: positive-delivery, display"
                + "\r\n\r\nContent-type: text/plain; charset=utf-8\r\nContent-length: 7\r\n\r\nhi, you";
        // Asserted true, so a text that could not be handed to the far end fails here rather than
        // in a later wait.
        assertTrue(pjsua.farEndMessage(SENDER, ME, "message/cpim", cpim));

        String chat = chatOf(SENDER);
        // Both the per-chat count and the app-wide unread flag must be set before the checks run.
        waitFor(() -> ImManager.getUnreadCount(chat) > 0 && ImManager.unreadIMPresent);
        Conversation session = ImManager.getSession(chat);
        // The session's list holds untyped entries, hence the cast.
        ChatMessage last = (ChatMessage) session.getMessages().get(session.getMessages().size() - 1);
        assertEquals("hi, you", last.getBody());
        assertEquals("4711", last.getConversationId());
        assertEquals("hi, you", stored(chat).get(stored(chat).size() - 1).getBody());
        assertEquals(1, ImManager.getUnreadCount(chat));
        assertTrue(ImManager.unreadIMPresent);
    }

    private IMActivity openChat(String number) {
        // The contactId extra selects the chat. setup() takes the screen through create, start and
        // resume.
        Intent intent = new Intent(context, IMActivity.class);
        intent.putExtra("contactId", chatOf(number));
        ActivityController<IMActivity> controller = Robolectric.buildActivity(IMActivity.class, intent).setup();
        // Recorded, so that signOut destroys this screen before the account signs out.
        chats.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The chat list's row at position, as the list shows it. */
    private static View row(IMActivity chat, int position) {
        // A null convertView makes the adapter build a fresh row on every call. Each call
        // therefore returns a new view bound to the current item, not the view on screen.
        return chat.messageList.getAdapter().getView(position, null, chat.messageList);
    }

    private static String text(View row, int id) {
        // Reads the TextView with this id as a plain string, without its spans.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void threeMessagesFromChatScreenAreDeliveredInOrderWithTimes() throws Exception {
        IMActivity chat = openChat(FRIEND2);
        for (String text : new String[] {"one", "two", "three"}) {
            // Text in the input enables the send button, and the click clears the input
            // synchronously.
            chat.messageInput.setText(text);
            assertTrue(chat.sendButton.isEnabled());
            chat.sendButton.performClick();
            assertEquals("", chat.messageInput.getText().toString());
        }
        // the SIP worker changes the session's list as reports come: a read that meets a change reads again
        waitFor(() -> {
            try {
                // Three rows, and every message in the session reported DISPLAYED_ON_DEVICE.
                return chat.messageList.getAdapter().getCount() == 3 && ImManager.getSession(chatOf(FRIEND2)).getMessages()
                        .stream().allMatch(m -> ((ChatMessage) m).getStatus() == MessageStatus.DISPLAYED_ON_DEVICE);
            } catch (java.util.ConcurrentModificationException e) {
                return false;
            }
        });
        assertEquals(3, chat.messageList.getAdapter().getCount());
        String[] texts = {"one", "two", "three"};
        for (int i = 0; i < 3; i++) {
            View row = row(chat, i);
            // In a message row, the contactTitle view holds the message body.
            assertEquals(texts[i], text(row, ViewIds.contactTitle));
            ChatMessage m = (ChatMessage) chat.messageList.getAdapter().getItem(i);
            // The row's time is the message's own timestamp formatted by Utils.formatTime, so the
            // two must match to the character.
            assertEquals(Utils.formatTime(m.getTimestamp().longValue()), text(row, ViewIds.contactTime));
            assertEquals(View.VISIBLE, row.findViewById(ViewIds.bG).getVisibility());
        }
    }

    /** A chat text as the far end's client writes it (CPIM, asking for delivery and display reports). */
    private static String cpim(String from, String id, String text) {
        // Uses one fixed DateTime, so texts built this way all carry the same time.
        return cpim(from, id, text, "2026-12-16T10:00:00Z");
    }

    private static String cpim(String from, String id, String text, String time) {
        // Content-length comes from text.length(), which counts UTF-16 chars. It matches the byte
        // count only for ASCII, and every text passed here is ASCII: for "hello" it is 5.
        return "From: <sip:" + from + "@anonymous.invalid>\r\nTo: <sip:" + ME + "@anonymous.invalid>\r\n"
                + "NS: imdn <urn:ietf:params:imdn>\r\nimdn.Message-ID: " + id + "\r\nDateTime: " + time
                + "\r\nimdn.Disposition-Notification: positive-delivery, display\r\n\r\n"
                + "Content-type: text/plain; charset=utf-8\r\nContent-length: " + text.length() + "\r\n\r\n" + text;
    }

    /** The push that the operator's server sends with a chat text, as the push service delivers it. */
    private void push(String from, String text) throws Exception {
        // The push-receive action, aimed by category at this app's package, so that the app's push
        // receiver gets the broadcast.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory(context.getPackageName());
        push.putExtra("body", text);
        push.putExtra("nType", "0");
        // The sender is given as a sip: URI of its chat id.
        push.putExtra("fromKey", "sip:" + chatOf(from));
        context.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only starts GCMIntentService. Robolectric records that start without
        // running the service, so the test builds the service from the recorded intent and runs
        // one startCommand itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        // Every notification the app has posted so far, read from the shadow notification manager.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void incomingTextShowsInOpenChatAndOtherChatRaisesNotification() throws Exception {
        IMActivity chat = openChat(FRIEND3);
        // The same text arrives over SIP and by push while its chat is open. It must land in the
        // list and raise no notification.
        assertTrue(pjsua.farEndMessage(FRIEND3, ME, "message/cpim", cpim(FRIEND3, "5001", "are you there?")));
        push(FRIEND3, "are you there?");
        waitFor(() -> chat.messageList.getAdapter().getCount() == 1);
        assertEquals("are you there?", text(row(chat, 0), ViewIds.contactTitle));
        assertEquals(0, notifications().size());

        // A text for a chat that is not open. Waiting for its unread count before the push makes
        // the push find the text already in its session.
        assertTrue(pjsua.farEndMessage(FRIEND6, ME, "message/cpim", cpim(FRIEND6, "5002", "hello from me")));
        waitFor(() -> ImManager.getUnreadCount(chatOf(FRIEND6)) == 1);
        push(FRIEND6, "hello from me");
        waitFor(() -> notifications().size() == 1);
        Notification shown = notifications().get(0);
        // FRIEND6 is no contact of the phone, and the title is its bare chat id.
        assertEquals(chatOf(FRIEND6), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello from me", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, ImManager.getUnreadCount(chatOf(FRIEND6)));
        // The other chat's text does not enter the open chat's list.
        assertEquals(1, chat.messageList.getAdapter().getCount());
    }

    /** Long-presses the message's bubble and picks the option with this label from its menu. */
    private static void longPressOption(IMActivity chat, int position, String option) {
        // The long press goes to the eC view of a freshly built row, and its menu becomes the
        // latest dialog.
        row(chat, position).findViewById(ViewIds.eC).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(menu).getItems());
        // On failure, the message lists the menu's actual items.
        assertTrue(items + "", items.contains(option));
        shadowOf(menu).clickOnItem(items.indexOf(option));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedMessageShowsFailedAndResendsFromLongPress() throws Exception {
        String number = "992900000104"; // no subscriber yet: the server answers 404
        IMActivity chat = openChat(number);
        chat.messageInput.setText("are you new?");
        chat.sendButton.performClick();
        // The chat was empty, so item 0 is the message just sent. Its status object changes as
        // reports arrive.
        ChatMessage sent = (ChatMessage) chat.messageAdapter.getItem(0);
        waitFor(() -> sent.getStatus() == MessageStatus.FAIL);
        assertEquals(MessageStatus.FAIL, sent.getStatus());
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(ViewIds.bc).getVisibility());
        assertEquals(View.GONE, row(chat, 0).findViewById(ViewIds.eK).getVisibility());

        Subscribers.setPassword(number, "secret4"); // the number has become a subscriber
        // Once the number has a password, resending the same message succeeds.
        longPressOption(chat, 0, "Resend");
        waitFor(() -> sent.getStatus() == MessageStatus.DISPLAYED_ON_DEVICE);
        // Resending updates the existing row instead of adding a second one.
        assertEquals(1, chat.messageList.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(ViewIds.bG).getVisibility());
        assertEquals(View.GONE, row(chat, 0).findViewById(ViewIds.bc).getVisibility());
        // The stored row is updated in place, not appended.
        assertEquals(MessageStatus.DISPLAYED_ON_DEVICE, stored(chatOf(number)).get(0).getStatus());
    }

    @Test
    public void messageIsCopiedAndDeletedFromLongPress() throws Exception {
        IMActivity chat = openChat(FRIEND4);
        for (String text : new String[] {"keep this", "drop this"}) {
            chat.messageInput.setText(text);
            chat.sendButton.performClick();
        }
        // Both texts are stored, and the second one has been reported displayed.
        waitFor(() -> stored(chatOf(FRIEND4)).size() == 2
                && stored(chatOf(FRIEND4)).get(1).getStatus() == MessageStatus.DISPLAYED_ON_DEVICE);

        // Copy puts the body of row 0 on the clipboard and shows a "Copied" toast.
        longPressOption(chat, 0, "Copy");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("keep this", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // Delete on row 1 first asks for confirmation. Only the dialog's positive button removes
        // the message.
        longPressOption(chat, 1, "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this message?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message leaves both the list and the store; the other row and its stored copy
        // remain.
        assertEquals(1, chat.messageList.getAdapter().getCount());
        assertEquals("keep this", text(row(chat, 0), ViewIds.contactTitle));
        assertEquals(1, stored(chatOf(FRIEND4)).size());
        assertEquals("keep this", stored(chatOf(FRIEND4)).get(0).getBody());
    }

    @Test
    public void reopenedChatShowsItsHistory() throws Exception {
        IMActivity chat = openChat(FRIEND5);
        for (String text : new String[] {"first", "second"}) {
            chat.messageInput.setText(text);
            chat.sendButton.performClick();
        }
        waitFor(() -> stored(chatOf(FRIEND5)).size() == 2
                && stored(chatOf(FRIEND5)).get(1).getStatus() == MessageStatus.DISPLAYED_ON_DEVICE);
        // The close button finishes the screen, so signOut skips destroying it.
        chat.findViewById(ViewIds.close_button).performClick();
        assertTrue(chat.isFinishing());

        // the app starts again: signed out, signed in, its chats read back from the store
        signOut();
        registerAccount();
        IMActivity reopened = openChat(FRIEND5);
        // The reopened screen fills its list from the reloaded history, which may take a few
        // looper runs.
        waitFor(() -> reopened.messageList.getAdapter().getCount() == 2);
        assertEquals(2, reopened.messageList.getAdapter().getCount());
        assertEquals("first", text(row(reopened, 0), ViewIds.contactTitle));
        assertEquals("second", text(row(reopened, 1), ViewIds.contactTitle));
        assertEquals(View.VISIBLE, row(reopened, 1).findViewById(ViewIds.bG).getVisibility());
    }

    @Test
    public void blankInputSendsNothingAndEmoticonsShowAsImages() throws Exception {
        IMActivity chat = openChat(FRIEND7);
        // Whitespace alone keeps the send button disabled. performClick still calls the listener
        // on a disabled view, so the click also checks that blank text is dropped when it reaches
        // the send handler.
        chat.messageInput.setText("   ");
        assertFalse(chat.sendButton.isEnabled());
        chat.sendButton.performClick();
        assertEquals(0, chat.messageList.getAdapter().getCount());

        chat.messageInput.setText("tea time (tea)");
        // "tea time " is 9 chars and "(tea)" 5 more, 14 in all, so range 0 to 14 covers the whole
        // input. The emoticon code becomes one ImageSpan while it is typed.
        ImageSpan[] typed = chat.messageInput.getText().getSpans(0, 14, ImageSpan.class);
        assertEquals(1, typed.length);
        assertEquals("(tea)", typed[0].getSource());
        chat.sendButton.performClick();
        waitFor(() -> stored(chatOf(FRIEND7)).size() == 1);
        // The store keeps the plain text with its code, not an image.
        assertEquals("tea time (tea)", stored(chatOf(FRIEND7)).get(0).getBody());
        CharSequence shown = ((TextView) row(chat, 0).findViewById(ViewIds.contactTitle)).getText();
        assertEquals("tea time (tea)", shown.toString());
        // When shown in the row, the text gets its image span again.
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
    }

    @Test
    public void lateDeliveryReportDoesNotUndoDisplayed() throws Exception {
        IMActivity chat = openChat(FRIEND8);
        chat.messageInput.setText("seen?");
        chat.sendButton.performClick();
        ChatMessage sent = (ChatMessage) chat.messageAdapter.getItem(0);
        waitFor(() -> sent.getStatus() == MessageStatus.DISPLAYED_ON_DEVICE);

        // A delivery report, in IMDN XML, naming the sent message by its conversation id,
        // reporting "delivered" after the message has already been reported displayed.
        String report = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><imdn xmlns=\"urn:ietf:params:xml:ns:imdn\"><message-id>"
                + sent.getConversationId() + "</message-id><delivery-notification><status><delivered/></status>"
                + "</delivery-notification></imdn>";
        // The report keeps the body's length as its Content-length. The replacements change only
        // headers: the content type becomes message/imdn+xml and the request for reports is
        // emptied.
        String late = cpim(FRIEND8, "6001", report).replace("text/plain; charset=utf-8", "message/imdn+xml")
                .replace("positive-delivery, display", "");
        assertTrue(pjsua.farEndMessage(FRIEND8, ME, "message/cpim", late));
        // a text sent after it (its time is later) arrives after it: the report has been handled by then
        String later = java.time.Instant.now().plusSeconds(60).toString();
        assertTrue(pjsua.farEndMessage(FRIEND8, ME, "message/cpim", cpim(FRIEND8, "6002", "yes", later)));
        // Two rows, the sent message and "yes": the report itself adds no row.
        waitFor(() -> chat.messageList.getAdapter().getCount() == 2);
        // The late "delivered" report leaves the status at DISPLAYED_ON_DEVICE, on the message, in
        // the store and in the row.
        assertEquals(MessageStatus.DISPLAYED_ON_DEVICE, sent.getStatus());
        assertEquals(MessageStatus.DISPLAYED_ON_DEVICE, stored(chatOf(FRIEND8)).get(0).getStatus());
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(ViewIds.bG).getVisibility());
    }

    @Test
    public void incomingTextsOfOneDayShareOneDateLine() throws Exception {
        IMActivity chat = openChat(FRIEND9);
        // the far end's client may write a time with more than three fraction digits
        String[][] texts = {{"7001", "one", "2026-12-16T10:00:00Z"}, {"7002", "two", "2026-12-16T10:05:00.620412345Z"},
                {"7003", "three", "2026-12-17T10:00:00Z"}};
        for (int i = 0; i < texts.length; i++) {
            // Each text is sent, and its row awaited, before the next one, so the rows keep this
            // order.
            assertTrue(pjsua.farEndMessage(FRIEND9, ME, "message/cpim", cpim(FRIEND9, texts[i][0], texts[i][1], texts[i][2])));
            // An effectively final copy of the loop index, for the lambda.
            int count = i + 1;
            waitFor(() -> chat.messageList.getAdapter().getCount() == count);
        }

        // The first row of a day carries a dateSeparator, showing the date formatted by
        // Utils.formatDate.
        TextView first = row(chat, 0).findViewById(R.id.dateSeparator);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(Utils.formatDate(((ChatMessage) chat.messageAdapter.getItem(0)).getTimestamp()), first.getText().toString());
        // A row on the same day has no separator view at all, not a hidden one.
        assertNull(row(chat, 1).findViewById(R.id.dateSeparator)); // the same day: no date line
        assertEquals("two", text(row(chat, 1), ViewIds.contactTitle));
        // The expected time is parsed with the fraction cut to milliseconds, .620. The shown time
        // must equal that value, so the nine digits have to be read down to milliseconds.
        assertEquals(Utils.formatTime(java.time.Instant.parse("2026-12-16T10:05:00.620Z").toEpochMilli()),
                text(row(chat, 1), ViewIds.contactTime));
        assertEquals(View.VISIBLE, row(chat, 2).findViewById(R.id.dateSeparator).getVisibility()); // the next day
        assertEquals("three", text(row(chat, 2), ViewIds.contactTitle));
    }

    @Test
    public void typingInChatScreenShowsComposingAtTheFarEnd() throws Exception {
        IMActivity chat = openChat(FRIEND10);
        // Typing text in the input is enough for the far end to see the composing indication;
        // nothing is sent yet.
        chat.messageInput.setText("are yo");
        waitFor(() -> pjsua.farEndSeesComposing(FRIEND10, ME));
        assertTrue(pjsua.farEndSeesComposing(FRIEND10, ME));
        // the message itself ends the indication
        chat.messageInput.setText("are you in?");
        chat.sendButton.performClick();
        // Sending the message clears the indication at the far end.
        waitFor(() -> !pjsua.farEndSeesComposing(FRIEND10, ME));
        assertFalse(pjsua.farEndSeesComposing(FRIEND10, ME));
    }

    /**
     * Makes the number a contact of the phone, under that name and id, and an online buddy; runs
     * the check, then takes the contact off the phone again.
     */
    private void withOnlineBuddy(String number, String id, String name, Callable<Void> check) throws Exception {
        // The contact's name is the id, and it has a display name and one phone number. It is
        // stored in contactsById under that id.
        Contact contact = new Contact();
        contact.setName(id);
        contact.setDisplayName(name);
        ContactDetail detail = new ContactDetail();
        detail.setNumber(number);
        contact.setPhoneNumbers(java.util.Collections.singletonList(detail));
        ContactManager2.contactsById.put(id, contact);
        // the buddy list that the server reports after the add, which the app reads anew
        AtomicBoolean listed = new AtomicBoolean();
        // Registered before addBuddy, so the buddy-list broadcast that follows the add cannot be
        // missed.
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) { listed.set(true); }
        };
        context.registerReceiver(listener, new IntentFilter(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION));
        try {
            BuddyManager.addBuddy(chatOf(number));
            pjsua.farEndPresence(number, pjcommon_presence_status.PJCOMMON_PS_ONLINE);
            // All three must hold: the list has been downloaded, the buddy is found, and it is
            // online.
            waitFor(() -> listed.get() && BuddyManager.findBuddy(chatOf(number)) != null
                    && BuddyManager.findBuddy(chatOf(number)).getStatus() == BuddyStatus.ONLINE);
            // The check runs while the contact and the online buddy are in place.
            check.call();
        } finally {
            context.unregisterReceiver(listener);
            ContactManager2.contactsById.remove(id);
        }
    }

    @Test
    public void farEndComposingShowsTypingInChatScreen() throws Exception {
        // the far end is a contact of the phone and an online buddy: its chat header shows its
        // presence, or its typing
        withOnlineBuddy(FRIEND11, "11", "Kim Far", () -> {
            IMActivity chat = openChat(FRIEND11);
            TextView typing = chat.findViewById(ViewIds.typing_text);
            // The typing line starts INVISIBLE, not GONE, so it keeps its place in the header.
            assertEquals(View.INVISIBLE, typing.getVisibility());

            // the far end's user types, whether or not the user has typed anything yet
            assertTrue(pjsua.farEndComposing(FRIEND11, ME));
            // The far end's typing alone shows the line; the list stays empty.
            waitFor(() -> typing.getVisibility() == View.VISIBLE);
            TestPhone.assertShown(chat.getWindow().getDecorView(), ViewIds.typing_text);
            assertEquals(0, chat.messageList.getAdapter().getCount());

            // its message ends the indication
            assertTrue(pjsua.farEndMessage(FRIEND11, ME, "message/cpim", cpim(FRIEND11, "8001", "hello")));
            // The text's arrival both adds its row and hides the typing line.
            waitFor(() -> chat.messageList.getAdapter().getCount() == 1 && typing.getVisibility() != View.VISIBLE);
            assertEquals(View.INVISIBLE, typing.getVisibility());
            return null;
        });
    }

    @Test
    public void buddyChatShowsItsOwnHeaderAndOpensItsSettings() throws Exception {
        withOnlineBuddy(FRIEND13, "13", "Lee Near", () -> {
            // Waits until the buddy is linked to the phone contact before the screen opens.
            waitFor(() -> BuddyManager.findBuddy(chatOf(FRIEND13)).getContact() != null);
            IMActivity chat = openChat(FRIEND13);
            // the buddy's header, without the group's settings button or the invitation to a stranger
            assertTrue(chat.findViewById(ViewIds.presence_text).isShown());
            assertFalse(chat.findViewById(ViewIds.settings_button).isShown());
            assertFalse(chat.findViewById(ViewIds.invite_button).isShown());

            // its settings, as a one-to-one chat's
            View settingsIcon = chat.findViewById(ViewIds.add_contact_icon);
            assertTrue(settingsIcon.isShown());
            settingsIcon.performClick();
            // The settings icon starts IMSettingsActivity. Robolectric records the intent instead
            // of starting the activity, so the test builds the activity from it.
            Intent open = shadowOf(chat).getNextStartedActivity();
            assertEquals(IMSettingsActivity.class.getName(), open.getComponent().getClassName());
            // The default passed is true, so a missing isGroupChat extra would fail this check
            // too.
            assertFalse(open.getBooleanExtra("isGroupChat", true));
            IMSettingsActivity settings = Robolectric.buildActivity(IMSettingsActivity.class, open).setup().get();
            // A one-to-one chat's settings show the block row and hide clear-history.
            assertEquals(View.VISIBLE, settings.findViewById(ViewIds.blockRowItem).getVisibility());
            assertEquals(View.GONE, settings.findViewById(ViewIds.clearHistoryItem).getVisibility());
            // its block switch asks to block, and switched back, to unblock
            CheckBox block = ((ToggleableSettingItem) settings.findViewById(ViewIds.blockItem)).getCheckBox();
            block.performClick();
            // The first click asks to block the contact by its display name. The second asks to
            // unblock it, and both dialogs offer OK and Cancel.
            assertEquals("Block Lee Near? [OK] [Cancel]", TestPhone.shownDialog());
            block.performClick();
            assertEquals("Unblock Lee Near? [OK] [Cancel]", TestPhone.shownDialog());
            return null;
        });
    }

    @Test
    public void headerAudioCallCallsTheBuddy() throws Exception {
        // the buddy is in the phone book as Kim Friend
        Contact contact = new Contact();
        // The contact is stored under id "8" with FRIEND's number. Both entries are removed at the
        // end of the test.
        contact.setName("8");
        contact.setDisplayName("Kim Friend");
        ContactDetail number = new ContactDetail();
        number.setNumber(FRIEND);
        contact.setPhoneNumbers(java.util.Collections.singletonList(number));
        ContactManager2.contactsById.put("8", contact);
        // a chat whose id carries the sip: scheme
        Intent intent = new Intent(context, IMActivity.class);
        intent.putExtra("contactId", "sip:" + chatOf(FRIEND));
        IMActivity chat = Robolectric.buildActivity(IMActivity.class, intent).setup().get();
        chat.audioCallIcon.performClick();
        // The call icon opens a dialog whose first item, index 0, starts an audio call.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Audio call
        // foregroundCall is checked for null first, because the call is set up off the test
        // thread.
        waitFor(() -> CallManager.foregroundCall != null && CallManager.foregroundCall.getState() == CallState.ACTIVE);
        SipCall call = CallManager.foregroundCall;
        assertEquals(CallState.ACTIVE, call.getState());
        // the buddy's phone took it
        assertEquals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE, pjsua.farEndMedia(call.getCallIndex()));

        // the in-call screen comes up for the call and names the buddy as the phone book does
        Intent[] started = new Intent[1];
        // Drains the started activities until one comes whose action ends with ".action.INCALL";
        // any other started intent is dropped. A one-element array holds the result, because the
        // lambda cannot assign a local.
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getAction() != null && next.getAction().endsWith(".action.INCALL")) {
                started[0] = next;
            }
            return started[0] != null;
        });
        InCallScreen screen = Robolectric.buildActivity(InCallScreen.class, started[0]).setup().get();
        // The screen names the caller by its phone book display name, not its number.
        assertEquals("Kim Friend", ((TextView) screen.findViewById(ViewIds.name)).getText().toString());
        CallManager.hangupCall(call.getCallIndex(), null);
        // Waits until the stack has no calls left, so no call reaches the next test.
        waitFor(() -> pjsua.call_get_count() == 0);
        ContactManager2.contactsById.remove("8");
        // The whole number-to-id map is cleared, so no later test resolves a number to a contact
        // that is gone.
        ContactManager2.idByNumber.clear();
    }

    @Test
    public void deleteAllEmptiesTheChatAndItsHistory() throws Exception {
        IMActivity chat = openChat(FRIEND14);
        View screen = chat.getWindow().getDecorView();
        // Before any pick, the input row and the idle bar are shown.
        TestPhone.assertShown(screen, ViewIds.input_panel, ViewIds.idle_bar);
        for (String text : new String[] {"one", "two", "three", "four"}) {
            chat.messageInput.setText(text);
            chat.sendButton.performClick();
        }
        // All four texts are stored and reported displayed.
        waitFor(() -> stored(chatOf(FRIEND14)).size() == 4 && stored(chatOf(FRIEND14)).stream()
                .allMatch(m -> m.getStatus() == MessageStatus.DISPLAYED_ON_DEVICE));

        // a long press on a message opens the picking bar and, in the input row's place, the delete-all button
        chat.messageList.getOnItemLongClickListener().onItemLongClick(chat.messageList, row(chat, 0), 0, 0);
        TestPhone.assertShown(screen, ViewIds.bottom_panel, ViewIds.delete_all_button, ViewIds.panel_toggle);
        assertFalse(chat.inputPanel.isShown());
        // Delete-all empties both the list and the chat's stored history.
        chat.findViewById(ViewIds.delete_all_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chat.messageList.getAdapter().getCount());
        assertEquals(0, stored(chatOf(FRIEND14)).size());
        // the picking bar's Cancel brings the input row back
        chat.findViewById(ViewIds.panel_toggle).performClick();
        TestPhone.assertShown(screen, ViewIds.input_panel);
        assertFalse(chat.findViewById(ViewIds.bottom_panel).isShown());
    }

    /**
     * Sends three texts from the chat screen; its list then shows their rows on the open screen,
     * each laid out with a height, beside the views of these ids.
     */
    private void assertRowsShown(IMActivity chat, int... ids) throws Exception {
        for (String text : new String[] {"one", "two", "three"}) {
            chat.messageInput.setText(text);
            chat.sendButton.performClick();
        }
        // Only the row count is awaited; layout is checked on the open screen below.
        waitFor(() -> chat.messageList.getAdapter().getCount() == 3);
        TestPhone.assertShown(chat.getWindow().getDecorView(), ViewIds.message_list);
        TestPhone.assertShown(chat.getWindow().getDecorView(), ids);
        // The list has laid out a child view for each of the three rows, and each has a real
        // height.
        assertEquals(3, chat.messageList.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(chat.messageList.getChildAt(i).getHeight() > 0);
        }
    }

    @Test
    public void messageListShowsItsRowsInABuddysChatAndInANumbersChat() throws Exception {
        // a buddy's chat, its header's icons side by side above the list
        withOnlineBuddy(FRIEND15, "15", "Ann Row", () -> {
            // A buddy's chat shows the close, add-contact and audio-call icons in its header.
            assertRowsShown(openChat(FRIEND15), ViewIds.close_button, ViewIds.add_contact_icon, ViewIds.audio_call_icon);
            return null;
        });
        // a number that is no buddy: the panel that offers to invite or add it shows too
        assertRowsShown(openChat(FRIEND16), ViewIds.invite_button, ViewIds.add_contact_button);
    }

    @Test
    public void messageNotificationOpensTheChat() throws Exception {
        // The text is injected first and counted as unread, so that the push raises a notification
        // for it.
        assertTrue(pjsua.farEndMessage(FRIEND12, ME, "message/cpim", cpim(FRIEND12, "9001", "open me")));
        waitFor(() -> ImManager.getUnreadCount(chatOf(FRIEND12)) == 1);
        push(FRIEND12, "open me");
        waitFor(() -> notifications().size() == 1);

        // The notification's content intent must open IMActivity. Robolectric's saved intent is
        // the one the tap would start.
        Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(IMActivity.class.getName(), tapped.getComponent().getClassName());
        ActivityController<IMActivity> opened = Robolectric.buildActivity(IMActivity.class, tapped).setup();
        // Recorded, so that signOut destroys this screen too.
        chats.add(opened);
        IMActivity chat = opened.get();
        waitFor(() -> chat.messageList.getAdapter().getCount() == 1);
        // The screen opened from the notification is bound to the sender's chat id and shows its
        // text.
        assertEquals(chatOf(FRIEND12), chat.contactId);
        assertEquals("open me", text(row(chat, 0), ViewIds.contactTitle));
    }
}
