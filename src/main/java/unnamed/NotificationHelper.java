package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import tj.tcell.client.android.phone.common.ui.call.DummyBlankActivity;
import tj.tcell.client.android.phone.common.ui.call.NotificationDialogActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Status bar notifications of the app: push messages, alerts and general notices, and the
 * incoming call notice (show/cancel on the shared instance, AppConfig.incomingCallNotifier).
 * A tap opens DummyBlankActivity, which brings the app (or the call) to the front; a tap on a
 * message notice opens the chat with its sender (IMActivity).
 */
public class NotificationHelper {

	private static final int INCOMING_CALL_ID = 1;
	private static final int MESSAGE_ID = 2;
	private static final int ALERT_ID = 3;
	private static final int GENERAL_ID = 4;

	private static NotificationHelper instance;
	private static Context appContext;

	public static synchronized NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}
		return instance;
	}

	/** Keeps the context that the notifications are posted from. */
	public static void initNotifications(Context context) {
		appContext = context.getApplicationContext();
	}

	private static Context context() {
		return appContext != null ? appContext : AppConfig.context;
	}

	public static NotificationManager getNotificationManager() {
		Context context = context();
		return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static NotificationManager getManager() {
		return getNotificationManager();
	}

	/**
	 * Shows the incoming call notice for this caller (which may be null): the status bar notice,
	 * and once the caller is known its dialog (NotificationDialogActivity, shown over the lock
	 * screen), whose buttons stop the ringer and remove the notice, or return to the app.
	 */
	public void show(String callerId) {
		Context context = context();
		if (context == null) {
			return;
		}
		String text = callerId == null ? "" : callerId;
		post(INCOMING_CALL_ID, AppConfig.appTitle, text, true, true);
		if (callerId == null) {
			return;
		}
		Intent dialog = new Intent(context, NotificationDialogActivity.class);
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		dialog.putExtra("dialogMsg", text);
		context.startActivity(dialog);
	}

	/** Removes the incoming call notice. */
	public void cancel() {
		NotificationManager manager = getNotificationManager();
		if (manager != null) {
			manager.cancel(INCOMING_CALL_ID);
		}
	}

	/** Removes every notification of the app. */
	public void cancelAll() {
		NotificationManager manager = getNotificationManager();
		if (manager != null) {
			manager.cancelAll();
		}
	}

	/** A push message of this type from this sender; a tap opens the chat with the sender. */
	public static void showMessageNotification(String from, String message, int type, boolean sound) {
		String title = from == null || from.length() == 0 ? AppConfig.appTitle : from;
		Intent chat = null;
		if (from != null && from.length() > 0 && context() != null) {
			chat = new Intent(context(), IMActivity.class);
			chat.putExtra("contactId", from);
		}
		post(MESSAGE_ID, title, message, sound, false, chat);
	}

	/** Removes the message notification, once every message has been read. */
	public static void clearMessageNotification() {
		NotificationManager manager = getNotificationManager();
		if (manager != null) {
			manager.cancel(MESSAGE_ID);
		}
	}

	public static void showAlertNotification(String message, boolean sound) {
		post(ALERT_ID, AppConfig.appTitle, message, sound, false);
	}

	public static void showGeneralNotification(String message, boolean sound) {
		post(GENERAL_ID, AppConfig.appTitle, message, sound, false);
	}

	/**
	 * A push that asks the app to register (a call waiting for it): a process that the push
	 * started loads and registers as a start in the background, which opens the main screen once
	 * registered; a running app renews its push token and registers its last account.
	 */
	public static void registerForPush(Context context) {
		if (!AccountManager.loaded) {
			RegistrationManager.initialize(context.getApplicationContext(), null, false);
		} else {
			RegistrationManager.registerWithGcm(context, null, false);
			new Thread(new RegistrationStartRunnable()).start();
		}
	}

	private static void post(int id, String title, String text, boolean sound, boolean ongoing) {
		post(id, title, text, sound, ongoing, null);
	}

	/** Posts the notice; a tap starts target, or DummyBlankActivity when target is null. */
	private static void post(int id, String title, String text, boolean sound, boolean ongoing, Intent target) {
		Context context = context();
		NotificationManager manager = getNotificationManager();
		if (context == null || manager == null) {
			return;
		}
		Intent intent = target != null ? target : new Intent(context, DummyBlankActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = builder(context, manager)
				.setSmallIcon(DrawableRes.appIcon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pending)
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing);
		if (sound) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		manager.notify(id, builder.build());
	}

	/** A builder on the app's channel: from Android 8 on, a notice without a channel is not shown. */
	static Notification.Builder builder(Context context, NotificationManager manager) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return new Notification.Builder(context);
		}
		manager.createNotificationChannel(new NotificationChannel("notices",
				context.getPackageManager().getApplicationLabel(context.getApplicationInfo()),
				NotificationManager.IMPORTANCE_DEFAULT));
		return new Notification.Builder(context, "notices");
	}
}
