/*
 * Broadcast receiver for one IMActivity that routes each intent action to the matching screen
 * update. Contact and buddy changes reload the contact and refresh presence and title, and history
 * events reload or extend the message list. Audio item events list and upload, or re-upload, voice
 * messages, and call restrictions show dialogs. Black-list results replay or drop actions deferred
 * through the activity's pending flags. Its only mutable state is the last seen online status, and
 * it shares messageLock and historyLoading with the activity.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.net.ConnectException;
import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImEventReceiver extends BroadcastReceiver {

    final IMActivity activity;
    /**
     * Last online state seen. It starts false, so the first REGISTERED_FULL broadcast updates the
     * send button and repeats of the same state don't.
     */
    private boolean connected;

    public ImEventReceiver(IMActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String intentAction = intent.getAction();
        IMActivity.logStatus("onReceive", "intentAction: " + intentAction);

        // A forced logout closes this screen.
        if (intentAction.equals("tj.tcell.action.FORCE_LOGOUT")) {
            activity.finish();

        } else if (intentAction.equals(ImActionNames.buddyAvatarsDownloadedAction)) {
            // Once avatars arrive, the current buddy is reloaded from BuddyManager.buddies.
            IMActivity.setCurrentBuddy(activity, (Buddy) BuddyManager.buddies.get(activity.contactId));
        } else if (intentAction.equals(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION)) {
            IMActivity.loadCurrentContactOf(activity);
            activity.updatePresence();
            activity.updateTitle();
        } else if (intentAction.equals(RegistrationManager.interactionStateChangeAction)) {
            boolean isOnline = RegistrationManager
                    .getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL;
            if (isOnline != connected) {
                // The second argument is whether the input is blank after trimming; for example, "
                // " counts as empty.
                activity.updateSendButton(isOnline, TextUtils.isEmpty(
                        activity.messageInput.getText().toString().trim()));
                connected = isOnline;
            }

            // Runs on every interaction-state broadcast, whether the online state changed or not.
            IMActivity.updateInteractionStateOf(activity);
        } else if (intentAction.equals(ImHistoryStore.imHistoryLoadedAction)) {
            activity.loadHistory();
        } else if (intentAction.equals(Utils.languageChangeAction)) {
            activity.loadHistory();
        } else if (intentAction.equals(ImManager.imSessionBgSetAction)) {
            IMActivity.startGroupLoadOf(activity);
        } else if (intentAction.equals(ImManager.imReceivedAction)) {
            // While history is loading, the message is not shown here; the clear-all branch
            // reloads history once loading ends.
            synchronized (activity.messageLock) {
                if (activity.historyLoading) {
                    return;
                }
            }
            // The message id comes from the imItemId extra, and handleIncomingDisplay shows that
            // message.
            String imItemId = intent.getStringExtra("imItemId");
            activity.handleIncomingDisplay(imItemId);

        } else if (intentAction
                .equals(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION)) {
            // Here the buddy comes from avatarCache rather than from buddies.
            IMActivity.setCurrentBuddy(activity, (Buddy) BuddyManager.avatarCache.get(activity.contactId));
            activity.updateTitle();
        } else if (intentAction
                .equals(BuddyManager.BUDDY_GET_PROFILE_AND_AVATAR_FAILED_ACTION)) {
            // no update needed
        }

        else if (intentAction.equals(ImManager.imStatusReceivedAction)) {
            String imItemId = intent.getStringExtra("imItemId");
            // A status for one item redraws the list only if that item is visible; a status
            // without an id always redraws it.
            if (imItemId != null) {
                if (IMActivity.isItemVisibleOf(activity, imItemId)) {
                    activity.messageAdapter.notifyDataSetChanged();
                }
            } else {
                activity.messageAdapter.notifyDataSetChanged();
            }
        } else if (intentAction.equals(BuddyManager.BUDDY_STATUS_CHANGED_ACTION)) {
            IMActivity.loadCurrentContactOf(activity);
            activity.updatePresence();
        } else if (intentAction.equals(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION)) {
            activity.updateTitle();
        } else if (intentAction.equals(ImActionNames.buddyAvatarUpdatedAction)) {
            // no update needed
        } else if (intentAction.equals(BuddyManager.BUDDY_ADDED_ACTION)) {
            IMActivity.loadCurrentContactOf(activity);
            activity.updatePresence();
            activity.updateTitle();
        } else if (intentAction.equals(BuddyManager.BUDDY_ADD_FAILED_ACTION)) {
            // no update needed
        } else if (intentAction.equals(BuddyManager.SUBSCRIBER_LIST_DOWNLOADED_ACTION)) {
            IMActivity.loadCurrentContactOf(activity);
            activity.updatePresence();
            activity.updateTitle();
        } else if (intentAction.equals(ContactManager2.ACTION_CONTACT_LIST_DOWNLOADED)) {
            IMActivity.loadCurrentContactOf(activity);
            activity.updatePresence();
            activity.updateTitle();
            IMActivity.updateHeaderVisibilityOf(activity);
        } else if (intentAction.equals(ImManager.imTypingStartAction)) {
            String chatId = intent.getStringExtra("contactId");
            // Typing start and stop refresh presence only when the broadcast's contactId matches
            // the open chat, ignoring case; an empty id on either side matches nothing.
            if (!TextUtils.isEmpty(chatId)
                    && !TextUtils.isEmpty(activity.contactId)
                    && chatId.equalsIgnoreCase(activity.contactId)) {
                activity.updatePresence();
            }
        } else if (intentAction.equals(ImManager.imTypingStopAction)) {
            String chatId = intent.getStringExtra("contactId");
            if (!TextUtils.isEmpty(chatId)
                    && !TextUtils.isEmpty(activity.contactId)
                    && chatId.equalsIgnoreCase(activity.contactId)) {
                activity.updatePresence();
            }
        } else if (intentAction.equals(ImManager.imRemovedAction)) {
            // A missing removedFromMediaAct extra defaults to true, so the history is reloaded.
            boolean fromMedia = intent.getBooleanExtra("removedFromMediaAct", true);

            if (fromMedia) {
                activity.loadHistory();
            }
        } else if (intentAction.equals(ImManager.audioPlayRequestReceivedAction)) {
            activity.messageAdapter.notifyDataSetChanged();
        } else if (intentAction.equals(ImManager.audioItemCreatedAction)) {

            String msgId = intent.getStringExtra("audio.msgIdIntent");
            String chatId = intent.getStringExtra("audio.chatId");
            String filePath = intent.getStringExtra("audio.filePath");

            // Acts only for the open chat. Another chat's id, or a message not found in its
            // session, gives an item-not-found toast.
            if (chatId.equals(activity.getContactId())) {
                Conversation audioSession = ImManager.getSession(chatId);
                AudioMessage audioMessage = (AudioMessage) audioSession.findMessage(msgId);

                if (audioMessage != null) {
                    // The message is listed and the input cleared before the upload starts, so it
                    // shows even if the upload then fails.
                    IMActivity.cancelComposingTimerOf(activity);

                    activity.messageAdapter.addItem(audioMessage);
                    activity.messageAdapter.notifyDataSetChanged();

                    activity.messageInput.getEditableText().clear();
                    ImDraftStore.refreshMediaCache(activity.contactId);

                    try {
                        // Connection failures and executor rejections are only printed; the listed
                        // message stays in the adapter.
                        ImManager.uploadAudio(audioMessage, filePath, activity.isGroupChat());
                    } catch (ConnectException e1) {
                        e1.printStackTrace();
                    } catch (RejectedExecutionException e1) {
                        e1.printStackTrace();
                    }

                } else {
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(StringIds.itemNotFound),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(
                        activity,
                        activity.getResources().getString(StringIds.itemNotFound),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (intentAction.equals(ImManager.audioItemResendAction)) {

            String msgId = intent.getStringExtra("audio.msgIdIntent");
            String chatId = intent.getStringExtra("audio.chatId");
            String filePath = intent.getStringExtra("audio.filePath");

            // Resend skips the list and input changes and only uploads again, with the same checks
            // and toasts as the created branch.
            if (chatId.equals(activity.getContactId())) {
                Conversation audioSession = ImManager.getSession(chatId);
                AudioMessage audioMessage = (AudioMessage) audioSession.findMessage(msgId);

                if (audioMessage != null) {
                    try {
                        ImManager.uploadAudio(audioMessage, filePath, activity.isGroupChat());
                    } catch (ConnectException e1) {
                        e1.printStackTrace();
                    } catch (RejectedExecutionException e1) {
                        e1.printStackTrace();
                    }

                } else {
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(StringIds.itemNotFound),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(
                        activity,
                        activity.getResources().getString(StringIds.itemNotFound),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (intentAction.equals(ImManager.imRemovedAllAction)) {
            // Runs under messageLock. Clearing historyLoading lets later imReceivedAction
            // broadcasts show their messages again.
            synchronized (activity.messageLock) {

                activity.historyLoading = false;

                if (IMActivity.loadingDialog != null) {
                    IMActivity.loadingDialog.dismiss();
                }
                Toast.makeText(AppConfig.context,
                        activity.getResources().getString(StringIds.historyClearedMessage),
                        Toast.LENGTH_SHORT)
                        .show();
                activity.loadHistory();

                activity.scrollListDelayed();

                activity.hidePanels();

                // Wakes every thread waiting on messageLock after the flag is cleared and history
                // reloaded.
                activity.messageLock.notifyAll();
            }
        } else if (intentAction.equals(CallManager.callActionPreventOver3G)) {
            // A missing extra means an outgoing call, which gets dialog 8; incoming calls get
            // dialog 11.
            boolean isIncomingCall = intent.getBooleanExtra(CallManager.fromIncomingCallKey, false);
            if (!isIncomingCall) {
                activity.removeDialog(8);
                activity.showDialog(8);
            } else {
                activity.removeDialog(11);
                activity.showDialog(11);
            }
        } else if (intentAction.equals(CallManager.callActionPreventGprs)) {
            // The dialog is skipped once the activity is finishing.
            if (!activity.isFinishing()) {
                activity.showDialog(10);
            }
        } else if (intentAction.equals(CallManager.gsmCallActiveAction)) {
            if (!activity.isFinishing()) {
                activity.showDialog(9);
            }
        } 
        else if (intentAction.equals(ContactManager2.ACTION_CONTACT_LIST_DOWNLOADED)) {
            IMActivity.loadCurrentContactOf(activity);
            activity.updatePresence();
            activity.updateTitle();
            IMActivity.updateHeaderVisibilityOf(activity);
        }

        else if (intentAction.equals(BuddyManager.BLACK_LIST_UPDATED_ACTION)) {
            // Black list updated: the actions deferred behind dialog 16 are replayed, for example
            // pendingSendBlocked set by ImTouchListener and pendingAddBlocked set by
            // ImAttachClickListener. Each flag is cleared before its replay, so a handler that
            // blocks again can set it anew. pendingAddBlocked replays a click on audioCallIcon.
            if (IMActivity.sendingDialog != null) {
                IMActivity.sendingDialog.dismiss();
            }

            if (activity.pendingSendBlocked) {
                activity.pendingSendBlocked = false;
                activity.sendTypedMessage();
            }
            
            if (activity.pendingMenuBlocked) {
                activity.pendingMenuBlocked = false;
                activity.attachToggleButton.performClick();
            }
            
            if (activity.pendingLocationBlocked) {
                activity.pendingLocationBlocked = false;
                activity.locationButton.performClick();
            }
            
            if (activity.pendingAddBlocked) {
                activity.pendingAddBlocked = false;
                activity.audioCallIcon.performClick();
            }
            
            // Contact and header are reloaded after any replay.
            IMActivity.loadCurrentContactOf(activity);
            IMActivity.updateHeaderVisibilityOf(activity);
        }

        else if (intentAction.equals(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION)) {
            // Update failed: every deferred action is dropped without running.
            if (IMActivity.sendingDialog != null) {
                IMActivity.sendingDialog.dismiss();
            }
            
            if (activity.pendingSendBlocked) {
                activity.pendingSendBlocked = false;
            }
            
            if (activity.pendingMenuBlocked) {
                activity.pendingMenuBlocked = false;
            }
            
            if (activity.pendingLocationBlocked) {
                activity.pendingLocationBlocked = false;
            }
            
            if (activity.pendingAddBlocked) {
                activity.pendingAddBlocked = false;
            }
        } else if (intentAction.equals("tj.tcell.android.KILL_THE_APP_ACTION")) {
            activity.finish();
        }
        
        else if (intentAction.equals(GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS)) {
            
            AppLog.i("Test", ">> Test im history loaded GROUP_IM_INFO_UPDATED_SUCCESS");
            // Group info updates reload history and header only for a group chat whose id equals
            // the contactOrChatId extra.
            if(activity.isGroupChat()) {
                if(intent.getStringExtra("contactOrChatId").equals(activity.getContactId())) {
                    activity.loadHistory();
                    IMActivity.refreshHeaderOf(activity);
                }
            }
            
        }
        else if (intentAction.equals(GroupInfoActions.ACTION_INFO_UPDATED_FAIL)) {
            if(activity.isGroupChat()) {
            }
        }
    }

}
