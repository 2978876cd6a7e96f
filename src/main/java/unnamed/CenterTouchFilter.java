/*
 * Lets only touches that start in the central band of a view through to the view's normal handling
 * and consumes the rest. The down event decides, and inCenter carries that decision across the
 * move and up events that follow.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.InCallTouchUi;

public class CenterTouchFilter implements View.OnTouchListener {
	boolean inCenter;
	final InCallTouchUi touchUi;

	public CenterTouchFilter(InCallTouchUi inCallTouchUi) {
		this.touchUi = inCallTouchUi;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		boolean returnValue = true;
		// Action 0 is ACTION_DOWN.
		if (action == 0) {
			int sx = (int) motionEvent.getX();
			int sy = (int) motionEvent.getY();
			int w = view.getWidth();
			int h = view.getHeight();
			// Coordinates become percentages of the view size; for example, x = 80 on a 400-wide
			// view gives px = 20, below 25, so the gesture is consumed.
			int px = (int) ((float) (sx * 100) / w);
			int py = (int) ((float) (sy * 100) / h);

			if ((px < 25) || (px > 75) || (py < 10) || (py > 90)) {
				this.inCenter = false;
			} else {
				this.inCenter = true;
				returnValue = false;
			}
		} else if (this.inCenter) {
			returnValue = false;
		}
		return returnValue;
	}
}
