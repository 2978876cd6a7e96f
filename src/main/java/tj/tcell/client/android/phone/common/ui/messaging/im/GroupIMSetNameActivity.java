/*
 * Lets the user type a chat name and then either creates a new group chat from picked contacts or
 * renames an existing group conversation. onCreate reads mode flags from the launching intent,
 * builds the views and registers one receiver for registration-state and group init/rename
 * broadcasts. onResume refreshes the registration indicator and schedules the keyboard. A confirm
 * click shows the static progress dialog, stores the typed name, then either calls
 * GroupInfoActions.startGroupChatInit with a fresh id or runs a GroupNameUpdateTask on the session
 * found in ImManager.sessions. onDestroy unregisters the receiver, dismisses the dialog and
 * cancels a running rename.
 */
package tj.tcell.client.android.phone.common.ui.messaging.im;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.utils.InteractionStateNotifierView;

import unnamed.AppConfig;
import unnamed.RegistrationManager;
import unnamed.ImManager;
import unnamed.Conversation;
import unnamed.ChatSession;
import unnamed.ImTaskManager;
import unnamed.Utils;
import unnamed.GroupInfoActions;
import unnamed.GroupNameReceiver;
import unnamed.GroupNameUpdateTask;
import unnamed.GroupNameWatcher;
import unnamed.LayoutIds;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.AppLog;
import unnamed.RegistrationPhase;
import unnamed.ShowKeyboardTask;
import unnamed.StringIds;
import unnamed.ViewIds;

/**
 * Controller activity used to set group name(Chat name)
 */
public class GroupIMSetNameActivity extends FragmentActivity implements View.OnClickListener {
    private static final String logTag = AppConfig.appName;

    private ImageView backButton;
    private ImageView clearButton;
    private TextView cancelButton;
    private TextView confirmButton;
    private EditText nameEditText;
    private InteractionStateNotifierView interactionNotifier;
    /**
     * Set only when confirm is clicked and read by helpers through getGroupName, so it is null
     * before the first confirm.
     */
    private String groupName;
    private ArrayList pickedContacts;
    /**
     * When true, the address of the one-to-one conversation named by the "contactId" extra joins
     * the new group's member list.
     */
    private boolean oneToOne;
    private Context context;
    /**
     * When true, openChat passes the incoming "msgId" and "chatId" extras on to the chat screen.
     */
    private boolean forwarding;
    /**
     * Chooses the rename path on confirm instead of creating a new group.
     */
    private boolean changeOnly;
    private String chatIdFromSettings;
    /**
     * Holds the latest rename task so that a new confirm or onDestroy can cancel one still
     * running; cancel(false) lets a running background step finish without interrupting it.
     */
    private AsyncTask renameTask;

    /**
     * Static, so the flag is shared by every instance of this screen; it is cleared whenever the
     * window focus changes.
     */
    public static boolean pendingFocusReset = false;

    // Broadcast receiver that will allow activity to listen events initiated by app services.
    private BroadcastReceiver receiver = new GroupNameReceiver(this);
    /**
     * Static so that code outside the instance can reach the dialog; each confirm click replaces
     * it with a new one.
     */
    public static ProgressDialog progressDialog = null;

    // Accessors used by the helper classes (receiver, text watcher, tasks).
    public static void refreshInteractionState(GroupIMSetNameActivity activity) {
        activity.refreshInteractionState();
    }

    public static void openChat(GroupIMSetNameActivity activity, String chatId) {
        activity.openChat(chatId);
    }

    public static ImageView getClearButton(GroupIMSetNameActivity activity) {
        return activity.clearButton;
    }

    public static EditText getNameEditText(GroupIMSetNameActivity activity) {
        return activity.nameEditText;
    }

