/*
 * When run, calls NetworkStateManager.checkConnectionChange with delayed set to true.
 */
package unnamed;

final class ConnectionCheckRunnable implements Runnable {
    @Override
    public void run() {
        NetworkStateManager.checkConnectionChange(true);
    }
}
