/*
 * Base class for full-screen transitions drawn on the GL canvas. TransitionManager first calls
 * initialize, which sets the 200 ms and 0.8 overshoot defaults, takes both pages' content views
 * and then runs onSetup. It then calls start, which makes this view the content pane and arms the
 * progress timer. Each render steps the timer and draws the frame at the new progress. It then
 * either invalidates for another frame or calls onFinish, which removes the children, shows the
 * destination page view and tells the manager to finish.
 */
package com.obtatec.freya.gallery.core.anim;

import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.OvershootInterpolator;

import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.AnimationTime;
import com.obtatec.freya.gallery.core.ui.ContentView;

public abstract class TransitionView extends ContentView {
	protected ContentView fromPageView;
	protected ContentView toPageView;
	protected GalleryActivity activity;
	float progress;

	protected TimedAnimation progressAnimation = new ProgressAnimation(this);
	protected TransitionManager transitionManager;

	private void finishChildren() {
		for (int i = children.size() - 1; i >= 0; i--) {
			super.removeChild(children.get(i));
		}
		children.clear();
		// Whether the transition ends normally or is cancelled, the destination page view becomes
		// the content pane.
		transitionManager.showContentPane(toPageView);
	}

	public final void start() {
		onBegin();
		// -1 makes the first render's step take that frame's time as the start, so time spent
		// before the first frame is not counted.
		progressAnimation.startTime = -1;
		invalidate();
	}

	public abstract void drawFrame(GLCanvas canvas, float progress);

	protected abstract void onSetup(Context context, PageRequest pageRequest);

	public final void initialize(GalleryActivity activity,
			TransitionManager transitionManager, PageRequest pageRequest) {
		this.transitionManager = transitionManager;
		this.activity = activity;
		progressAnimation.interpolator = new OvershootInterpolator(0.8f);
		progressAnimation.duration = 200;

		final AbstractPage fromPage = transitionManager.fromPage;
		final AbstractPage toPage = transitionManager.toPage;
		fromPageView = fromPage.getContentView();
		toPageView = toPage.getContentView();
		onSetup(activity, pageRequest);
	}

	@Override
	protected final void render(final GLCanvas canvas) {
		final TimedAnimation timedAnimation = progressAnimation;
		final long currentTime = AnimationTime.currentTime;
		final boolean running = timedAnimation.step(currentTime);

		drawFrame(canvas, progress);

		if (running) {
			invalidate();
		} else {
			onFinish();
		}
	}

	@Override
	protected final boolean onTouchEvent(MotionEvent motionEvent) {
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth();
		int height = getHeight();
		for (int i = 0, size = getComponentCount(); i < size; i++) {
			final ContentView component = getComponent(i);
			component.layout(0, 0, width, height);
		}
	}

	public void cancel() {
		// Acts only while the timer is running, so cancelling after the transition has finished
		// does not repeat the teardown or the end callback.
		if (progressAnimation.isRunning()) {
			progressAnimation.startTime = -2;
			finishChildren();
			transitionManager.finish();
		}
	}

	protected void onFinish() {
		finishChildren();
		transitionManager.finish();
	}

	protected void onBegin() {
		transitionManager.showContentPane(this);
	}

}
