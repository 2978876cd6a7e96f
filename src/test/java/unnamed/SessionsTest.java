/*
 * Exercises the messages tab and the screens it opens under Robolectric, with one account, ME,
 * registered against the local server. Before each test, registerAccount signs out any
 * registration left in static state, runs the splash screen and the app's initialization,
 * registers ME and empties the static chat map; signOut runs after each test. Tests seed chats
 * with send, which goes out through ImManager, and with receive, which injects a CPIM message from
 * the far end through pjsua. They then build activities and poll with waitFor, which keeps idling
 * the main looper because results arrive from other threads. Rows are checked through row(), which
 * asks the adapter for a fresh view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_rx_data;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsip_tx_data;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.init.SplashScreenActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

/**
 * The messages tab and what it leads to: the chats listed newest first with their unread counts,
 * search, deleting chats, a chat's settings, and forwarding a message.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    /**
     * Three subscribers on the server: ME is the signed-in account, and FRIEND and SENDER are the
     * other ends; registerAccount sets all three passwords.
     */
    private static final String ME = "992900000201";
    private static final String FRIEND = "992900000202";
    private static final String SENDER = "992900000203";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerAccount() throws Exception {
        TestPhone.ringTones();
        // Registration state is static and outlives a test, so any registration left from an
        // earlier test is ended before this one starts.
        signOut();
        // Contacts come from TestPhone.NoContacts; the row titles asserted below are the bare
        // numbers.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new TestPhone.NoContacts());
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the start that the main screen makes: settings, chat helpers, stored accounts
        RegistrationManager.initialize(context, Robolectric.buildActivity(Activity.class).setup().get(), true);
        // Waits up to 5 s for the contact load to finish before any chat is made.
        waitFor(() -> ContactManager2.contactsLoaded);
        Subscribers.setPassword(ME, "secret1");
        Subscribers.setPassword(FRIEND, "secret2");
        Subscribers.setPassword(SENDER, "secret3");
        // The account is put straight into the static map that registerAccount looks up by number;
        // the map is created when no account has been stored yet.
        Account account = new Account();
        account.setUsername(ME);
        account.setPassword("secret1");
        account.setDomain("");
        account.setEnabled(true);
        if (AccountManager.accounts == null) {
            AccountManager.accounts = new ConcurrentHashMap<String, Account>();
        }
        AccountManager.accounts.put(ME, account);
        // Registration runs on its own thread while waitFor keeps idling the main looper, so
        // anything it posts there can run. The thread ending marks that registerAccount has
        // returned, and the state is asserted right after.
        Thread register = new Thread(() -> RegistrationManager.registerAccount(ME));
        register.start();
        waitFor(() -> !register.isAlive());
        assertEquals(RegistrationState.REGISTERED, RegistrationManager.registrationState);
        // each test starts without chats: the app keeps them in static state and in its store
        if (ImManager.sessions != null) {
            for (Object chat : ImManager.sessions.keySet()) {
                ImHistoryStore.hasHistory("im_" + ME + "_" + ((String) chat).split("@")[0]);
            }
            ImManager.sessions.clear();
        }
    }

    @After
    public void signOut() {
        // Only a registered account is signed out, which lets registerAccount call this safely
        // when nothing is registered.
        if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
            RegistrationManager.signOut();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper until the condition holds, at most 5 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of one idle plus a 10 ms sleep, then it gives up after about 5 s
        // without failing; the caller's next assertion reports the timeout. The final idle runs
        // whatever the last round posted.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String chatOf(String number) {
        // For example, chatOf(FRIEND) is 992900000202, then @, then the configured default domain;
        // chats are keyed by this form.
        return number + "@" + AppConfig.defaultContactDomain;
    }

    /** A text that the far end sends us, dated the given seconds from now. */
    private void receive(String from, String text, long inSeconds) throws Exception {
        // Builds a message/cpim body with IMDN headers. The Message-ID comes from the nanosecond
        // clock, so it varies between calls. DateTime is set inSeconds ahead and orders the
        // messages: 60 and then 61 make the second one the newest. Content-length counts UTF-8
        // bytes, for example 7 for "hi, you".
        String cpim = "From: <sip:" + from + "@anonymous.invalid>\r\nTo: <sip:" + ME
                + "@anonymous.invalid>\r\nNS: imdn <urn:ietf:params:imdn>\r\nimdn.Message-ID: "
                + System.nanoTime() % 1000000 + "\r\nDateTime: " + Instant.now().plusSeconds(inSeconds)
                + "\r\nimdn.Disposition-Notification: positive-delivery, display"
                + "\r\n\r\nContent-type: text/plain; charset=utf-8\r\nContent-length: "
                + text.getBytes("UTF-8").length + "\r\n\r\n" + text;
        // The unread count is read beforehand, so the wait ends only once this message has been
        // counted, not on one counted earlier.
        int before = ImManager.getUnreadCount(chatOf(from));
        assertTrue(pjsua.farEndMessage(from, ME, "message/cpim", cpim));
        waitFor(() -> ImManager.getUnreadCount(chatOf(from)) > before);
    }

    /** A sent text, once the server has it. */
    private static void send(String to, String text) throws Exception {
        // Any status other than PENDING ends the wait, so a failed send also returns here.
        ChatMessage sent = ImManager.sendText(chatOf(to), text, false);
        waitFor(() -> sent.getStatus() != MessageStatus.PENDING);
    }

    /** The rows that the list shows, each drawn by its adapter. */
    private static View row(ListView list, int position) {
        // A null convert view makes the adapter inflate a new row, so the row shows the adapter's
        // current data even when the list has not laid itself out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatsNewestFirstWithUnreadCountsAndOpeningClearsIt() throws Exception {
        // ME sends to FRIEND now and receives two messages from SENDER dated 60 and 61 s ahead.
        // SENDER's chat is therefore newest and comes first with a badge of 2, while FRIEND's
        // chat, which holds only our own message, shows no badge.
        send(FRIEND, "hello there");
        receive(SENDER, "hi, you", 60);
        receive(SENDER, "are you there?", 61);

        ActivityController<IMSessionsActivity> tab = Robolectric.buildActivity(IMSessionsActivity.class).setup();
        ListView list = (ListView) tab.get().findViewById(ViewIds.sessionList);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals(SENDER, text(first, ViewIds.sessionTitle));
        assertEquals("are you there?", text(first, ViewIds.sessionPreview));
        // Each row's tag is its SessionViewHolder, through which the unread badge is read.
        SessionViewHolder holder = (SessionViewHolder) first.getTag();
        assertEquals(View.VISIBLE, holder.getUnreadBadge().getVisibility());
        assertEquals("2", holder.getUnreadBadge().getText().toString());
        View second = row(list, 1);
        assertEquals(FRIEND, text(second, ViewIds.sessionTitle));
        assertEquals(View.GONE, ((SessionViewHolder) second.getTag()).getUnreadBadge().getVisibility());

        // opening the chat
        list.performItemClick(first, 0, 0);
        // The click only requests IMActivity; the test starts it with the same intent, and opening
        // it is what brings the unread count to zero.
        Intent open = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(IMActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(IMActivity.class, open).setup();
        waitFor(() -> ImManager.getUnreadCount(chatOf(SENDER)) == 0);
        assertEquals(0, ImManager.getUnreadCount(chatOf(SENDER)));

        // The tab is cycled through pause and resume before its first row is drawn again, and by
        // then the badge is gone.
        tab.pause().resume();
        View again = row((ListView) tab.get().findViewById(ViewIds.sessionList), 0);
        assertEquals(View.GONE, ((SessionViewHolder) again.getTag()).getUnreadBadge().getVisibility());
        // left and come back to, the screen still hears each new message once
        tab.pause().resume();
        // After two pause and resume cycles, exactly one IMSessionsActionReceiver listens for
        // received messages; a receiver added on each resume and not removed on pause would count
        // more than one.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ImManager.imReceivedAction))
                .stream().filter(receiver -> receiver instanceof IMSessionsActionReceiver).count());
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
        // The wait ends only once the search adapter has replaced the chat list's adapter and has
        // rows.
        waitFor(() -> list.getAdapter() instanceof SearchResultAdapter && list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(context.getString(StringIds.sessionsHeader), text(row(list, 0), ViewIds.searchHeaderText));
        assertEquals(SENDER, text(row(list, 1), ViewIds.sessionTitle));
        // a chat's row shows its overflow (read from the rows as shown: a refresh of the list may rebuild them)
        waitFor(() -> {
            // The list's laid-out child is read here, not a fresh row from row(), because only a
            // laid-out view has a size. It is fetched again on each poll because a refresh may
            // replace it.
            View overflow = list.getChildAt(1) == null ? null : list.getChildAt(1).findViewById(ViewIds.searchOverflow);
            return overflow != null && overflow.isShown() && overflow.getWidth() > 0 && overflow.getHeight() > 0;
        });

        // by text: the messages header, then the message under its chat's name
        ListAdapter byName = list.getAdapter();
        // "station" occurs only in the message sent to FRIEND, giving one messages header and one
        // message row.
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

    @Test
    public void messageFoundByAnEmoticonOpensInItsChatWithTheEmoticonHighlighted() throws Exception {
        // ":)" is searched for as plain text. The opened chat must show the body unchanged, with
        // one background span covering exactly characters 3 to 5, which are the emoticon.
        receive(SENDER, "ok :)", 60);
        IMSessionsActivity tab = Robolectric.buildActivity(IMSessionsActivity.class).setup().get();
        ListView list = (ListView) tab.findViewById(ViewIds.sessionList);
        ((EditText) tab.findViewById(ViewIds.searchField)).setText(":)");
        waitFor(() -> list.getAdapter() instanceof SearchResultAdapter && list.getAdapter().getCount() > 0);
        assertEquals(context.getString(StringIds.messagesHeader), text(row(list, 0), ViewIds.searchHeaderText));
        assertEquals("ok :)", text(row(list, 1), ViewIds.sessionPreview));

        list.performItemClick(row(list, 1), 1, 1);
        // The chat is built from the intent that the click started.
        ActivityController<IMActivity> opened = Robolectric.buildActivity(IMActivity.class, shadowOf(tab).getNextStartedActivity()).setup();
        IMActivity chat = opened.get();
        // The chat loads its messages asynchronously, so the one received message must be in the
        // adapter before its row is drawn.
        waitFor(() -> chat.messageList.getAdapter() != null && chat.messageList.getAdapter().getCount() == 1);
        Spanned shown = (Spanned) ((TextView) chat.messageList.getAdapter().getView(0, null, chat.messageList)
                .findViewById(ViewIds.contactTitle)).getText();
        assertEquals("ok :)", shown.toString());
        BackgroundColorSpan[] highlights = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
        assertEquals(1, highlights.length);
        assertEquals(":)", shown.subSequence(shown.getSpanStart(highlights[0]), shown.getSpanEnd(highlights[0])).toString());
        opened.pause().stop().destroy();
    }

    /** Long-presses the list's row, and picks the context menu's item of that title. */
    private static void contextMenu(ListView list, int position, String item) {
        // populateItems lays out the rows so getChildAt finds the view to long-press.
        shadowOf(list).populateItems();
        list.showContextMenuForChild(list.getChildAt(position));
        shadowOf(Looper.getMainLooper()).idle();
        // The context menu shows as an AlertDialog, and its list items are matched by their text.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                shadowOf(items).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing item throws here, so the test fails at the menu rather than at a later
        // assertion.
        throw new AssertionError("no menu item " + item);
    }

    /** Clicks the button of that text in the dialog that shows last. */
    private static void clickDialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Buttons are looked up in the dialog's buttonRow and matched by their shown text, so the
        // label must be the exact string, such as the localized cancel text.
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
        // FRIEND's chat is dated now and SENDER's 60 s ahead, so SENDER is row 0 and FRIEND is row
        // 1, the row deleted below.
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
        // The confirmation dialog, as TestPhone.shownDialog renders it, names its Delete and
        // Cancel buttons.
        assertEquals("Delete this chat? [Delete] [Cancel]", TestPhone.shownDialog());
        clickDialogButton("Delete");
        assertEquals(context.getString(StringIds.sessionDeletedText), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(SENDER, text(row(list, 0), ViewIds.sessionTitle));
        // The chat is gone both from ImManager's sessions and from the stored history, so it
        // cannot come back on reload.
        assertEquals(null, ImManager.getSession(chatOf(FRIEND)));
        assertEquals(0, ImHistoryStore.loadSessionMessages(ME, chatOf(FRIEND)).size());

        // and the last one: the tab shows that there are none
        contextMenu(list, 0, delete);
        clickDialogButton("Delete");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(android.R.id.empty).getVisibility());
        assertEquals(context.getString(StringIds.noSessionsText),
                ((TextView) tab.findViewById(android.R.id.empty)).getText().toString());
    }

    /** The phone's gallery: one picture, at the given file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it without holding the provider instance.
         */
        static String picture;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {picture});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Picks the list item of that text in the dialog that shows last. */
    private static void pickFromDialog(String item) {
        // The item list is taken to be the last child of the dialog's content container, and it is
        // matched by text as in contextMenu.
        ListView items = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(ViewIds.contentContainer))
                .getChildAt(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(ViewIds.contentContainer)).getChildCount() - 1);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(item)) {
                shadowOf(items).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void chatBackgroundPickedFromGalleryAndRemoved() throws Exception {
        send(FRIEND, "hello");
        // A 40 by 30 PNG is written to the cache, so the stored path points at a real image that
        // the chat can show as a BitmapDrawable.
        File picture = new File(context.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.picture = picture.getPath();
        // The chat is created and paused before the setting changes, so resuming it later shows
        // whether it picks up the new background.
        ActivityController<IMActivity> chat = Robolectric.buildActivity(IMActivity.class,
                new Intent(context, IMActivity.class).putExtra("contactId", chatOf(FRIEND))).setup().pause();
        ImageView background = chat.get().findViewById(ViewIds.avatar_image);
        Robolectric.buildContentProvider(Gallery.class).create("media");

        Intent intent = new Intent(context, IMSettingsActivity.class);
        intent.putExtra("isGroupChat", false);
        intent.putExtra("contactId", chatOf(FRIEND));
        IMSettingsActivity settings = Robolectric.buildActivity(IMSettingsActivity.class, intent).setup().get();
        settings.findViewById(ViewIds.moreOptionsItem).performClick();
        pickFromDialog(context.getString(StringIds.pickFromGallery));
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The pick result comes back as image 1, and the settings screen resolves it to a path
        // through Gallery.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(picture.getPath(), ImTaskManager.getBackgroundImagePath(chatOf(FRIEND)));
        assertEquals(context.getString(StringIds.backgroundSetMessage), ShadowToast.getTextOfLatestToast());
        // back in the chat, the picture is its background
        chat.resume();
        waitFor(() -> {
            // Each poll also advances the looper clock by 20 ms, so work posted with a delay gets
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return background.getDrawable() instanceof BitmapDrawable;
        });
        assertTrue(background.getDrawable() instanceof BitmapDrawable);
        chat.pause();

        // once set, the menu offers to remove it
        settings.findViewById(ViewIds.moreOptionsItem).performClick();
        pickFromDialog(context.getString(StringIds.removeBackground));
        assertEquals(null, ImTaskManager.getBackgroundImagePath(chatOf(FRIEND)));
        chat.resume();
        waitFor(() -> !(background.getDrawable() instanceof BitmapDrawable));
        assertFalse(background.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void messageForwardedToAnotherChatReachesIt() throws Exception {
        // SENDER's chat holds our message sent now, and FRIEND's holds a received one dated 60 s
        // ahead, so FRIEND's chat lists first and SENDER's is row 1. The message forwarded is the
        // last one in FRIEND's chat.
        send(SENDER, "hi");
        receive(FRIEND, "meet at noon", 60);
        Conversation from = ImManager.getSession(chatOf(FRIEND));
        ChatMessage message = (ChatMessage) from.getMessages().get(from.getMessages().size() - 1);
        // what the server accepts for the other contact
        List<String> delivered = new CopyOnWriteArrayList<>();
        // The callback keeps each body the server accepts with status 200 for SENDER, then passes
        // on to the default handling so the app still sees the status.
        pjsua.setCallbackObject(new SipCallback() {
            @Override
            public void on_pager_status2(int callId, pj_str_t to, pj_str_t body, int userData, pjsip_status_code status,
                    pj_str_t reason, pjsip_tx_data tdata, pjsip_rx_data rdata, int accId) {
                if (status.a() == 200 && Utils.pjStrToString(to).contains(SENDER)) {
                    delivered.add(Utils.pjStrToString(body));
                }
                super.on_pager_status2(callId, to, body, userData, status, reason, tdata, rdata, accId);
            }
        });

        ForwardIMActivity forward = forwardScreen(message, FRIEND);
        ViewPager pager = (ViewPager) forward.findViewById(ViewIds.viewPager);
        RadioButton[] tabs = {(RadioButton) forward.findViewById(ViewIds.firstRadioButton),
                (RadioButton) forward.findViewById(ViewIds.secondRadioButton),
                (RadioButton) forward.findViewById(ViewIds.thirdRadioButton)};
        TestPhone.assertShown(forward.getWindow().getDecorView(), ViewIds.actionLayout, ViewIds.footerLayout);
        // the tabs move the pager, and the pager the tabs
        tabs[1].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // the contacts page, never empty (its last row takes a number), shows its alphabet bar
        TestPhone.assertShown(forward.getWindow().getDecorView(), ViewIds.sideBar);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs[2].isChecked());
        assertTrue(!tabs[0].isChecked() && !tabs[1].isChecked());
        tabs[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(!tabs[2].isChecked());

        // the chats page: the other chat is picked
        ListView chats = chatsPage(forward);
        assertEquals(2, chats.getAdapter().getCount());
        assertEquals(SENDER, text(row(chats, 1), ViewIds.sessionTitle));
        chats.performItemClick(row(chats, 1), 1, 1);
        Intent open = shadowOf(forward).getNextStartedActivity();
        assertEquals(chatOf(SENDER), open.getStringExtra("contactId"));

        // its chat opens and sends the message there
        Robolectric.buildActivity(IMActivity.class, open).setup();
        waitFor(() -> delivered.size() > 0);
        assertEquals(1, delivered.size());
        assertTrue(delivered.get(0), delivered.get(0).endsWith("\r\n\r\nmeet at noon"));
        Conversation to = ImManager.getSession(chatOf(SENDER));
        assertEquals("meet at noon", ((ChatMessage) to.getMessages().get(to.getMessages().size() - 1)).getBody());
    }

    /** The forward screen, as the chat's "forward" option opens it for its message. */
    private ForwardIMActivity forwardScreen(ChatMessage message, String from) {
        // The extras carry the message's conversation id and the chat it comes from, under the
        // keys this screen is opened with.
        Intent intent = new Intent(context, ForwardIMActivity.class);
        intent.putExtra("com.argela.tcell_FORWADED_ITEM_MSGID_KEY", message.getConversationId());
        intent.putExtra("com.argela.tcell_FORWADED_ITEM_REMOTE_URI_KEY", chatOf(from));
        return Robolectric.buildActivity(ForwardIMActivity.class, intent).setup().get();
    }

    /** The forward screen's page that lists the chats. */
    private static ListView chatsPage(ForwardIMActivity forward) {
        ViewPager pager = (ViewPager) forward.findViewById(ViewIds.viewPager);
        // Page 0's list is the fallback. Any page whose list uses a SessionListAdapter replaces
        // it, and the last such page wins.
        ListView chats = (ListView) pager.getChildAt(0).findViewById(ViewIds.resultListView);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(ViewIds.resultListView);
            if (list != null && list.getAdapter() instanceof SessionListAdapter) {
                chats = list;
            }
        }
        return chats;
    }

    @Test
    public void forwardingToABlockedChatAsksAndItsOkUnblocksAndOpensIt() throws Exception {
        send(SENDER, "hi");
        receive(FRIEND, "meet at noon", 60);
        // the other chat's number is blocked, as its settings' block switch does it
        BuddyManager.blockContact(chatOf(SENDER));
        waitFor(() -> BuddyManager.hasDisplayName(chatOf(SENDER)));
        Conversation from = ImManager.getSession(chatOf(FRIEND));
        ChatMessage message = (ChatMessage) from.getMessages().get(from.getMessages().size() - 1);

        // picking the blocked chat asks first
        ForwardIMActivity forward = forwardScreen(message, FRIEND);
        ListView chats = chatsPage(forward);
        assertEquals(SENDER, text(row(chats, 1), ViewIds.sessionTitle));
        // Earlier starts are cleared so the null check below proves the click opened nothing
        // before the answer.
        shadowOf(forward).clearNextStartedActivities();
        chats.performItemClick(row(chats, 1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(SENDER + " is blocked. Unblock " + SENDER + " and forward the message to " + SENDER + "?",
                shadowOf(ask).getMessage().toString());
        assertEquals("Cancel", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(null, shadowOf(forward).getNextStartedActivity());

        // OK unblocks the number and opens its chat with the message to forward
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peek leaves the started intent queued, so getNextStartedActivity below still returns it,
        // carrying the chat and the id of the message to forward.
        waitFor(() -> !BuddyManager.hasDisplayName(chatOf(SENDER)) && shadowOf(forward).peekNextStartedActivity() != null);
        assertFalse(BuddyManager.hasDisplayName(chatOf(SENDER)));
        Intent open = shadowOf(forward).getNextStartedActivity();
        assertEquals(chatOf(SENDER), open.getStringExtra("contactId"));
        assertEquals(message.getConversationId(), open.getStringExtra("msgId"));
    }

    @Test
    public void chatBackgroundTakenWithCamera() throws Exception {
        send(FRIEND, "hello");
        Intent intent = new Intent(context, IMSettingsActivity.class);
        intent.putExtra("contactId", chatOf(FRIEND));
        IMSettingsActivity settings = Robolectric.buildActivity(IMSettingsActivity.class, intent).setup().get();
        settings.findViewById(ViewIds.moreOptionsItem).performClick();
        pickFromDialog(context.getString(StringIds.takePhoto));
        ShadowActivity.IntentForResult capture = shadowOf(settings).getNextStartedActivityForResult();
        assertNotNull("the camera is asked for a photo", capture);
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        // the camera writes the photo where it is told
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {4, 5, 6});
        shadowOf(settings).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The stored background is the camera's output path itself.
        assertEquals(photo.getPath(), ImTaskManager.getBackgroundImagePath(chatOf(FRIEND)));
    }
}
