/*
 * Shows a splash layout and, on every resume, schedules a WelcomeRedirectTask to run one second
 * later. If the device looks rooted and the stored skip flag is not set, a warning dialog is shown
 * first instead. Pausing cancels any pending redirect, so leaving before the delay ends stops the
 * navigation. The static trigger methods let the redirect task and dialog listeners reach the
 * private methods that open the login screen or the first-launch flow. On destruction the bitmap
 * is recycled and the view tree is detached so its drawables let go of their views.
 */
package tj.tcell.client.android.phone.common.ui.init;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;

import unnamed.AppConfig;
import unnamed.Utils;
import unnamed.LayoutIds;
import unnamed.AppLog;
import unnamed.RootedSkipListener;
import unnamed.SettingsManager;
import unnamed.SplashExitListener;
import unnamed.StringIds;
import unnamed.ViewIds;
import unnamed.WelcomeRedirectTask;

public class SplashScreenActivity extends FragmentActivity {
	
	/**
	 * Id passed to showDialog for the rooted-device warning and matched in onCreateDialog.
	 */
	private final int rootDialogId = 10;
	Bitmap splashBitmap = null;
	private ImageView logoView;
	/**
	 * Built while the activity is constructed on the main thread, so posted tasks run on the UI
	 * thread. scheduleNavigation and onPause both use this one handler.
	 */
	private final Handler navHandler = new Handler();

	public static void triggerScheduleNavigation(SplashScreenActivity instance) {
		instance.scheduleNavigation();
	}

	public static void triggerOpenLogin(SplashScreenActivity instance) {
		instance.openLoginAndFinish();
	}

	public static void triggerOpenFirstLaunch(SplashScreenActivity instance) {
		instance.openFirstLaunch();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logScreen(this);
		// The check runs on every resume, so the warning comes back each time until the skip flag
		// is stored.
		if (Utils.isDeviceRooted()) {
			// Once the stored skip flag is true, a rooted device proceeds exactly as an unrooted
			// one does.
			if (SettingsManager.getBoolean2("tj.tcell.wirofon.RootedDeviceSkipped")) {
				scheduleNavigation();
			} else {
				this.showDialog(rootDialogId);
			}
		} else {
			scheduleNavigation();
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        if (id == rootDialogId) {
        	// The dialog is not cancelable, so the user must choose: yes goes to
        	// RootedSkipListener and no goes to SplashExitListener.
        	d = new AlertDialog.Builder(this)
            .setTitle(AppConfig.appTitle)
            .setIcon(AppConfig.defaultAvatar)
            .setMessage(this.getResources().getString(StringIds.rooted_device_warning))
              .setCancelable(false)
               .setPositiveButton(StringIds.yes, new RootedSkipListener(this))
               .setNegativeButton(StringIds.no, new SplashExitListener(this))
                .create();
        } else {
        	// Other ids fall back to the base Activity implementation, which returns null.
        	d = super.onCreateDialog(id);
        }
        return d;
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Passing null removes every pending callback and message, so a redirect scheduled before
		// the pause never fires while the screen is hidden.
		navHandler.removeCallbacksAndMessages(null);
	}

	private void initLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(LayoutIds.activity_splash_screen);
		logoView = (ImageView) findViewById(ViewIds.splash_logo);
	}

	private void scheduleNavigation() {
		// Clearing first keeps at most one redirect pending, even if onResume and a dialog
		// listener both schedule one.
		navHandler.removeCallbacksAndMessages(null);
		// The task fires 1000 ms after posting, which is the minimum time the splash stays
		// visible.
		navHandler.postDelayed(new WelcomeRedirectTask(this), 1000L);
	}

	/**
	 * Opens login with DATA_OPEN_REGISTRATION false and then finishes, so pressing back in login
	 * does not return to the splash.
	 */
	private void openLoginAndFinish() {
		final Intent intent = new Intent(this.getApplicationContext(), LoginAccountActivity.class);
		final Bundle extras = new Bundle();
		extras.putBoolean("DATA_OPEN_REGISTRATION", false);
		intent.putExtras(extras);
		this.startActivity(intent);
		this.finish();
	}

	private void openFirstLaunch() {
		// Unlike openLoginAndFinish, this leaves the splash running. CLEAR_TOP with SINGLE_TOP
		// reuses an existing first-launch activity instead of stacking another.
		final Intent intent = new Intent(SplashScreenActivity.this, FirstLaunchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (splashBitmap != null)
			splashBitmap.recycle();
		// Requires the layout to contain splash_root, because recycleViewTree dereferences its
		// argument without a null check.
		recycleViewTree(this.findViewById(ViewIds.splash_root));
		System.gc();
	}

	/**
	 * Walks the hierarchy depth-first. It clears each background's callback so drawables stop
	 * referring to their views, then empties every group. AdapterView is skipped because its
	 * removeAllViews is unsupported and throws.
	 */
	private void recycleViewTree(View view) {
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			// Children are visited before removeAllViews runs, since the count and indexes are
			// gone once the group is emptied.
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				recycleViewTree(((ViewGroup)view).getChildAt(i));
			}
			((ViewGroup)view).removeAllViews();
		}
	}

	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		super.onActivityResult(req, res, data);
		// Only result code 1 is handled: it reports 200 to this activity's own caller and closes
		// the splash. Other codes are ignored.
		switch (res) {
			case 1:
				setResult(200);
				this.finish();
				break;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            // Back returns true without calling super, which consumes the key so the splash cannot
            // be dismissed with it.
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
    
}
