/*
 * Arranges children row by row in three columns of equal cells. onMeasure sizes each cell to the
 * largest child, sizes the grid from that, then widens the cells to fill any extra space given.
 * onLayout places the children from the cell size stored by the last measure, so it relies on a
 * measure pass having run first.
 */
package tj.tcell.client.android.phone.common.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (the twelve keys of a dial pad) out in a grid of three columns, each cell as
 * large as the largest child.
 */
public class ButtonGridLayout extends ViewGroup {
    private static final int COLUMNS = 3;

    private int cellWidth;
    private int cellHeight;

    public ButtonGridLayout(Context context) {
        super(context);
    }

    public ButtonGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These are reset on each pass so that cells can shrink when the children get smaller.
        cellWidth = 0;
        cellHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
            cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
        }
        // Rounds up: 12 children give 4 rows, and 10 children also give 4, with the last row
        // part-filled.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int width = resolveSize(getPaddingLeft() + getPaddingRight() + COLUMNS * cellWidth, widthMeasureSpec);
        int height = resolveSize(getPaddingTop() + getPaddingBottom() + rows * cellHeight, heightMeasureSpec);
        // A wider or taller grid spreads its cells over the space it was given.
        if (count > 0) {
            // Example: width 330, padding 15 on each side and children 80 wide give max(80, 300 /
            // 3) = 100 per cell. A grid given less than it asked for keeps its cells at the child
            // size.
            cellWidth = Math.max(cellWidth, (width - getPaddingLeft() - getPaddingRight()) / COLUMNS);
            cellHeight = Math.max(cellHeight, (height - getPaddingTop() - getPaddingBottom()) / Math.max(rows, 1));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Child 4 lands in column 4 % 3 = 1 and row 4 / 3 = 1.
            int left = getPaddingLeft() + (i % COLUMNS) * cellWidth;
            int top = getPaddingTop() + (i / COLUMNS) * cellHeight;
            child.layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
