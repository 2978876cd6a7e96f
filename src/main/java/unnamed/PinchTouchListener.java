package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.utils.MediaPinchImageView;

/**
 * Touch handling of a MediaPinchImageView: feeds the pinch detector, drags zoomed content with one
 * finger, and treats a touch that barely moved as a click.
 */
public class PinchTouchListener implements View.OnTouchListener {

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    /**
     * Movement in pixels under which a released touch counts as a click.
     */
    private static final int CLICK_SLOP = 3;

    private final MediaPinchImageView view;

    public PinchTouchListener(MediaPinchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view.scaleDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.lastPoint.set(current);
                view.startPoint.set(view.lastPoint);
                view.mode = DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                if (view.mode == DRAG) {
                    float deltaX = current.x - view.lastPoint.x;
                    float deltaY = current.y - view.lastPoint.y;
                    // Content that fits in the view along an axis is not dragged along it.
                    float moveX = view.pickAxisTranslation(deltaX, view.viewWidth, view.contentWidth * view.currentZoom);
                    float moveY = view.pickAxisTranslation(deltaY, view.viewHeight, view.contentHeight * view.currentZoom);
                    view.imageMatrix.postTranslate(moveX, moveY);
                    view.clampToBounds();
                    view.lastPoint.set(current.x, current.y);
                }
                break;

            case MotionEvent.ACTION_UP:
                view.mode = NONE;
                int movedX = (int) Math.abs(current.x - view.startPoint.x);
                int movedY = (int) Math.abs(current.y - view.startPoint.y);
                if (movedX < CLICK_SLOP && movedY < CLICK_SLOP) {
                    view.performClick();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                view.mode = NONE;
                break;

            default:
                break;
        }

        view.setImageMatrix(view.imageMatrix);
        view.invalidate();
        return true;
    }
}