    public static String getGroupName(GroupIMSetNameActivity activity) {
        return activity.groupName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Every boolean mode extra defaults to false when absent, so a plain launch creates a new
        // group without forwarding.
        oneToOne = getIntent().getBooleanExtra("forOneToOne", false);

        forwarding = getIntent().getBooleanExtra("isForwarding", false);
        changeOnly = getIntent().getBooleanExtra("toChangeOnly", false);
        chatIdFromSettings = getIntent().getStringExtra("chatIdFromSettingsAct");
        AppLog.i("Change Name", "STEP change group name 2: " + chatIdFromSettings);
        initViews();
        registerReceivers();


        // getExtras() is dereferenced directly, so the launching intent must carry extras or
        // creation throws a NullPointerException.
        pickedContacts = getIntent().getExtras().getStringArrayList("pickedContact");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception is printed rather than thrown, but it also skips the steps after the
        // failing call inside this block.
        try {
            unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (renameTask != null && renameTask.getStatus() == AsyncTask.Status.RUNNING) {
                renameTask.cancel(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open group chat screen when processing is done
     */
    private void openChat(String chatId) {
        // Both branches open GroupIMActivity for the given chat id with FLAG_ACTIVITY_CLEAR_TOP,
        // so a running instance of it is brought forward and the activities above it are closed.
        // The forwarding branch also carries the message id and source chat id, e.g. a message
        // from chat X is passed along to the new group Y.
        if (!forwarding) {
            Intent intent = new Intent(this, GroupIMActivity.class);
            intent.putExtra("contactId", chatId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (forwarding) {

            String msgId = getIntent().getStringExtra("msgId");
            String forwardContactId = getIntent().getStringExtra("chatId");

            AppLog.i("Fw", "STEP fw msg group name start act: " + forwardContactId);
            Intent intent = new Intent(this, GroupIMActivity.class);
            intent.putExtra("contactId", chatId);
            intent.putExtra("msgId", msgId);
            intent.putExtra("chatId", forwardContactId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Establish listener that will ensure activity will receive events from services that we are interested
     * in. For example we want to get report from registration service about its status changes.
     */
    private void registerReceivers() {
        // Registration state comes by system broadcast, while group init and rename results come
        // by local broadcast. This runs once, in onCreate; onDestroy unregisters the receiver.
        registerReceiver(receiver, new IntentFilter(RegistrationManager.interactionStateChangeAction));
        LocalBroadcastManager.getInstance(AppConfig.context).registerReceiver(receiver, new IntentFilter(GroupInfoActions.ACTION_INIT_FAIL));
        LocalBroadcastManager.getInstance(AppConfig.context).registerReceiver(receiver, new IntentFilter(GroupInfoActions.ACTION_INIT_SUCCESS));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter(GroupInfoActions.ACTION_CHANGE_NAME_FAIL));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter(GroupInfoActions.ACTION_CHANGE_NAME_SUCCESS));
    }

    private void initViews() {
        // No action bar style
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.group_set_name);

        backButton = (ImageView) findViewById(ViewIds.back_button);
        clearButton = (ImageView) findViewById(ViewIds.clear_button);
        cancelButton = (TextView) findViewById(ViewIds.cancel_button);
        confirmButton = (TextView) findViewById(ViewIds.confirm_button);
        nameEditText = (EditText) findViewById(ViewIds.name_edit_text);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Starts disabled because the field is empty; helpers get the button through
        // getClearButton.
        clearButton.setEnabled(false);

        interactionNotifier = (InteractionStateNotifierView) findViewById(ViewIds.interaction_state_notifier);

        nameEditText.addTextChangedListener(new GroupNameWatcher(this));
    }

    /**
     * Update UI view that shows state of local user in the messaging system.
     */
    private void refreshInteractionState() {
        // Reads the current phase directly, so the indicator is correct on each resume even if
        // broadcasts arrived while the screen was paused.
        RegistrationPhase status = RegistrationManager.getRegistrationStatus();
        interactionNotifier.updateState(status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logScreen(this);

        refreshInteractionState();
        focusNameEditor();
    }

    /** Give focus to edit text by showing software keyboard. */
    private void focusNameEditor() {
        // This will ensure software keyboard will be presented on screen
        int delay = 100; // ms
        // Posting to the view runs the task on the UI thread 100 ms later, after onResume has
        // returned.
        nameEditText.postDelayed(new ShowKeyboardTask(this), delay);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Whenever the window gains focus, the keyboard is hidden both from the focused view's
            // window and from the name field. This happens only while a focused view with a window
            // token exists.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
            }
        }

        if (pendingFocusReset) {
            pendingFocusReset = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View clickedView) {
        // Cancel and back both close the screen without sending anything.
        if (clickedView.getId() == cancelButton.getId() || clickedView.getId() == backButton.getId()) {
            finish();
        } else if (clickedView.getId() == clearButton.getId()) {
            nameEditText.setText("");
        } else if (clickedView.getId() == confirmButton.getId()) {
            // The dialog cannot be dismissed by back or an outside tap, so it stays up until code
            // dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(StringIds.progress_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // The text is taken as typed, with no trimming and no check for empty.
            groupName = nameEditText.getText().toString();

            if (!changeOnly) {
                // A new unique id becomes the chat id of the group being created.
                String newId = ImTaskManager.generateUuid();
                // This list comes from the intent's extras, so adding to it changes the list held
                // in those extras.
                ArrayList<String> contacts = getIntent().getExtras().getStringArrayList("pickedContact");

                if (oneToOne) {
                    String threadId = getIntent().getStringExtra("contactId");
                    Conversation session = (Conversation) ImManager.sessions.get(threadId);
                    // The address is added only if the conversation exists and is not already
                    // picked. For example, picked [A, B] in a chat with C gives [A, B, C], while
                    // picked [A, C] stays [A, C].
                    if (session != null && !contacts.contains(session.getAddress())) {
                        contacts.add(session.getAddress());
                    }
                }

                GroupInfoActions.startGroupChatInit(contacts, groupName, newId, Utils.getLocalUserUri(), false, false);
            } else {
                // Renaming looks up the conversation by the id passed from settings; if no session
                // matches, no task is started.
                String threadId = getIntent().getStringExtra("chatIdFromSettingsAct");
                Conversation session = (Conversation) ImManager.sessions.get(threadId);
                AppLog.i("Change Name", "STEP change group name 3 session: " + (session == null));
                if (session != null) {
                    // The cast requires the stored conversation to be a ChatSession, otherwise a
                    // ClassCastException is thrown here.
                    ChatSession groupSession = (ChatSession) session;
                    // Cancelling a still-running rename first keeps only the newest request
                    // active.
                    if (renameTask != null && renameTask.getStatus() == AsyncTask.Status.RUNNING) {
                        renameTask.cancel(false);
                    }

                    renameTask = new GroupNameUpdateTask(this, groupSession).execute("");
                }
            }
        }
    }
}
