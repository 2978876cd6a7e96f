package unnamed;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Thread that signs out, waits two seconds and dismisses the dialer's dialog
 * 
 */
public class DelayedDismissThread extends Thread {
	/**
	 * Owner
	 */
	final TwelveKeyDialer dialer;

	/**
	 * Creates a new thread instance
	 * 
	 * @param dialer
	 */
	DelayedDismissThread(final TwelveKeyDialer dialer) {
		super();

		this.dialer = dialer;
	}

	@Override
	public void run() {
		// Sign-out runs first on this thread. The dialog then stays up 2000 ms, and an interrupt
		// only shortens the wait.
		RegistrationManager.signOut();
		try {
			Thread.sleep(2000);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
		TwelveKeyDialer.getDialog(dialer).dismiss();
	}
}
