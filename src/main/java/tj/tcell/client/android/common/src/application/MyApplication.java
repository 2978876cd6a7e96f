/*
 * Process-wide application object. At start it sets up logging, configuration, the locale language
 * and the image cache, and it keeps the language current when the configuration changes. Under
 * background memory pressure it clears the message cache of every open conversation. It also owns
 * a background idle timer: scheduleIdleTimeout posts one shared BackgroundTimeoutRunnable on the
 * main-thread handler unless a registered SIP call is running, and cancelIdleTimeout removes it
 * and starts foreground auto-registration. isAppInForeground counts the app as foreground only
 * when its process has foreground importance, a display is not off, and the keyguard is not
 * locked. The static context and language fields are shared with other code.
 */
package tj.tcell.client.android.common.src.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Display;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.phone.common.ui.call.BringToFrontActivity;
import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

import unnamed.AppConfig;
import unnamed.AppLog;
import unnamed.BackgroundTimeoutRunnable;
import unnamed.CallManager;
import unnamed.Conversation;
import unnamed.ImManager;
import unnamed.ImageCache;
import unnamed.LogFactory;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.StackManager;

public class MyApplication extends Application {
	
	static {
		// Runs when the class is loaded, so the SIP stack is preloaded before onCreate.
		StackManager.preloadSipStack();
	}
	
	private static final String tag = AppConfig.appName;
	
	public static String language;
	/**
	 * Static default is null; it is set in onCreate and read by isAppInForeground.
	 */
	public static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		AppLog.init(this);
		context = getApplicationContext();
		// context is assigned first because it is passed here.
		AppConfig.initFromContext(context);
		language = Locale.getDefault().getLanguage();
		ImageCache.init(this);
	}
	
	/**
	 * Clears the message cache of every open conversation once the app
	 * has moved to the background list.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// The test is exact equality, so other trim levels such as TRIM_MEMORY_COMPLETE do not
		// clear caches. A null sessions map is skipped.
		if(level == TRIM_MEMORY_BACKGROUND && ImManager.sessions != null) {
			// The cast is unchecked because sessions is used as a raw map.
			for(Conversation conv : (Collection<Conversation>) ImManager.sessions.values()) {
				conv.clearMessageCache();
			}
		}
	}

	private static Handler mainHandler;
	/**
	 * Built on first use and bound to the main looper, so posted runnables run on the UI thread.
	 */
	public static Handler getMainHandler() {
		if (mainHandler == null)
			mainHandler = new Handler(Looper.getMainLooper());
		
		return mainHandler;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refreshes the language so it follows locale changes made after startup.
		language = newConfig.locale.getLanguage();
	}
	
	/**
	 * A single shared instance, so removeCallbacks can find and cancel an earlier posting.
	 */
	private static Runnable idleRunnable = new BackgroundTimeoutRunnable();
	public static void scheduleIdleTimeout(Activity activity) {
		// Becomes true only when the client is registered, the native layer reports at least one
		// call, and a foreground call exists. An exception from the native call is swallowed,
		// which leaves this false and schedules the timer.
		boolean activeSip = false;
		if(RegistrationManager.registrationState == RegistrationState.REGISTERED) {
			try {
				if(pjsua.call_get_count() > 0 && CallManager.foregroundCall != null) {
					activeSip = true;
				}
			} catch (Exception e) {}
		}
		
		if(activeSip) {
			// a call is running, no timeout is scheduled
		} else {
			// default to 120 seconds when no duration is configured
			if(AppConfig.bgWorkingDuration == 0)
				AppConfig.bgWorkingDuration = 120;
			// Removing before posting keeps at most one pending timeout, so each call restarts the
			// countdown. For example, 120 seconds becomes a 120000 ms delay.
			getMainHandler().removeCallbacks(idleRunnable);
			getMainHandler().postDelayed(idleRunnable, AppConfig.bgWorkingDuration*1000);
		}
	}
	
	public static void bringInCallToFront(Activity activity) {
		// Acts only when the activity's class name contains InCallScreen and the user has left the
		// app. BringToFrontActivity is started through AppConfig.context.
		if (activity.getLocalClassName().contains("InCallScreen") && InCallScreen.userLeftApp) { 
			Intent intent = new Intent(activity, BringToFrontActivity.class);
			AppConfig.context.startActivity(intent); }
	}
	
	public static boolean isAppInForeground(Context context) {
		boolean rt = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// With no process list, the app counts as not in the foreground.
		if (appProcesses == null) {
			return rt;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && 
					appProcess.processName.equals(packageName)) {
				rt = true;
				break;
			}
		}
		if(rt) {
			// The screen check uses the static application context, not the parameter.
			rt = isScreenInteractive(MyApplication.context);
			LogFactory.log("In interactive state: "+rt);
		} else {
			LogFactory.log("In foreground: "+rt);
		}
		if(rt) {
			boolean locked = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE))
					.inKeyguardRestrictedInputMode();
			LogFactory.log("Lock state: "+locked);
			if(!locked) {
				rt = true;
			} else {
				rt = false; // IGNORE BY PASSCODE or UNLOCK SCREEN
			}
		}
		return  rt;
	}
	
	private static boolean isScreenInteractive(Context context) {
		// From API 20, every display is checked and any state other than STATE_OFF counts as
		// interactive. For example, a display in STATE_DOZE yields true.
		if (Build.VERSION.SDK_INT >= 20) { // API 20
			DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			boolean interactive = false;
			for (Display display : dm.getDisplays()) {
				if (display.getState() != Display.STATE_OFF) {
					interactive = true;
				}	
			}
			return interactive;
		} else {
			// Older releases fall back to PowerManager.isScreenOn.
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			//noinspection deprecation
			return pm.isScreenOn();
		}
	}
	
	public static void cancelIdleTimeout(Context context) {
		// Cancels any pending idle timeout, then asks the registration manager to auto-register
		// with true.
		getMainHandler().removeCallbacks(idleRunnable);
		RegistrationManager.onForegroundAutoRegister(true);
	}	

}
