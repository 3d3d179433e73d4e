/*
 * Draws a page indicator bar. Its width is the view width divided by pageCount, and its offset
 * follows the pager's horizontal scroll. The ratio is recomputed on each layout, so a new
 * pageCount takes effect only after the next layout.
 */
package com.obtatec.freya.gallery.app.home;

import android.app.Activity;

import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.theme.IndicatorTexture;
import com.obtatec.freya.gallery.theme.TextureCache;

public final class ScrollIndicatorView extends ContentView {
	int pageCount;
	private float progressRatio;
	private int lastPosition;
	private float indicatorOffset;
	private HomePager pager;
	private IndicatorTexture indicatorColor;

	public ScrollIndicatorView(Activity activity, HomePager pager) {
		this.pager = pager;
		TextureCache cache = TextureCache.getInstance(activity);
		String key = cache.currentKey;
		indicatorColor = (IndicatorTexture) cache.textures.get(key);
	}

	final void updateRatio() {
		progressRatio = 0.0F;
		// Zero pages or zero width leaves the ratio at 0, which avoids the division and makes
		// render draw nothing.
		if ((this.pageCount == 0) || (getWidth() == 0)){
			return;
		}
		progressRatio = ((float) getWidth() / this.pageCount);
	}

	@Override
	protected void render(GLCanvas canvas) {
		if ((progressRatio == 0.0F) || (pager.isCurrentPageBusy()))
			return;
		int currentPosition = pager.scrollX;
		if (currentPosition != lastPosition) {
			lastPosition = currentPosition;
			// Maps scroll 0 to pager width times (pages minus 1) onto 0 to view width minus bar
			// width. For example, 3 pages with both widths 1080 give a 360 bar, and scrollX 1080
			// gives 1080 × 720 / 2160 = 360.
			float ratio = (float) pager.getWidth() * (this.pageCount - 1);
			indicatorOffset = (currentPosition * ((getWidth() - progressRatio) / ratio));
		}

		canvas.drawTexture(indicatorOffset, 0.0F, progressRatio, getHeight(), indicatorColor.getTexture());
	}

	@Override
	protected void onLayout(boolean changing, int left, int top, int right, int bottom) {
		super.onLayout(changing, left, top, right, bottom);
		updateRatio();
	}
}
