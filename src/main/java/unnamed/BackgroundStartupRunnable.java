/*
 * Resizes stored images on the thread AppStarter.start2 starts for it.
 */
package unnamed;

final class BackgroundStartupRunnable implements Runnable {
	@Override
	public void run() {
		Utils.resizeStoredImages(AppConfig.context);
	}
}
