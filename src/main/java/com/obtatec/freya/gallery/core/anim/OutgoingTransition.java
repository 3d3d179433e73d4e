/*
 * Fade transition back out to a page. The destination page fades in from zero to full opacity
 * while the background color fades out, using a mild overshoot over the 200 ms default duration,
 * and the request's sprite is drawn on top. Setup records the outgoing photo index and calls
 * setScrollPosition with it on the destination slot host. On layout, the sprite's bounds are set
 * to that slot's rectangle. Cancel and finish reset the scroll position with -1, and finish also
 * installs the ContentSource as the destination's callback.
 */
package com.obtatec.freya.gallery.core.anim;

import android.content.Context;
import android.graphics.Rect;
import android.view.animation.OvershootInterpolator;

import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.ContentSource;
import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.app.PhotoBackgroundConfig;
import com.obtatec.freya.gallery.core.app.SlotViewHost;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.FrameAnimation;

public class OutgoingTransition extends TransitionView {
	private final float pageAlphaFrom;
	private final float alphaFrom;
	private final float pageAlphaTo;
	private final float alphaTo;

	private int backgroundColor;
	/**
	 * Kept from setup because onLayout needs it later to look up the target slot's rectangle.
	 */
	private int outgoingIndex;
	private FrameAnimation sprite;
	private ContentSource spriteOperator;

	public OutgoingTransition() {
		pageAlphaFrom = 0.0f;
		alphaFrom = 1.0f;
		pageAlphaTo = 1.0f;
		alphaTo = 0.0f;
		sprite = null;
	}

	private void setHiddenPhoto(int index) {
		final AbstractPage toPage = transitionManager.toPage;

		if (toPage instanceof SlotViewHost) {
			final SlotViewHost slotViewHost = (SlotViewHost)toPage;
			slotViewHost.setScrollPosition(index);
		}
	}

	@Override
	protected final void onSetup(Context context, PageRequest request) {
		final ContentSource operator = (ContentSource) request
				.get("key_sprite_operator");
		final int position = (Integer) request.get("key_out_going_anim_photo_index");
		
		backgroundColor = PhotoBackgroundConfig
				.getInstance(context).backgroundColor;
		outgoingIndex = position;
		spriteOperator = operator;
		sprite = operator.getContent();

		// Replaces the 0.8 overshoot that TransitionView.initialize installs with a gentler 0.5;
		// the duration stays at 200 ms.
		progressAnimation.interpolator =
				new OvershootInterpolator(0.5f);
		setHiddenPhoto(position);
	}

	@Override
	public final void drawFrame(GLCanvas canvas, float progress) {
		canvas.save(1);
		
		float pageAlpha = pageAlphaFrom * (1.0f - progress) + pageAlphaTo * progress;
		canvas.multiplyAlpha(pageAlpha);
		
		renderChild(canvas, toPageView);
		float alpha = alphaFrom * (1.0f - progress) + alphaTo * progress;
		canvas.multiplyAlpha(alpha);
		
		
		canvas.drawTexture(0, 0, getWidth(), getHeight(), backgroundColor);
		
		canvas.restore();

		if (sprite != null) {
			sprite.drawFrame(canvas, progress);
		}
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
	  // Runs after super.onLayout has sized every child to the full view. A null slot rectangle
	  // leaves the sprite's bounds as they were.
	  super.onLayout(changed, left, top, right, bottom);
	  final AbstractPage toPage = transitionManager.toPage;
	  if (toPage instanceof SlotViewHost) {
	    final SlotViewHost slotViewHost = (SlotViewHost)toPage;
	    final Rect slotRect = slotViewHost.getSlotRect(outgoingIndex);
	    if (slotRect != null) {
	      sprite.setBounds(slotRect);
	    }
	  }
	}

	@Override
	public final void cancel() {
		super.cancel();
		setHiddenPhoto(-1);
		spriteOperator.notifyDataChanged();
	}

	@Override
	protected final void onFinish() {
		super.onFinish();
		final AbstractPage toPage = transitionManager.toPage;
		if (toPage instanceof SlotViewHost) {
			final SlotViewHost slotViewHost = (SlotViewHost) toPage;
			slotViewHost.setCallback(spriteOperator);
		}
		setHiddenPhoto(-1);
	}

	@Override
	protected final void onBegin() {
		super.onBegin();
		// Unlike the incoming transition, the destination view is the child here, since it is the
		// one that fades in.
		addComponent(toPageView);
	}

}
