package tj.tcell.client.android.phone.common.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round progress indicator of the chat's media rows: a rim circle with a bar arc over it. The arc
 * shows a fraction (setProgress, 0 to 1) or, while spinning, turns round without end.
 */
public class ProgressWheel extends View {

    /** Length of the turning arc while spinning, in degrees. */
    private static final float SPIN_ARC = 60f;
    /** Turning speed while spinning, in degrees per second. */
    private static final float SPIN_SPEED = 230f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private int barWidth;
    private int rimWidth;

    private float progress = 0f;
    private boolean spinning = false;
    private float spinAngle = 0f;
    private long lastFrameTime = 0L;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        barWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        rimWidth = barWidth;

        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(0xAA000000);

        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);
        rimPaint.setColor(0x00FFFFFF);
    }

    /**
     * Shows the given fraction of a full turn (values outside 0..1 are clamped) and ends spinning.
     */
    public void setProgress(float progress) {
        spinning = false;
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    /**
     * Turns the arc round until stopSpinning or setProgress.
     */
    public void spin() {
        if (!spinning) {
            spinning = true;
            lastFrameTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stopSpinning() {
        spinning = false;
        progress = 0f;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = Math.max(barWidth, rimWidth) / 2f;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
        circleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(circleBounds, 360f, 360f, false, rimPaint);

        if (spinning) {
            long now = SystemClock.uptimeMillis();
            spinAngle = (spinAngle + (now - lastFrameTime) * SPIN_SPEED / 1000f) % 360f;
            lastFrameTime = now;
            canvas.drawArc(circleBounds, spinAngle - 90f, SPIN_ARC, false, barPaint);
            postInvalidateOnAnimation();
        } else if (progress > 0f) {
            // The arc starts at the top and grows clockwise.
            canvas.drawArc(circleBounds, -90f, progress * 360f, false, barPaint);
        }
    }
}
