package unnamed;

import android.view.ScaleGestureDetector;

import tj.tcell.client.android.phone.common.ui.utils.MediaPinchImageView;

/**
 * Pinch zoom for a MediaPinchImageView, kept between the view's minZoom and maxZoom. Content that
 * no longer fills the view is scaled about the view centre, otherwise about the fingers.
 */
public class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final MediaPinchImageView view;

    /**
     * The second argument is not used; the view passes null.
     */
    public PinchScaleListener(MediaPinchImageView view, Object unused) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.mode = PinchTouchListener.ZOOM;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        float previousZoom = view.currentZoom;
        view.currentZoom *= scaleFactor;
        if (view.currentZoom > view.maxZoom) {
            view.currentZoom = view.maxZoom;
            scaleFactor = view.maxZoom / previousZoom;
        } else if (view.currentZoom < view.minZoom) {
            view.currentZoom = view.minZoom;
            scaleFactor = view.minZoom / previousZoom;
        }

        if (view.contentWidth * view.currentZoom <= view.viewWidth
                || view.contentHeight * view.currentZoom <= view.viewHeight) {
            view.imageMatrix.postScale(scaleFactor, scaleFactor, view.viewWidth / 2f, view.viewHeight / 2f);
        } else {
            view.imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
        }
        view.clampToBounds();
        return true;
    }
}
