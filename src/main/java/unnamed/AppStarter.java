/*
 * Starts the application: it loads configuration, locale and error strings on the calling thread,
 * then hands slower work to a plain thread and to AsyncTasks. From Honeycomb on, InitTask and
 * SyncTask run through a shared two-thread pool, so they can overlap. initLock is the monitor
 * InitTask notifies once contact loading finishes.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


public class AppStarter {
	
    /**
     * Two fixed threads cap how many of these tasks run at once.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(2);
	public static Object initLock = new Object();	
	public static boolean initDone;
	
	public static boolean shuttingDown = false;
	public static boolean notificationsEnabled;
	public static final String appNotifClickedAction = AppConfig.appTitle + "_APP_NOTIF_CLICKED"; 
		
	public static PowerManager.WakeLock wakeLock;
    
    /**
     * Application initialization code which uses a Thread for background initialization.
     */
    public static void start2(Context context) {
    	AppConfig.loadInitProperties();
		Utils.initLocale();
		CallErrorMessages.loadErrorStrings();
		
		AccountManager.loaded = true;
		
		// Image resizing gets its own thread outside the pool, and nothing waits for it.
		new Thread(new BackgroundStartupRunnable()).start();
		runInitTask();
		
		if (AppConfig.presenceEnabled) {
			EmoticonHelper.init(context);
			Utils.loadWeekdayNames();
			Utils.loadMonthNames();
		}
		
		StackManager.preloadSipStack();
    }
        
    /**
     * Creates initialization task to run on background thread 
     */
    public static void runInitTask() {
		AsyncTask<Void, Void, Void> initTask = new InitTask();
		// executeOnExecutor exists only from Honeycomb on, so older versions fall back to execute.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			initTask.execute();
		}
		else {
			initTask.executeOnExecutor(executor);
		}
    }
    
    /**
     * Creates sync (background) task to run on background thread.
     */
    public static void runSyncTask() {
		AsyncTask<Void, Void, Void> syncTask = new SyncTask();
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			syncTask.execute();
		}
		else {
			syncTask.executeOnExecutor(executor);
		}
    }
}
