package tj.tcell.client.android.phone.common.ui.call;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows nothing. Starting it brings the app's task to the front (MyApplication.bringInCallToFront
 * starts it when the in-call screen goes away after the user had left the app); it finishes at
 * once, so the screen that was on top of the task is shown again.
 */
public class BringToFrontActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
