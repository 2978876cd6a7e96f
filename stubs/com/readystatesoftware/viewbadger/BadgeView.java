package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the viewbadger library's {@code BadgeView} (not served by any registry reachable
 * here): a small TextView badge, such as an unread count, drawn over a corner of a target view.
 * Given a target, the badge puts the target into a FrameLayout at the target's place in its parent
 * and sits in that frame above it, hidden until {@link #show()}. Only the members the app calls.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_PADDING_DIP = 5;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

	private View target;
	private int badgePosition = POSITION_TOP_RIGHT;
	private int horizontalMargin;
	private int verticalMargin;

	public BadgeView(Context context) {
		this(context, (AttributeSet) null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(null);
	}

	/** A badge for the given target view, hidden until {@link #show()}. */
	public BadgeView(Context context, View target) {
		super(context);
		init(target);
	}

	private void init(View target) {
		this.target = target;
		horizontalMargin = dipToPixels(DEFAULT_MARGIN_DIP);
		verticalMargin = horizontalMargin;
		setTypeface(Typeface.DEFAULT_BOLD);
		int padding = dipToPixels(DEFAULT_PADDING_DIP);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		GradientDrawable background = new GradientDrawable();
		background.setColor(DEFAULT_BADGE_COLOR);
		background.setCornerRadius(dipToPixels(DEFAULT_CORNER_RADIUS_DIP));
		setBackgroundDrawable(background);
		if (target != null) {
			applyTo(target);
		} else {
			show();
		}
	}

	private void applyTo(View target) {
		ViewParent parent = target.getParent();
		if (!(parent instanceof ViewGroup)) {
			// Nothing to attach to yet; the badge stays hidden.
			setVisibility(View.GONE);
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		FrameLayout container = new FrameLayout(getContext());
		int index = group.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		group.removeView(target);
		group.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setVisibility(View.GONE);
		container.addView(this);
		group.invalidate();
	}

	/** Shows the badge at its position over the target. */
	public void show() {
		applyLayoutParams();
		setVisibility(View.VISIBLE);
	}

	/** Hides the badge. */
	public void hide() {
		setVisibility(View.GONE);
	}

	public View getTarget() {
		return target;
	}

	/** One of the POSITION_ constants. */
	public void setBadgePosition(int position) {
		badgePosition = position;
	}

	/** The same margin, in pixels, from the target's horizontal and vertical edges. */
	public void setBadgeMargin(int badgeMargin) {
		horizontalMargin = badgeMargin;
		verticalMargin = badgeMargin;
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
			case POSITION_TOP_LEFT:
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				lp.setMargins(horizontalMargin, verticalMargin, 0, 0);
				break;
			case POSITION_BOTTOM_LEFT:
				lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
				lp.setMargins(horizontalMargin, 0, 0, verticalMargin);
				break;
			case POSITION_BOTTOM_RIGHT:
				lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				lp.setMargins(0, 0, horizontalMargin, verticalMargin);
				break;
			case POSITION_CENTER:
				lp.gravity = Gravity.CENTER;
				lp.setMargins(0, 0, 0, 0);
				break;
			case POSITION_TOP_RIGHT:
			default:
				lp.gravity = Gravity.RIGHT | Gravity.TOP;
				lp.setMargins(0, verticalMargin, horizontalMargin, 0);
				break;
		}
		setLayoutParams(lp);
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
