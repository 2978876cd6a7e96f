/*
 * Leaves a group chat named by the chatId extra. A missing chat id or an unknown session
 * broadcasts ACTION_LEAVE_FAIL. Otherwise the session is marked ready, leaveGroup is called, and
 * status 0 or 70002 is accepted. Any other status resets ready and broadcasts failure. Nothing
 * here broadcasts success.
 */
package tj.tcell.client.android.common.src.messaging.groupim;

import android.app.IntentService;
import android.content.Intent;

import unnamed.AppLog;
import unnamed.ChatSession;
import unnamed.GroupInfoActions;
import unnamed.Utils;
import unnamed.ImManager;

public class LeaveAndDeleteGroupChatIntentService extends IntentService {

    public LeaveAndDeleteGroupChatIntentService() {
        super("LeaveAndDeleteGroupChatIntentService");
    }
    private String chatId;

    @Override
    protected void onHandleIntent(Intent i) {
        chatId = i.getExtras().getString("com.argela.tcell.chatId");

        if (chatId == null) {
            // The failure broadcast is sent even though the contact is null.
            Utils.sendImBroadcastWithContact(GroupInfoActions.ACTION_LEAVE_FAIL, chatId);
        } else {
            ChatSession cs = (ChatSession) ImManager.getSession(chatId);

            if (cs == null) {
                Utils.sendImBroadcastWithContact(GroupInfoActions.ACTION_LEAVE_FAIL, chatId);
            } else {
                // Set before the leave request and reset only when the request fails.
                cs.setReady(true);

                int status = GroupInfoActions.getInstance().leaveGroup(chatId);
                AppLog.v("Group", "STEP group chat leave: " + status);

                // Status 0 and 70002 are both accepted; nothing more happens for them here.
                if (status != 0 && status != 70002) {
                    // reset the leaving state and report the failure
                    cs.setReady(false);
                    Utils.sendImBroadcastWithContact(GroupInfoActions.ACTION_LEAVE_FAIL, chatId);
                }
            }
        }
    }
}
