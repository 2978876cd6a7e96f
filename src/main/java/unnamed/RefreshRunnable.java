/*
 * Calls RegistrationManager.refreshInteractionState; checkConnectionChange posts it to the main
 * thread on each check.
 */
package unnamed;

final class RefreshRunnable implements Runnable {
    @Override
    public void run() {
        RegistrationManager.refreshInteractionState();
    }
}
