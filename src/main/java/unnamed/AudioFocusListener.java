/*
 * Reacts to audio focus changes by abandoning CallAudioManager's shared focus request when focus
 * is lost for good; gain and transient losses, including duckable ones, change nothing.
 */
package unnamed;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            //abandon
            CallAudioManager.audioManager.abandonAudioFocus(CallAudioManager.audioFocusListener);
            break;
        }
    }
}
