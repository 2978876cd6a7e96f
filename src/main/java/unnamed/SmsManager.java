package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import tj.tcell.client.android.phone.chigap.R;

/**
 * Tells the user what became of an SMS sent through the SIP server: its delivery report and a
 * failed send.
 */
public class SmsManager {

	/** Shows whether the SMS to this receiver (a number) was delivered. */
	public static void onDeliveryReport(String receiver, boolean success) {
		if (AppConfig.context == null) {
			return;
		}
		show(AppConfig.context.getString(success ? R.string.sms_delivered_to : R.string.sms_not_delivered_to, receiver));
	}

	/** Shows why the SMS could not be sent. */
	public static void onSendFailed(String errorMessage) {
		if (AppConfig.context == null || TextUtils.isEmpty(errorMessage)) {
			return;
		}
		show(errorMessage);
	}

	/** The stack's callbacks run off the main thread, so the toast is posted to it. */
	private static void show(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppConfig.context, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
