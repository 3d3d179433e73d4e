/*
 * Runs one page transition at a time. start records the two pages and the end listener,
 * instantiates the TransitionView class registered for the request's TransitionKind, and starts
 * it. That view reads fromPage and toPage back from this manager during initialize, so they must
 * be set first. finish clears the current animation and fires the listener once; stop cancels a
 * running one.
 */
package com.obtatec.freya.gallery.core.anim;

import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.ui.ContentView;

import java.util.HashMap;

public final class TransitionManager {
	private GalleryActivity activity;
	private final HashMap<TransitionKind, Class<? extends TransitionView>> animClasses = new HashMap<TransitionKind, Class<? extends TransitionView>>();

	private TransitionView currentAnimation;
	private OnTransitionEnd endListener;
	AbstractPage fromPage;
	AbstractPage toPage;
	
  public TransitionManager(GalleryActivity activity) {
		this.activity = activity;
		animClasses.put(TransitionKind.Incoming, IncomingTransition.class);
		animClasses.put(TransitionKind.Outgoing, OutgoingTransition.class);
	}

	private TransitionView createAnimation(TransitionKind transitionKind, PageRequest pageRequest) {
		final Class<? extends TransitionView> clazz = animClasses.get(transitionKind);
		try {
			final TransitionView transitionView = clazz.newInstance();
			transitionView.initialize(activity, this, pageRequest);
			return transitionView;
		} catch (Exception e) {
			// Reflection needs an accessible no-argument constructor. Any failure becomes an
			// AssertionError, including an unregistered kind, whose null class throws inside the
			// try.
			throw new AssertionError(e);
		}
	}

	public final void stop() {
		if (currentAnimation != null) {
			currentAnimation.cancel();
			currentAnimation = null;
		}
	}

	public final void start(AbstractPage fromPage, AbstractPage toPage,
			PageRequest pageRequest, OnTransitionEnd transitionEnd) {
		// Starting while another transition is still current fails this check, so stop must be
		// called or finish reached first.
		Assertions.checkState(currentAnimation == null);
		final TransitionKind key = (TransitionKind)pageRequest.get("key_anim_kind_type");

		this.fromPage = fromPage;
		this.toPage = toPage;
		endListener = transitionEnd;
		currentAnimation = createAnimation(key, pageRequest);
		currentAnimation.start();
	}

	public final void showContentPane(ContentView contentView) {
		activity.uiHandler.setContentPane(contentView);
	}
	
	public final void finish() {
		currentAnimation = null;
		if (endListener != null) {
			endListener.onTransitionEnd();
			endListener = null;
		}
	}

}
