package unnamed;

/**
 * A {@link Runnable} which calls {@link RegistrationManager#registerInBackground(boolean)}
 * with {@code false}.
 */
final class RegistrationDisableRunnable implements Runnable {
    @Override
    public void run() {
        // The argument is always false, so every run makes the same call.
        RegistrationManager.registerInBackground(false);
    }
}
