package unnamed;

import android.media.AudioManager;
import android.media.ToneGenerator;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Recreates the dialer's tone generator, if there is one, and plays the tone.
 */
public class ToneStopRunnable implements Runnable {

    //~ Instance fields

    final TwelveKeyDialer dialer;
    final int tone;

    //~ Constructors

    /**
     * Creates a new ToneStopRunnable object.
     */
    public ToneStopRunnable(TwelveKeyDialer tkd, int tone) {
        dialer = tkd;
        this.tone = tone;
    }

    //~ Methods

    @Override
    public void run() {
        if (TwelveKeyDialer.getToneGenerator(dialer) != null) {
            // The old generator is released before its replacement is made, at volume 80 on the
            // music stream. With no generator, none is created.
            TwelveKeyDialer.getToneGenerator(dialer).release();
            TwelveKeyDialer.setToneGenerator(dialer, new ToneGenerator(AudioManager.STREAM_MUSIC, 80));
        }
        // The tone is played whether or not a generator existed.
        dialer.playDtmfTone(tone);
    }
}
