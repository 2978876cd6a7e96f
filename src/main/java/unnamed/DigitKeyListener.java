/*
 * Key listener for the DTMF digit field that accepts only 0-9, # and *. It forwards each new
 * accepted key press to DtmfController.appendDigit and each accepted release to onKeyReleased,
 * which stops the tone. Auto-repeat is ignored, so a held key sends one digit.
 */
package unnamed;

import android.text.Editable;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.View;

class DigitKeyListener extends DialerKeyListener {
	final DtmfController controller;

	public final char[] acceptedChars = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '#', '*' };

	DigitKeyListener(DtmfController controller) {
		this.controller = controller;
	}

	@Override
	protected char[] getAcceptedChars() {
		return acceptedChars;
	}

	@Override
	public boolean backspace(View view, Editable content,
			int keyCode, KeyEvent event) {
		// Returning false reports backspace as unhandled, so this listener never deletes digits
		// itself.
		return false;
	}

	@Override
	public boolean onKeyDown(View view, Editable content,
			int keyCode, KeyEvent event) {
		char c = (char) lookup(event, content);
		boolean handled = false;

		if (event.getRepeatCount() == 0) {
			if (super.onKeyDown(view, content, keyCode,
					event)) {
				// The digit is forwarded only when the base listener took the key and the
				// character is accepted; the key counts as handled in both cases.
				if (ok(getAcceptedChars(), c)) {
					controller.appendDigit(c);
				}
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public boolean onKeyUp(View view, Editable content,
			int keyCode, KeyEvent event) {
		super.onKeyUp(view, content, keyCode, event);
		char c = (char) lookup(event, content);
		boolean handled = false;
		if (ok(getAcceptedChars(), c)) {
			controller.onKeyReleased();
			handled = true;
		}

		return handled;
	}

	/**
	 * For raw key events, a null event returns true, an accepted digit stops the current tone and
	 * returns true, and anything else returns false.
	 */
	public boolean handleKeyEvent(KeyEvent event) {
		boolean returnValue = true;

		if (event != null) {
			char digit = lookupDigit(event);
			if (ok(getAcceptedChars(), digit)) {
				controller.onKeyReleased();
			} else {
				returnValue = false;
			}
		}

		return returnValue;
	}

	private char lookupDigit(KeyEvent event) {
		int metastate = event.getMetaState();
		char digit = (char) event.getNumber();

		// with shift/alt held or no number mapped, prefer the accepted char for the meta state
		if ((0x3 & metastate) != 0 || digit == 0) {
			char match = event.getMatch(getAcceptedChars(), metastate);
			// getMatch yields 0 when no accepted character fits, and in that case the number
			// character is kept.
			digit = match == 0 ? digit : match;
		}

		return digit;
	}
}
