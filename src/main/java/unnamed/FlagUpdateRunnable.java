package unnamed;

/**
 * Passes a flag to {@link RegistrationManager#autoRegister(boolean)}.
 */
final class FlagUpdateRunnable implements Runnable {

    /**
     * Fixed at construction, so every run passes the same value.
     */
    final boolean flag;

	/**
	 * Creates a new instance, which passes the specified flag to {@link RegistrationManager}
	 * upon execution.
	 * 
	 * @param flag The value to pass.
	 */	
	FlagUpdateRunnable(boolean flag) {
		this.flag = flag;
	}

    @Override
    public void run() {
        RegistrationManager.autoRegister(flag);
    }
}
