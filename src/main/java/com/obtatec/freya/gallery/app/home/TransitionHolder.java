/*
 * Wraps the ImageDecodeJob started for a photo-open transition: getContent hands out the job's
 * frame animation, and notifyDataChanged cancels the job.
 */
package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.core.app.ContentSource;
import com.obtatec.freya.gallery.core.ui.FrameAnimation;
import com.obtatec.freya.gallery.core.ui.ImageDecodeJob;

final class TransitionHolder implements ContentSource {
	private ImageDecodeJob frame;

	public TransitionHolder(ImageDecodeJob frame) {
		this.frame = frame;
	}

	@Override
	public final FrameAnimation getContent() {
		return frame.entrySet;
	}

	@Override
	public final void notifyDataChanged() {
		frame.cancel();
	}
}
