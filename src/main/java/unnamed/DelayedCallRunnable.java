/*
 * Carries a string and, when run, passes it with true to AppConfig.loadConfigFromServer.
 */
package unnamed;

final class DelayedCallRunnable implements Runnable {
	final  String text;

	DelayedCallRunnable(String text) {
		this.text = text;
	}

	@Override
	public void run() {
		AppConfig.loadConfigFromServer(true, text);
	}
}
