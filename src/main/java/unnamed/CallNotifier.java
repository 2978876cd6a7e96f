package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

/**
 * Status bar notices of a call: one notice per id (3 the muted microphone, 4 the speaker); a null
 * text removes the notice of that id. A tap returns to the in-call screen.
 */
public class CallNotifier {

	/** The ids of the notices posted so far, so cancelAlerts can remove them. */
	private static final java.util.Set<Integer> posted = new java.util.HashSet<Integer>();

	private static NotificationManager manager() {
		Context context = AppConfig.context;
		return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Posts the notice id with this text and icon (0 for the app icon); flags are added to the
	 * notification's flags. A null text cancels the notice.
	 */
	public static synchronized void postNotification(int id, String text, int icon, int flags) {
		NotificationManager manager = manager();
		if (manager == null) {
			return;
		}
		if (text == null) {
			manager.cancel(id);
			posted.remove(id);
			return;
		}
		Context context = AppConfig.context;
		Intent intent = new Intent(context, InCallScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = NotificationHelper.builder(context, manager)
				.setSmallIcon(icon != 0 ? icon : DrawableRes.appIcon)
				.setContentTitle(AppConfig.appTitle)
				.setContentText(text)
				.setContentIntent(pending)
				.setOngoing(true)
				.build();
		notification.flags |= flags;
		manager.notify(id, notification);
		posted.add(id);
	}

	/** Removes every call notice posted through postNotification. */
	public static synchronized void cancelAlerts() {
		NotificationManager manager = manager();
		if (manager == null) {
			return;
		}
		for (Integer id : posted) {
			manager.cancel(id);
		}
		posted.clear();
	}

	/** Removes the incoming call notice. */
	public static void cancelNotification() {
		AppConfig.incomingCallNotifier.cancel();
	}
}
