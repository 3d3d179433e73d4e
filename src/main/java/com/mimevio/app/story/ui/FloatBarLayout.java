/*
 * Slides a child list horizontally between hidden (translationX equal to minus its width) and
 * shown (0), while a cover view's alpha follows that position up to maxAlpha. A touch that begins
 * while the list is fully shown drags it. On release, fling or settle animates it with an
 * overshoot and attaches FloatBarAnimatorListener and FloatBarUpdateListener. The children
 * float_bar_cover and float_bar_list are looked up in onFinishInflate and must exist before any
 * move.
 */
package com.mimevio.app.story.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mimevio.app.story.util.GestureTracker;
import com.mimevio.core.util.MathUtils;
import com.mimevio.core.ui.EaseUtils;
import com.obtatec.freya.gallery.R;

/**
 * Floating bar control.
 */
public class FloatBarLayout extends FrameLayout {
	/**
	 * Cover alpha when the list is fully shown.
	 */
	private static float maxAlpha = 0.8F;
	public LinearLayout floatList;
	private View cover;
	private GestureTracker tracker;
	private int touchSlop;
	private boolean isDragging = false;
	/**
	 * Set once either axis passes touchSlop; on release it chooses fling over settle.
	 */
	private boolean isScrolling = false;
	private VelocityTracker velocityTracker;
	/**
	 * Static, yet every constructor overwrites it with 450dp in pixels for its own density, e.g.
	 * 1350 at density 3. It serves as a minimum speed in px/s.
	 */
	static int dragDistancePx;
	ObjectAnimator animator;
	/**
	 * Consumed at the next layout, once the width is known, to snap the list to hidden.
	 */
	private boolean needAdjustTranslateX = false;

	public FloatBarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatBarLayout(Context context) {
		this(context, null);
	}

	public FloatBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.tracker = new GestureTracker(this.touchSlop);

