/*
 * Runnable that starts a new AutoRegisterTask each time it runs.
 */
package unnamed;

final class AutoRegisterRunnable implements Runnable {
    @Override
    public void run() {
        new AutoRegisterTask().execute();
    }
}
