/*
 * Starts or stops a DTMF tone off the caller's thread. CallAudioManager.dtmfTone is shared as the
 * single current generator, and every read and write of it happens under the TonePlayerThread
 * class lock. A start creates and plays a generator only when none is current; a stop stops and
 * releases whatever generator is current.
 */
package unnamed;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;

final class TonePlayerThread extends Thread {
    final boolean startTone;
    final int toneType;
    final int toneDuration;

    TonePlayerThread(boolean startTone, int toneType, int toneDuration) {
        this.startTone = startTone;
        this.toneType = toneType;
        this.toneDuration = toneDuration;
    }

    @Override
    public void run() {
        try {
            if (startTone) {
                ToneGenerator tone = null;
                synchronized (TonePlayerThread.class) {
                    // A start while another tone is current does nothing, so at most one generator
                    // exists at a time.
                    if (CallAudioManager.dtmfTone == null) {
                        // Volume 100 is the ToneGenerator maximum.
                        tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
                        CallAudioManager.dtmfTone = tone;
                        CallAudioManager.logEvent("playTone", "starting TONE...");
                        tone.startTone(toneType);
                    }
                }
                if (tone != null) {
                    // The thread sleeps for the whole duration, then releases the generator, unless
                    // a stop already did, and clears the field so the next start can create one.
                    SystemClock.sleep(toneDuration);
                    synchronized (TonePlayerThread.class) {
                        // Identity check: a stop, or a stop followed by a new start, clears or
                        // replaces the field, and that newer generator must not be released here.
                        if (CallAudioManager.dtmfTone == tone) {
                            tone.stopTone();
                            CallAudioManager.logEvent("playTone", "stopped TONE...");
                            tone.release();
                            CallAudioManager.dtmfTone = null;
                        }
                    }
                }
            } else {
                synchronized (TonePlayerThread.class) {
                    if (CallAudioManager.dtmfTone != null) {
                        CallAudioManager.dtmfTone.stopTone();
                        CallAudioManager.dtmfTone.release();
                        CallAudioManager.dtmfTone = null;
                    }
                }
            }
        } catch (RuntimeException e) {
            // A failure in creating or driving the generator is printed and ends only this thread.
            e.printStackTrace();
        }
    }
}
