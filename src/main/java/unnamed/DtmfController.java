/*
 * Drives the in-call DTMF keypad. It wires the twelve keypad buttons and the digit field, and for
 * each pressed digit it appends it to the field, sends it as DTMF on the active SIP call and plays
 * a local tone. The keypad is shown or hidden through a sliding drawer or, with no drawer, by view
 * visibility. The tone generator is shared with ToneStopHandler, and each use of it is guarded by
 * toneLock. initToneGenerator must run before local tones play, and each tone is cut after 500 ms
 * or on key release.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SlidingDrawer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import tj.tcell.client.android.phone.common.ui.call.DTMFTwelveKeyDialerView;
import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

public class DtmfController implements View.OnKeyListener, View.OnTouchListener,
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {
	private static final String TAG = AppConfig.appName;
	/**
	 * Maps each keypad character to its ToneGenerator DTMF tone; '#' and '*' use the P and S
	 * tones.
	 */
	private static final HashMap<Character, Integer> toneByKey;
	/**
	 * Maps keypad button view ids to characters. Its key set also decides which buttons get
	 * listeners and which views onTouch and onKey respond to.
	 */
	private static final HashMap<Integer, Character> keyByViewId;

	static {
		toneByKey = new HashMap<Character, Integer>();
		toneByKey.put('1', ToneGenerator.TONE_DTMF_1);
		toneByKey.put('2', ToneGenerator.TONE_DTMF_2);
		toneByKey.put('3', ToneGenerator.TONE_DTMF_3);
		toneByKey.put('4', ToneGenerator.TONE_DTMF_4);
		toneByKey.put('5', ToneGenerator.TONE_DTMF_5);
		toneByKey.put('6', ToneGenerator.TONE_DTMF_6);
		toneByKey.put('7', ToneGenerator.TONE_DTMF_7);
		toneByKey.put('8', ToneGenerator.TONE_DTMF_8);
		toneByKey.put('9', ToneGenerator.TONE_DTMF_9);
		toneByKey.put('0', ToneGenerator.TONE_DTMF_0);
		toneByKey.put('#', ToneGenerator.TONE_DTMF_P);
		toneByKey.put('*', ToneGenerator.TONE_DTMF_S);

		keyByViewId = new HashMap<Integer, Character>();
		keyByViewId.put(ViewIds.one, '1');
		keyByViewId.put(ViewIds.two, '2');
		keyByViewId.put(ViewIds.three, '3');
		keyByViewId.put(ViewIds.four, '4');
		keyByViewId.put(ViewIds.five, '5');
		keyByViewId.put(ViewIds.six, '6');
		keyByViewId.put(ViewIds.seven, '7');
		keyByViewId.put(ViewIds.eight, '8');
		keyByViewId.put(ViewIds.nine, '9');
		keyByViewId.put(ViewIds.zero, '0');
		keyByViewId.put(ViewIds.pound, '#');
		keyByViewId.put(ViewIds.star, '*');
	}

	private EditText inputField;
	private DTMFTwelveKeyDialerView dialerView;
	private SlidingDrawer drawer;
	private InCallScreen inCallScreen;
	private DigitKeyListener keyListener;
	private boolean released = false;
	ToneGenerator toneGenerator;
	/**
	 * Guards toneGenerator both here and in ToneStopHandler, which stops tones on the handler's
	 * thread.
	 */
	Object toneLock = new Object();

	/**
	 * Set from the system setting in initToneGenerator and false until then, so no local tone
	 * plays before it runs.
	 */
	private boolean dtmfToneEnabled;
	private Queue pendingTones = new LinkedList();
	/**
	 * Delivers the delayed message 1, queued by startTone, that stops the current tone.
	 */
	Handler toneHandler = new ToneStopHandler(this);

	public DtmfController(InCallScreen inCallScreen,
			DTMFTwelveKeyDialerView dispatcherView, SlidingDrawer drawer) {
		this.inCallScreen = inCallScreen;
		this.dialerView = dispatcherView;
		this.drawer = drawer;

		// With no dialer view, neither the field nor the buttons are wired.
		if (dialerView != null) {
			dialerView.setDtmfController(this);
			this.inputField = (EditText) dialerView.findViewById(ViewIds.dtmfDigits);
			if (this.inputField != null) {
				this.keyListener = new DigitKeyListener(this);
				this.inputField.setKeyListener(keyListener);
				// Long clicks are disabled on the field, and the scrolling movement method lets it
				// scroll through long digit strings.
				this.inputField.setLongClickable(false);
				this.inputField.setMovementMethod(new ScrollingMovementMethod());
			}
			attachButtonListeners(dialerView);
		}

		if (this.drawer != null) {
			this.drawer.setOnDrawerOpenListener(this);
			this.drawer.setOnDrawerCloseListener(this);
		}
	}

	/**
	 * The drawer listeners are removed before hideDialer, so closing the drawer does not call
	 * back. inCallScreen is cleared first, so without a drawer onDialerHidden skips notifying the
	 * screen.
	 */
	public void detach() {
		this.inCallScreen = null;
		this.keyListener = null;
		if (this.drawer != null) {
			this.drawer.setOnDrawerOpenListener(null);
			this.drawer.setOnDrawerCloseListener(null);
		}

		hideDialer(false);
	}

	private void onDialerShown() {
		inCallScreen.onDialerOpen();
	}

	public void initToneGenerator() {
		ContentResolver cr = inCallScreen.getContentResolver();
		// A missing setting counts as enabled because the default passed is 1.
		dtmfToneEnabled = Settings.System.getInt(cr, Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

		if (dtmfToneEnabled) {
			synchronized (toneLock) {
				// An existing generator is kept, so repeated calls create at most one.
				if (toneGenerator == null) {
					try {
						// Volume 80 is on ToneGenerator's 0 to 100 scale. If construction throws,
						// the generator stays null and local tones are skipped.
						toneGenerator = new ToneGenerator(
								AudioManager.STREAM_MUSIC,
								80);
					} catch (RuntimeException e) {
						toneGenerator = null;
					}
				}
			}
		}
	}

	private void onDialerHidden() {
		if (inCallScreen != null) {
			inCallScreen.onDialerClose();
		}
	}

	public void releaseToneGenerator() {
		synchronized (toneLock) {
			if (toneGenerator != null) {
				// Nulling the field under the lock makes later tone calls do nothing until
				// initToneGenerator runs again.
				toneGenerator.release();
				toneGenerator = null;
			}
		}
	}

	public boolean handleKeyEvent(KeyEvent event) {
		return keyListener.handleKeyEvent(event);
	}

	private void attachButtonListeners(DTMFTwelveKeyDialerView dispatcherView) {
		for (Integer buttonId : keyByViewId.keySet()) {
			View button = dispatcherView.findViewById(buttonId);
			button.setOnTouchListener(this);
			button.setClickable(true);
			button.setOnKeyListener(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int viewId = v.getId();

		if (!DtmfController.keyByViewId.containsKey(viewId))
			return false;

		// Returning false in every case lets the button keep its normal press and click handling.
		// Down appends the digit, and up or cancel stops the tone.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Character keyChar = (Character) keyByViewId.get(viewId);
			appendDigit(keyChar.charValue());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onKeyReleased();
			break;
		}

		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the D-pad centre key acts as a press of the focused keypad button; other keys pass
		// through.
		if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER)
			return false;

		int viewId = v.getId();
		if (!DtmfController.keyByViewId.containsKey(viewId))
			return false;

		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			// Repeats from holding the key are ignored, so one press sends one digit.
			if (event.getRepeatCount() == 0) {
				Character keyChar = (Character) keyByViewId.get(viewId);
				appendDigit(keyChar);
			}
			break;

		case KeyEvent.ACTION_UP:
			onKeyReleased();
			break;
		}
		return false;
	}

	public boolean isDialerOpen() {
		if (drawer != null)
			return drawer.isOpened();

		// Without a drawer, open means the dialer view is visible.
		return dialerView.getVisibility() == View.VISIBLE;
	}

	public boolean hasDrawer() {
		return drawer != null;
	}

	public void showDialer(boolean animate) {
		if (!isDialerOpen()) {
			// With a drawer, toggling leads to onDrawerOpened, which notifies the screen; without
			// one, the screen is notified directly below.
			if (drawer != null) {
				if (animate)
					drawer.animateToggle();
				else
					drawer.toggle();
			} else {
				dialerView.setVisibility(View.VISIBLE);
				onDialerShown();
			}
		}
	}

	public void hideDialer(boolean animate) {
		if (isDialerOpen()) {
			if (drawer != null) {
				if (animate)
					drawer.animateToggle();
				else
					drawer.toggle();
			} else {
				dialerView.setVisibility(View.GONE);
				onDialerHidden();
			}
		}
	}

	public void setDrawerVisible(boolean visible) {
		if (drawer != null)
			drawer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDrawerOpened() {
		onDialerShown();
	}

	@Override
	public void onDrawerClosed() {
		onDialerHidden();
	}

	final void appendDigit(char character) {
		// is12Key accepts only digits, '*' and '#', so other characters are dropped. For example,
		// '5' is appended, the cursor moves to the end, and then the digit is sent as DTMF.
		if (PhoneNumberUtils.is12Key(character)) {
			if (inputField != null) {
				inputField.getText().append(character);
				inputField.setSelection(inputField.getText().length());
			}

			if (DtmfController.toneByKey.containsKey(character))
				dispatchDigit(character);
		}
	}

	public void clearInput() {
		if (inputField != null)
			inputField.setText("");
	}

	void playDigit(char digit) {
		// DTMF goes only to the active call, by its index; with no active call, only the local
		// tone plays, if enabled.
		SipCall call = CallManager.getActiveCall();
		if (call != null) {
			int index = call.getCallIndex();
			SipCall.playDtmf(digit, index);
		}

		if (this.dtmfToneEnabled) {
			synchronized (this.toneLock) {
				if (this.toneGenerator != null) {
					// Every 12-key character has an entry in toneByKey, so a digit that passed
					// appendDigit always finds a tone here.
					Integer toneType = (Integer) DtmfController.toneByKey
							.get(Character.valueOf(digit));
					startTone(toneType.intValue());
				}
			}
		}
	}

	void stopTone() {
		if (this.dtmfToneEnabled) {
			synchronized (toneLock) {
				if (this.toneGenerator != null)
					toneGenerator.stopTone();
			}
		}
	}

	private void dispatchDigit(char digit) {
		playDigit(digit);
	}

	public final void onKeyReleased() {
		stopTone();
	}

	void startTone(int tone) {
		if (this.dtmfToneEnabled) {
			AudioManager audioManager = (AudioManager) AppConfig.context
					.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = audioManager.getRingerMode();

			// local tones are only played while the ringer is audible
			if ((ringerMode != AudioManager.RINGER_MODE_VIBRATE)
					&& (ringerMode != AudioManager.RINGER_MODE_SILENT)) {
				synchronized (toneLock) {
					if (toneGenerator != null) {
						// Removing the pending stop restarts the 500 ms window: a press at 0 ms
						// and another at 300 ms stop at 800 ms, not 500 ms.
						toneHandler.removeMessages(1);
						toneGenerator.startTone(tone);
						toneHandler.sendEmptyMessageDelayed(1, 500);
					}
				}
			}
		}
	}
}
