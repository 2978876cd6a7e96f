/*
 * Styles the radio buttons of this RadioGroup as one joined segmented control. Each child gets a
 * text color list and a checked or unchecked background picked by its position (first, middle,
 * last or only child) and by the group's orientation, tinted with tintColor. Styling runs when
 * inflation finishes and on each tint change, so children added later stay unstyled until
 * updateSegments is called again. Negative margins of one stroke width make neighbouring borders
 * overlap into a single line.
 */
package tj.tcell.client.android.phone.common.ui.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import unnamed.ColorRes;
import unnamed.DrawableRes;

public class SegmentedGroup extends RadioGroup {

    /**
     * Text color of a checked, unpressed segment; -1 as an ARGB int is opaque white.
     */
    private int checkedColor = -1;
    private Resources resources = getResources();
    private int tintColor = resources.getColor(ColorRes.tintDefault);
    /**
     * One dp in pixels, truncated by the int cast, so at density 2.625 it becomes 2.
     */
    private int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());

    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML exist only from this point, so styling them earlier would find
        // none.
        updateSegments();
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        updateSegments();
    }

    public void setTintColor(int tintColor, int checkedTextColor) {
        this.tintColor = tintColor;
        this.checkedColor = checkedTextColor;
        updateSegments();
    }

    /**
     * Can be called again at any time; it rebuilds the layout params of the first and middle
     * children and restyles every child.
     */
    public void updateSegments() {

        int numberOfChildren = super.getChildCount();

        if (numberOfChildren > 1) {
            View firstChild = getChildAt(0);
            RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) firstChild.getLayoutParams();
            // The copy keeps only width, height and weight, so any margins or gravity set on the
            // child in XML are dropped.
            RadioGroup.LayoutParams margin = new RadioGroup.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.weight);
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                // The negative end margin pulls the next segment back by one stroke so both
                // borders draw on the same pixels.
                margin.setMargins(0, 0, -strokeWidth, 0);
            } else {
                margin.setMargins(0, 0, 0, -strokeWidth);
            }
            firstChild.setLayoutParams(margin);

            if (getOrientation() == LinearLayout.HORIZONTAL) {
                styleButton(getChildAt(0), DrawableRes.firstHorizontalChecked, DrawableRes.firstHorizontalUnchecked);
            } else {
                styleButton(getChildAt(0), DrawableRes.firstVerticalChecked, DrawableRes.firstVerticalUnchecked);
            }

            // Covers indices 1 to n-2, so with two children the loop does not run; the last child
            // never gets a negative margin.
            for (int i = 1; i < numberOfChildren - 1; i++) {
                if (getOrientation() == LinearLayout.HORIZONTAL) {
                    styleButton(getChildAt(i), DrawableRes.middleChecked, DrawableRes.middleHorizontalUnchecked);
                } else {
                    styleButton(getChildAt(i), DrawableRes.middleChecked, DrawableRes.middleVerticalUnchecked);
                }

                View view = getChildAt(i);
                RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) view.getLayoutParams();
                RadioGroup.LayoutParams newParams =new RadioGroup.LayoutParams(params.width, params.height, params.weight);
                if (getOrientation() == LinearLayout.HORIZONTAL) {
                    newParams.setMargins(0, 0, -strokeWidth, 0);
                } else {
                    newParams.setMargins(0, 0, 0, -strokeWidth);
                }
                view.setLayoutParams(newParams);
            }

            if (getOrientation() == LinearLayout.HORIZONTAL)
                styleButton(getChildAt(numberOfChildren - 1), DrawableRes.lastHorizontalChecked, DrawableRes.lastHorizontalUnchecked);
            else
                styleButton(getChildAt(numberOfChildren - 1), DrawableRes.lastVerticalChecked, DrawableRes.lastVerticalUnchecked);

        } else if (numberOfChildren == 1) {
            // A lone child keeps its layout params and only gets the single-segment background.
            styleButton(getChildAt(0), DrawableRes.singleChecked, DrawableRes.singleUnchecked);
        }
    }

    /**
     * Casts the view to Button and both drawables to GradientDrawable, so any other child or
     * drawable type throws ClassCastException.
     */
    private void styleButton(View button, int checkedDrawable, int unCheckedDrawable) {
        // States are matched in order and the first match wins: pressed gives gray whether checked
        // or not, unpressed and unchecked gives tintColor, unpressed and checked gives
        // checkedColor.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] { -android.R.attr.state_pressed, -android.R.attr.state_checked},
                new int[] { -android.R.attr.state_pressed, android.R.attr.state_checked},
        };
        int[] colors = new int[] {
                Color.GRAY,
                tintColor,
                checkedColor
        };
        ColorStateList myList = new ColorStateList(states, colors);

        ((Button) button).setTextColor(myList);

        // mutate gives each drawable its own state, so recoloring it does not change other users
        // of the same resource.
        Drawable checked = resources.getDrawable(checkedDrawable).mutate();
        Drawable unchecked = resources.getDrawable(unCheckedDrawable).mutate();

        ((GradientDrawable) checked).setColor(tintColor);
        ((GradientDrawable) unchecked).setStroke(strokeWidth, tintColor);

        StateListDrawable states2 = new StateListDrawable();
        states2.addState(new int[]{-android.R.attr.state_checked}, unchecked);
        states2.addState(new int[]{android.R.attr.state_checked}, checked);
        // setBackground exists from API 16; older levels use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
            button.setBackground(states2);
        else {
            button.setBackgroundDrawable(states2);
        }
    }
}
