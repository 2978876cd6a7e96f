/*
 * Touch handler for the hold-to-record control. Pressing shows a hint toast and posts handler
 * message 5 after 700 ms. Releasing or cancelling either stops an active recording and sends it as
 * an audio message with its duration, or removes the pending message 5. When the contact has a
 * display name, touches are blocked behind dialog 16 and pendingSendBlocked until ImEventReceiver
 * handles the black-list result.
 */
package unnamed;

import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImTouchListener implements View.OnTouchListener {

    private final IMActivity activity;

    public ImTouchListener(final IMActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // While blocked, every touch is ignored, so dialog 16 is shown only once per block.
        if (activity.pendingSendBlocked) {
            return false;
        }

        if (BuddyManager.hasDisplayName(activity.contactId)) {
                activity.pendingSendBlocked = true;

                activity.removeDialog(16);
                activity.showDialog(16);
            }
        else {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hint uses a custom toast layout inflated into the toast container view.
                final View layout = activity.getLayoutInflater().inflate(LayoutIds.toastLayout,
                        (ViewGroup) activity.findViewById(ViewIds.toastContainer));

                final TextView text = (TextView) layout.findViewById(ViewIds.toastMessage);
                text.setText(StringIds.holdToRecordHint);

                activity.toast = new Toast(AppConfig.context);
                activity.toast.setDuration(Toast.LENGTH_SHORT);
                activity.toast.setView(layout);
                activity.toast.show();
                Message message = new Message();
                message.what = 5;
                // A release within 700 ms lets the ACTION_UP branch remove this message before it
                // is handled.
                activity.messageHandler.sendMessageDelayed(message, 700);

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // stateFlag is cleared first, so a second UP or CANCEL can't send again. Duration
                // is now minus the timer base; for example, base 12000 and now 15500 give 3500 ms.
                if (activity.stateFlag && activity.recordingTimer != null) {
                    activity.stateFlag = false;
                    final long elapsed = SystemClock.elapsedRealtime()
                            - activity.recordingTimer.getBase();
                    // The audio is sent only when stopRecording reports success, but the timer is
                    // stopped either way.
                    if (activity.stopRecording()) {
                        activity.sendAudioMessage(activity.lastMediaPath, null,
                                elapsed, false);
                    }
                    IMActivity.stopRecordingTimerOf(activity);
                    IMActivity.onRecordingStoppedOf(activity);
                } else {
                    activity.messageHandler.removeMessages(5);
                }

                break;
            }
        }

        // False never consumes the event, so the view's own touch handling still runs.
        return false;
    }

}