		this.dragDistancePx = (int) (450 * context.getResources().getDisplayMetrics().density);
	}

	final void setBackgroundAlpha(float x) {
		// Maps position to alpha linearly: x=0 gives maxAlpha and x=-width gives 0. With width 400
		// and x=-200: 0.8+0.8*(-0.5)=0.4.
		float alpha = maxAlpha + maxAlpha * (x / (0 - getFloatListMinTranslateX()));
		alpha = MathUtils.clamp(alpha, 0, maxAlpha);
		this.cover.setAlpha(alpha);
	}

	private void setFloatListTranslateX(float x) {
		// Clamped to [-width, 0], so a drag cannot push the list past either end.
		x = MathUtils.clamp(x, this.getFloatListMinTranslateX(), 0);

		this.floatList.setTranslationX(x);
		this.setBackgroundAlpha(x);
	}

	public final void settle() {
		animateTo(this.floatList.getTranslationX(), this.getFloatListMinTranslateX(), dragDistancePx);
	}

	final void animateTo(float startX, float endX, int velocity) {
		// When already at endX, no animator or listeners are created.
		if (startX == endX) {
			return;
		}

		// Eased travel distance divided by the speed (at least dragDistancePx per second) gives the duration
		float distance = Math.abs(startX - endX);
		float halfWidth = Math.abs(getFloatListMinTranslateX() / 2);
		// The ratio is min(1, distance/width). Duration = travel / max(dragDistancePx, |velocity|)
		// * 1000 ms; e.g. a travel of 300 px at 1350 px/s gives round(222.2) = 222 ms.
		float travel = distance + halfWidth * EaseUtils.ease(Math.min(1.0F, Math.abs(distance) * 1.0F / (2.0F * halfWidth)));
		int speed = Math.abs(velocity);
		int duration = Math.round(Math.abs(travel / Math.max(dragDistancePx, speed)) * 1000.0F);

		// Only the end value is given, so the animation starts from the current translationX; the
		// interpolator overshoots endX before coming to rest.
		this.animator = ObjectAnimator.ofFloat(this.floatList, "translationX", endX);
		this.animator.setDuration(duration);
		this.animator.setInterpolator(new OvershootInterpolator());

		this.animator.start();
		this.animator.addListener(new FloatBarAnimatorListener(this));
		this.animator.addUpdateListener(new FloatBarUpdateListener(this));
	}

	public final boolean dragBy(float deltaX) {
		this.setFloatListTranslateX(this.floatList.getTranslationX() + deltaX);
		return true;
	}

	public final boolean fling(int velocity) {
		float originX = this.floatList.getTranslationX();
		float endX = 0.0F;
		// Velocities are in px/s. Starting fully hidden (originX == min), a fast rightward fling
		// fails the first test and, since -width is not above -width/2, stays hidden.
		if (velocity > 600 && originX > this.getFloatListMinTranslateX()) {
			endX = 0.0F;
		} else if (velocity < -600) {
			endX = this.getFloatListMinTranslateX();
		} else if (originX > this.getFloatListMinTranslateX() / 2) {
			endX = 0.0F;
			velocity = FloatBarLayout.dragDistancePx;
		} else {
			endX = this.getFloatListMinTranslateX();
			velocity = FloatBarLayout.dragDistancePx;
		}
		this.animateTo(originX, endX, velocity);
		return true;
	}

	public final void collapse() {
		// Jumps there without animation but still updates the cover alpha.
		setFloatListTranslateX(getFloatListMinTranslateX());
	}

	public final boolean isExpanded() {
		// False mid-drag and during overshoot, since translation must be exactly 0.
		return (this.floatList.getChildCount() != 0 && this.floatList.getTranslationX() == 0.0F);
	}

	public ViewGroup getFloatList() {
		return this.floatList;
	}

	int getFloatListMinTranslateX() {
		// Width is 0 before layout, so positions computed then collapse to 0.
		return -this.floatList.getWidth();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.cover = this.findViewById(R.id.float_bar_cover);
		this.floatList = (LinearLayout) this.findViewById(R.id.float_bar_list);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (needAdjustTranslateX) {
			needAdjustTranslateX = false;
			this.setFloatListTranslateX(getFloatListMinTranslateX());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handle = false;

		// While an animation runs, every touch is consumed and ignored.
		if (animator != null && animator.isRunning()) {
			return true;
		}

		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();

		// A drag starts only from a DOWN while expanded; otherwise events go to FrameLayout.
		if (action == MotionEvent.ACTION_DOWN && isExpanded()) {
			this.isDragging = true;
			this.tracker.start(x, y);

			if (this.velocityTracker == null) {
				this.velocityTracker = VelocityTracker.obtain();
				this.velocityTracker.addMovement(ev);
			}
			handle = true;
		} else if (this.isDragging) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				tracker.update(x, y);
				if (this.velocityTracker != null) {
					this.velocityTracker.addMovement(ev);
				}

				// Once true, isScrolling stays true until release.
				if (!isScrolling) {
					int dx = (int) Math.abs(this.tracker.deltaX());
					int dy = (int) Math.abs(this.tracker.deltaY());
					boolean isdx = dx > this.touchSlop;
					boolean isdy = dy > this.touchSlop;

					isScrolling = (isdx || isdy);
				}
				// Moves on every MOVE, even before the slop is crossed.
				this.dragBy(this.tracker.delta());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				final int xVelocity;
				if (this.velocityTracker != null) {
					this.velocityTracker.addMovement(ev);
					// A unit of 1000 gives px/s, matching the 600 thresholds and dragDistancePx.
					this.velocityTracker.computeCurrentVelocity(1000);
					xVelocity = (int) this.velocityTracker.getXVelocity();
				} else {
					xVelocity = 0;
				}

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				// A release without motion past the slop settles, which hides the list.
				if (isScrolling) {
					this.fling(xVelocity);
				} else {
					this.settle();
				}
				this.isDragging = false;
				this.isScrolling = false;
				break;
			default:
				break;
			}
			handle = true;
		}

		return handle || super.onTouchEvent(ev);
	}

	/**
	 * Takes effect at the next onLayout, then resets itself.
	 */
	public void setNeedAdjustTranslateX(boolean needAdjustTranslateX) {
		this.needAdjustTranslateX = needAdjustTranslateX;
	}

}
