/*
 * Fade transition into a page. Over 260 ms the source page fades from full to zero opacity while a
 * full-screen background color fades in over it. A sprite taken from the request's ContentSource
 * is drawn after restore, outside the faded block. Setup calls setScrollPosition on the source
 * page's slot host with the requested photo index. Cancel and finish both reset it with -1, and
 * finish also hands the ContentSource to the destination page as its callback.
 */
package com.obtatec.freya.gallery.core.anim;

import android.content.Context;

import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.ContentSource;
import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.app.PhotoBackgroundConfig;
import com.obtatec.freya.gallery.core.app.SlotViewHost;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.FrameAnimation;

public class IncomingTransition extends TransitionView {

	private final float pageAlphaFrom;
	private final float alphaFrom;
	private final float pageAlphaTo;
	private final float alphaTo;
	
	private int backgroundColor;
	private FrameAnimation sprite;
  private ContentSource spriteOperator;
	
	public IncomingTransition() {
		pageAlphaFrom = 1.0f;
		alphaFrom = 0.0f;
		pageAlphaTo = 0.0f;
		alphaTo = 1.0f;
		sprite = null;
	}

	private void setHiddenPhoto(int index) {
		final AbstractPage fromPage = transitionManager.fromPage;
		
		if (fromPage instanceof SlotViewHost) {
			final SlotViewHost slotViewHost = (SlotViewHost)fromPage;
			slotViewHost.setScrollPosition(index);
		}
	}

	@Override
	protected final void onSetup(Context context, PageRequest request) {
		final ContentSource operator = (ContentSource)request.get("key_sprite_operator");
		// The request must carry both keys, with the index as an Integer; otherwise the cast or
		// the unboxing fails during setup.
		final int position = (Integer)request.get("key_in_coming_anim_photo_index");
		backgroundColor = PhotoBackgroundConfig
				.getInstance(context).backgroundColor;
		spriteOperator = operator;
		sprite = operator.getContent();
		// Overrides the 200 ms default set in TransitionView.initialize, which runs before
		// onSetup.
		progressAnimation.duration = 260;
		setHiddenPhoto(position);
	}

	@Override
	public final void drawFrame(GLCanvas canvas, float progress) {
		canvas.save(1);
		float pageAlpha = pageAlphaFrom * (1.0f - progress) + pageAlphaTo * progress;
		canvas.multiplyAlpha(pageAlpha);
		
		renderChild(canvas, fromPageView);
		
		float alpha = alphaFrom * (1.0f - progress) + alphaTo * progress;
		canvas.multiplyAlpha(alpha);
		
		canvas.drawTexture(0, 0, getWidth(), getHeight(), backgroundColor);
		
		canvas.restore();
		if (sprite != null) {
		  sprite.drawFrame(canvas, progress);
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
	  // Only the source page view is added as a child here. The destination view is shown later,
	  // when finishChildren swaps the content pane.
	  addComponent(fromPageView);
	}


}
