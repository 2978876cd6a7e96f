/*
 * Detects single taps outside a set of registered views while an EditText has focus, and reports
 * them to a KeyboardCallback. The host passes raw touches to handleTouch, and the gesture detector
 * turns them into onSingleTapUp. dismissIfOutside then compares the tap's screen coordinates with
 * each registered view's on-screen bounds. Views are added with addView and all removed at once
 * with clearViews; the listener is optional.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class OutsideTapDetector implements GestureDetector.OnGestureListener
{
    Activity activity;
    private List views;
    private View contentView;
    /**
     * Reused buffer for getLocationOnScreen, so the hit test allocates no new array for each view.
     */
    private int[] location;
    private KeyboardCallback listener;
    private GestureDetectorCompat gestureDetector;
    private ViewProvider viewProvider;
    
    public OutsideTapDetector(final Activity activity) {
        this.location = new int[2];
        this.views = new ArrayList();
        this.activity = activity;
        this.gestureDetector = new GestureDetectorCompat(activity, this);
        this.viewProvider = new ContentRootProvider(this);
    }
    
    public void setListener(final KeyboardCallback listener) {
        this.listener = listener;
    }
    
    public void clearViews() {
        this.views.clear();
    }
    
    public void addView(final View view) {
        this.views.add(view);
    }
    
    /**
     * Returns true whenever an EditText has focus, whether or not the tap was outside, and false
     * otherwise. onOutsideTap fires only when no registered view contains the point. Bounds are
     * exclusive: for a view at x 100 with width 50, only rawX strictly between 100 and 150 counts
     * as inside, so a tap exactly on an edge counts as outside. With no registered views, every
     * tap counts as outside.
     */
    private boolean dismissIfOutside(final MotionEvent motionEvent) {
        final View currentFocus = this.activity.getCurrentFocus();
        boolean b = false;
        if (currentFocus instanceof EditText) {
            if (this.contentView == null) {
                this.contentView = this.viewProvider.getContentView();
            }
            b = true;
            for (int i = 0; i < this.views.size(); ++i) {
                final View view = (View)this.views.get(i);
                view.getLocationOnScreen(this.location);
                final float rawX = motionEvent.getRawX();
                final float rawY = motionEvent.getRawY();
                final int n = this.location[0];
                final int n2 = this.location[1];
                if (rawX > n && rawX < n + view.getWidth() && rawY > n2 && rawY < n2 + view.getHeight()) {
                    b = false;
                    break;
                }
            }
            if (b && this.listener != null) {
                this.listener.onOutsideTap();
            }
            return true;
        }
        return b;
    }
    
    /**
     * handleTouch ignores the detector's return value, so these gesture return values do not
     * change what the host sees.
     */
    public boolean onDown(final MotionEvent motionEvent) {
        return false;
    }
    
    public boolean onFling(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float n, final float n2) {
        return false;
    }
    
    public void onLongPress(final MotionEvent motionEvent) {
    }
    
    public boolean onScroll(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float n, final float n2) {
        return true;
    }
    
    /**
     * Any exception during the hit test, including one thrown by the listener, is swallowed and
     * reported as false.
     */
    public boolean onSingleTapUp(final MotionEvent motionEvent) {
        boolean dismissIfOutside = false;
        try {
            dismissIfOutside = this.dismissIfOutside(motionEvent);
            return dismissIfOutside;
        }
        catch (Exception ex) {
            return dismissIfOutside;
        }
    }
    
    public void onShowPress(final MotionEvent motionEvent) {
    }
    
    public void handleTouch(final MotionEvent motionEvent) {
        this.gestureDetector.onTouchEvent(motionEvent);
    }
}
