/*
 * Repeats one-second vibrations two seconds apart until interrupted, then cancels vibration.
 */
package unnamed;

class VibrateThread extends Thread {
    final Ringer ringer;

    VibrateThread(Ringer ringer) {
        this.ringer = ringer;
    }

    @Override
    public void run() {
        try {
            // An interrupt between sleeps still ends the loop, because the next sleep throws at
            // once.
            while (true) {
                ringer.vibrator.vibrate(1000);
                // Pauses for 2 sec.
                Thread.sleep(2000);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();

        } finally {
            ringer.vibrator.cancel();
        }
    }
}
