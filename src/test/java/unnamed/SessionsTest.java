package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.Instant;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import operator.Subscribers;
import tj.tcell.client.android.phone.chigap.R;
import tj.tcell.client.android.phone.common.ui.init.SplashScreenActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;

/**
 * The messages tab and what it leads to: the chats listed newest first with their unread counts,
 * search, deleting chats, a chat's settings, and forwarding a message.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    private static final String ME = "992900000201";
    private static final String FRIEND = "992900000202";
    private static final String SENDER = "992900000203";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerAccount() throws Exception {
        for (int sound : new int[] {ResIdsColor.tertiaryId, ResIdsColor.quaternaryId}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(
                    "android.resource://" + context.getPackageName() + "/" + sound)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        signOut();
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
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the start that the main screen makes: settings, chat helpers, stored accounts
        RegistrationManager.initialize(context, null, true);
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
        Thread register = new Thread(() -> RegistrationManager.registerAccount(ME));
        register.start();
        waitFor(() -> !register.isAlive());
        assertEquals(RegistrationState.REGISTERED, RegistrationManager.registrationState);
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

    /** A text that the far end sends us, dated the given seconds from now. */
    private void receive(String from, String text, long inSeconds) throws Exception {
        String cpim = "From: <sip:" + from + "@anonymous.invalid>\r\nTo: <sip:" + ME
                + "@anonymous.invalid>\r\nNS: imdn <urn:ietf:params:imdn>\r\nimdn.Message-ID: "
                + System.nanoTime() % 1000000 + "\r\nDateTime: " + Instant.now().plusSeconds(inSeconds)
                + "\r\nimdn.Disposition-Notification: positive-delivery, display"
                + "\r\n\r\nContent-type: text/plain; charset=utf-8\r\nContent-length: "
                + text.getBytes("UTF-8").length + "\r\n\r\n" + text;
        int before = ImManager.getUnreadCount(chatOf(from));
        assertTrue(pjsua.farEndMessage(from, ME, "message/cpim", cpim));
        waitFor(() -> ImManager.getUnreadCount(chatOf(from)) > before);
    }

    /** A sent text, once the server has it. */
    private static void send(String to, String text) throws Exception {
        ChatMessage sent = ImManager.sendText(chatOf(to), text, false);
        waitFor(() -> sent.getStatus() != MessageStatus.PENDING);
    }

    /** The rows that the list shows, each drawn by its adapter. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatsNewestFirstWithUnreadCountsAndOpeningClearsIt() throws Exception {
        send(FRIEND, "hello there");
        receive(SENDER, "hi, you", 60);
        receive(SENDER, "are you there?", 61);

        ActivityController<IMSessionsActivity> tab = Robolectric.buildActivity(IMSessionsActivity.class).setup();
        ListView list = (ListView) tab.get().findViewById(ViewIds.sessionList);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals(SENDER, text(first, ViewIds.sessionTitle));
        assertEquals("are you there?", text(first, ViewIds.sessionPreview));
        SessionViewHolder holder = (SessionViewHolder) first.getTag();
        assertEquals(View.VISIBLE, holder.getUnreadBadge().getVisibility());
        assertEquals("2", holder.getUnreadBadge().getText().toString());
        View second = row(list, 1);
        assertEquals(FRIEND, text(second, ViewIds.sessionTitle));
        assertEquals(View.GONE, ((SessionViewHolder) second.getTag()).getUnreadBadge().getVisibility());

        // opening the chat
        list.performItemClick(first, 0, 0);
        Intent open = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(IMActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(IMActivity.class, open).setup();
        waitFor(() -> ImManager.getUnreadCount(chatOf(SENDER)) == 0);
        assertEquals(0, ImManager.getUnreadCount(chatOf(SENDER)));

        tab.pause().resume();
        View again = row((ListView) tab.get().findViewById(ViewIds.sessionList), 0);
        assertEquals(View.GONE, ((SessionViewHolder) again.getTag()).getUnreadBadge().getVisibility());
    }

    @Test
    public void searchFindsChatByNameAndByText() throws Exception {
        send(FRIEND, "see you at the station");
        receive(SENDER, "lunch tomorrow?", 60);
        IMSessionsActivity tab = Robolectric.buildActivity(IMSessionsActivity.class).setup().get();
        ListView list = (ListView) tab.findViewById(ViewIds.sessionList);
        EditText search = (EditText) tab.findViewById(ViewIds.searchField);

        // by name: the sessions header, then the chat
        search.setText(SENDER.substring(6));
        waitFor(() -> list.getAdapter() instanceof SearchResultAdapter && list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(context.getString(StringIds.sessionsHeader), text(row(list, 0), ViewIds.searchHeaderText));
        assertEquals(SENDER, text(row(list, 1), ViewIds.sessionTitle));

        // by text: the messages header, then the message under its chat's name
        ListAdapter byName = list.getAdapter();
        search.setText("station");
        waitFor(() -> list.getAdapter() != byName);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(context.getString(StringIds.messagesHeader), text(row(list, 0), ViewIds.searchHeaderText));
        assertEquals(FRIEND, text(row(list, 1), ViewIds.sessionTitle));
        assertEquals("see you at the station", text(row(list, 1), ViewIds.sessionPreview));

        // the message opens its chat
        list.performItemClick(row(list, 1), 1, 1);
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(chatOf(FRIEND), open.getStringExtra("contactId"));
    }

    /** Long-presses the list's row, and picks the context menu's item of that title. */
    private static void contextMenu(ListView list, int position, String item) {
        shadowOf(list).populateItems();
        list.showContextMenuForChild(list.getChildAt(position));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                shadowOf(items).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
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

    @Test
    public void deleteChatsAfterConfirmation() throws Exception {
        send(FRIEND, "first");
        receive(SENDER, "second", 60);
        IMSessionsActivity tab = Robolectric.buildActivity(IMSessionsActivity.class).setup().get();
        ListView list = (ListView) tab.findViewById(ViewIds.sessionList);
        String delete = context.getString(StringIds.sessionMenuTitle);

        // cancelled: the chat stays
        contextMenu(list, 1, delete);
        clickDialogButton(context.getString(android.R.string.cancel));
        assertEquals(2, list.getAdapter().getCount());

        // confirmed: the selected chat and its history go
        contextMenu(list, 1, delete);
        assertEquals(context.getString(R.string.cmp_dialog_leave_group_message) + "\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.message)).getText().toString());
        clickDialogButton(context.getString(R.string.cmp_btn_leave));
        assertEquals(context.getString(StringIds.sessionDeletedText), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(SENDER, text(row(list, 0), ViewIds.sessionTitle));
        assertEquals(null, ImManager.getSession(chatOf(FRIEND)));
        assertEquals(0, ImHistoryStore.loadSessionMessages(ME, chatOf(FRIEND)).size());

        // and the last one: the tab shows that there are none
        contextMenu(list, 0, delete);
        clickDialogButton(context.getString(R.string.cmp_btn_leave));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(android.R.id.empty).getVisibility());
        assertEquals(context.getString(StringIds.noSessionsText),
                ((TextView) tab.findViewById(android.R.id.empty)).getText().toString());
    }
}
