/*
 * Shows a drawable that is scaled to fit and centered on the first measure, then keeps the image
 * matrix's translation inside bounds set by the fitted size times the current zoom. Touch and
 * pinch input go to PinchTouchListener and PinchScaleListener, which receive this view when it is
 * built. onMeasure refits only while the zoom equals 1, so a zoomed image keeps its matrix across
 * resizes and is only clamped. contentWidth and contentHeight keep the fitted size at zoom 1,
 * which clampToBounds multiplies by currentZoom.
 */
package tj.tcell.client.android.phone.common.ui.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import unnamed.PinchScaleListener;
import unnamed.PinchTouchListener;

public class MediaPinchImageView extends ImageView {

    public int mode = 0;

    public PointF startPoint = new PointF();
    public PointF lastPoint = new PointF();
    public float minZoom = 1f;
    public float maxZoom = 3f;
    /**
     * onMeasure compares this with exactly 1 to decide whether to refit the drawable.
     */
    public float currentZoom = 1;

    Context context;

    public int viewWidth, viewHeight;
    /**
     * Size from the last measure that did work, so repeated measures at the same size are skipped;
     * lastWidth is set back to 0 to force a later refit.
     */
    int lastHeight, lastWidth;

    public ScaleGestureDetector scaleDetector;

    public Matrix imageMatrix;
    float[] matrixValues;
    /**
     * Width of the fitted drawable at zoom 1, in view pixels, equal to scale times the drawable's
     * intrinsic width.
     */
    public float contentWidth;
    public float contentHeight;

    public MediaPinchImageView(Context context) {
        super(context);
        initView(context);
    }

    public MediaPinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new PinchScaleListener(this, null));
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        // ScaleType.MATRIX makes ImageView draw with the matrix passed to setImageMatrix instead
        // of scaling the image itself.
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new PinchTouchListener(this));
    }

    public void setMaxZoom(float x) {
        maxZoom = x;
    }

    /**
     * Reads the current translation, gets the per-axis correction from computeOffset and applies
     * both in one postTranslate, skipped when neither axis is out of range.
     */
    public void clampToBounds() {
        imageMatrix.getValues(matrixValues);
        float translateX = matrixValues[Matrix.MTRANS_X];
        float translateY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = computeOffset(translateX, viewWidth, contentWidth * currentZoom);
        float fixTransY = computeOffset(translateY, viewHeight, contentHeight * currentZoom);

        if (fixTransX != 0 || fixTransY != 0) {
            imageMatrix.postTranslate(fixTransX, fixTransY);
        }
    }

    /**
     * Returns the shift that moves the translation back into its allowed range, or 0 when it is
     * already inside. With view 1000 and content 1500, the range is [-500, 0], so 100 gives -100
     * and -600 gives 100. With content 800, the range is [0, 200], so 250 gives -50.
     */
    float computeOffset(float translation, float viewSize, float contentSize) {
        float minTranslation = 0, maxTranslation = 0;
        if (contentSize <= viewSize) {
            maxTranslation = viewSize - contentSize;
        } else {
            minTranslation = viewSize - contentSize;
        }
        if (translation < minTranslation)
            return -translation + minTranslation;
        if (translation > maxTranslation)
            return -translation + maxTranslation;
        return 0;
    }

    // Returns zero when the content fits within the view, otherwise the given translation
    public float pickAxisTranslation(float translation, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return translation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getSize takes the raw size in the spec whatever its mode.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (lastWidth != viewWidth || lastHeight != viewHeight) {
            // Returning before lastWidth and lastHeight are stored means the next measure with a
            // nonzero size still counts as a change.
            if (viewWidth == 0 || viewHeight == 0)
                return;
            lastHeight = viewHeight;
            lastWidth = viewWidth;

            if (currentZoom == 1) {
                final Drawable drawable = this.getDrawable();
                // Returning here avoids dividing by a zero intrinsic size. Nothing is fitted, so the
                // stored width is cleared and the next pass fits the drawable once it is set.
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                    lastWidth = 0;
                    return;
                }
                final int bmWidth = drawable.getIntrinsicWidth();
                final int bmHeight = drawable.getIntrinsicHeight();

                final float scaleX = viewWidth / (float) bmWidth;
                final float scaleY = viewHeight / (float) bmHeight;
                // Taking the smaller scale fits the whole drawable. For a 1080x1920 view and a
                // 500x500 drawable, scaleX is 2.16 and scaleY is 3.84, so the scale is 2.16. The
                // image becomes 1080x1080 with 840 spare pixels vertically, translateTop is 420,
                // and contentHeight is 1920 - 840 = 1080.
                final float scale = Math.min(scaleX, scaleY);
                imageMatrix.setScale(scale, scale);

                float redundantYSpace = viewHeight - (scale * bmHeight);
                float redundantXSpace = viewWidth - (scale * bmWidth);
                float translateTop =redundantYSpace / 2;
                float translateLeft = redundantXSpace / 2;

                imageMatrix.postTranslate(translateLeft, translateTop);
                contentWidth = viewWidth - (2 * translateLeft);
                contentHeight = viewHeight - (2 * translateTop);
                setImageMatrix(imageMatrix);
            }
            // Runs on every size change, fitted or not, so a resize while zoomed pulls the
            // translation back into the new range.
            clampToBounds();
        }
    }
}
