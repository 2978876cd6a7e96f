package unnamed;

/**
 * A {@link Runnable} which calls {@link RegistrationManager#reRegisterIfNeeded()}.
 */
final class RegistrationStopRunnable implements Runnable {
    @Override
    public void run() {
        // The decision whether to re-register is left to RegistrationManager.
        RegistrationManager.reRegisterIfNeeded();
    }
}
