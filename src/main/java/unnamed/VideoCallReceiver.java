/*
 * Broadcast receiver bound to one video call activity: it logs each received action and maps it to
 * one activity step, such as ending the call, refreshing the caller text, speaker or call state,
 * or closing the screen.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.call.video.VideoCallActivityNew;

public class VideoCallReceiver extends BroadcastReceiver {

    final VideoCallActivityNew activity;

    public VideoCallReceiver(VideoCallActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        VideoCallActivityNew.log("onReceive", "intentAction: " + intentAction);

         // Branches are tested in order and at most one runs, so an action that matches none is
         // only logged; when the phone goes off-hook, the call is ended before the activity is
         // finished.
         if (intentAction.equals(CallManager.phoneOffhookAction)) {
             VideoCallActivityNew.runEndCall(activity);
             activity.finish();
        } else if (intentAction
                .equals(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION)) {
             // A downloaded buddy list and an updated profile both lead to the same caller text
             // refresh.
             VideoCallActivityNew.runUpdateCallerText(activity);
        } else if (intentAction
                .equals(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION)) {
             VideoCallActivityNew.runUpdateCallerText(activity);
        } else if (intentAction
                .equals(CallManager.inCallScreenUpdateAction))
             VideoCallActivityNew.runRefreshSpeakerState(activity);
        else if (intentAction
                .equals(CallStateManager.actionInCallScreenUpdateCallState)) {
             activity.refreshCallState();
        } else if (intentAction
                .equals("tr.com.argela.call.SWITCH_FROM_VIDEO_CALL_TO_AUDIO")) {
            LogFactory.log("***** Switch from video to audio");
             VideoCallActivityNew.runCloseActivity(activity);
        }
    }
}
