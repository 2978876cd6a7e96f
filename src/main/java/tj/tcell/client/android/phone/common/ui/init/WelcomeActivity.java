/*
 * Shows a title-less welcome image; tapping it stores welcomeScreenShown as true and finishes with
 * result code 205. While resumed, it listens for the app-wide kill broadcast, and the back key is
 * swallowed. Stopping schedules the application's idle timeout. Destruction unregisters the
 * receiver and calls MyApplication.bringInCallToFront.
 */
package tj.tcell.client.android.phone.common.ui.init;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import tj.tcell.client.android.common.src.application.MyApplication;

import unnamed.KillAppReceiver2;
import unnamed.LayoutIds;
import unnamed.AppLog;
import unnamed.SettingsManager;
import unnamed.ViewIds;

public class WelcomeActivity extends Activity implements View.OnClickListener {

	private ImageView welcomeImage;
	private Context context;
	/**
	 * Created along with the activity; registered in onResume and unregistered in onDestroy.
	 */
	private BroadcastReceiver killAppReceiver = new KillAppReceiver2(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		initLayout();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logScreen(this);
		registerKillReceiver();
	}

	private void registerKillReceiver() {
		// Only broadcasts carrying this exact kill action string reach the receiver.
		registerReceiver(killAppReceiver, new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION"));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.scheduleIdleTimeout(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(killAppReceiver);
		MyApplication.bringInCallToFront(this);
	}

	private void initLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(LayoutIds.activity_welcome);
		welcomeImage = (ImageView) this.findViewById(ViewIds.welcome_image);
		welcomeImage.setOnClickListener(this);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            // Back is consumed, so tapping the image is the only way this screen finishes itself.
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
	private void finishWithResult() {
		// The caller receives 205 through onActivityResult once this activity finishes.
		this.setResult(205);
		this.finish();
	}

	@Override
	public void onClick(View view) {
		// Only a tap on the welcome image is acted on; other views routed to this listener are
		// ignored.
		if (view.getId() == welcomeImage.getId()) {
			// The flag is persisted before finishing, so it is recorded even if the activity is
			// torn down right after.
			SettingsManager.putBoolean("welcomeScreenShown", true);
			finishWithResult();
		}
	}
	
}
