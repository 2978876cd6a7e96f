package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.init.SplashScreenActivity;

/**
 * One-to-one chat over the SIP stand-in: a text sent as the chat screen's send button sends it,
 * a text to a number that doesn't exist, and a text that the far end sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String ME = "992900000101";
    private static final String FRIEND = "992900000102";
    private static final String SENDER = "992900000103";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerAccount() throws Exception {
        // Robolectric's media player plays only the sources it is told of: the app's ring tones.
        for (int sound : new int[] {ResIdsColor.tertiaryId, ResIdsColor.quaternaryId}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(
                    "android.resource://" + context.getPackageName() + "/" + sound)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        signOut(); // an account that an earlier test class left registered
        // The phone's address book, empty (Robolectric has no contacts provider): start-up loads
        // it before the stack's buddy list is handled.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return new MatrixCursor(projection);
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // The launcher splash starts the app; the start-up task loads the contacts (again, when an
        // earlier test class of this sandbox found no provider).
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppStarter.runInitTask();
        waitFor(() -> ContactManager2.contactsLoaded);
        Subscribers.setPassword(ME, "secret1");
        Subscribers.setPassword(FRIEND, "secret2");
        Subscribers.setPassword(SENDER, "secret3");
        Account account = new Account();
        account.setUsername(ME);
        account.setPassword("secret1");
        account.setDomain("");
        account.setEnabled(true);
        if (AccountManager.accounts == null) {
            AccountManager.accounts = new ConcurrentHashMap<String, Account>();
        }
        AccountManager.accounts.put(ME, account);
        // registerAccount waits for the final state; the stack answers on its worker thread.
        Thread register = new Thread(() -> RegistrationManager.registerAccount(ME));
        register.start();
        waitFor(() -> !register.isAlive());
        assertEquals(RegistrationState.REGISTERED, RegistrationManager.registrationState);
        assertEquals(ME, AccountManager.registeredAccount);
    }

    @After
    public void signOut() {
        if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
            RegistrationManager.signOut();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper until the condition holds, at most 5 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String chatOf(String number) {
        return number + "@" + AppConfig.defaultContactDomain;
    }

    private static ArrayList<ChatMessage> stored(String chat) {
        return ImHistoryStore.loadSessionMessages(AccountManager.getActiveAccountId(), chat);
    }

    @Test
    public void sentTextIsStoredAndDeliveredToServer() throws Exception {
        String chat = chatOf(FRIEND);
        ChatMessage sent = ImManager.sendText(chat, "hello there", false);
        assertTrue(ImManager.getSession(chat).getMessages().contains(sent));

        waitFor(() -> sent.getStatus() != MessageStatus.PENDING);
        assertEquals(MessageStatus.DELIVERED_TO_SERVER, sent.getStatus());
        ChatMessage row = stored(chat).get(stored(chat).size() - 1);
        assertEquals("hello there", row.getBody());
        assertEquals(MessageStatus.DELIVERED_TO_SERVER, row.getStatus());
    }

    @Test
    public void textToUnknownNumberFails() throws Exception {
        String chat = chatOf("992900009999");
        ChatMessage sent = ImManager.sendText(chat, "anyone?", false);

        waitFor(() -> sent.getStatus() != MessageStatus.PENDING);
        assertEquals(MessageStatus.FAIL, sent.getStatus());
        assertEquals(MessageStatus.FAIL, stored(chat).get(stored(chat).size() - 1).getStatus());
    }

    @Test
    public void incomingTextReachesChatAndUnreadCount() throws Exception {
        String cpim = "From: <sip:" + SENDER + "@anonymous.invalid>\r\nTo: <sip:" + ME
                + "@anonymous.invalid>\r\nNS: imdn <urn:ietf:params:imdn>\r\nimdn.Message-ID: 4711"
                + "\r\nDateTime: 2026-12-16T10:00:00Z\r\nimdn.Disposition-Notification: positive-delivery, display"
                + "\r\n\r\nContent-type: text/plain; charset=utf-8\r\nContent-length: 7\r\n\r\nhi, you";
        assertTrue(pjsua.farEndMessage(SENDER, ME, "message/cpim", cpim));

        String chat = chatOf(SENDER);
        waitFor(() -> ImManager.getUnreadCount(chat) > 0 && ImManager.unreadIMPresent);
        Conversation session = ImManager.getSession(chat);
        ChatMessage last = (ChatMessage) session.getMessages().get(session.getMessages().size() - 1);
        assertEquals("hi, you", last.getBody());
        assertEquals("4711", last.getConversationId());
        assertEquals("hi, you", stored(chat).get(stored(chat).size() - 1).getBody());
        assertEquals(1, ImManager.getUnreadCount(chat));
        assertTrue(ImManager.unreadIMPresent);
    }
}
