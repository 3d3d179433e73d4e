package com.obtatec.freya.gallery.core.gif;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Decodes the frames of a GIF image.
 */
public abstract class GifDecoder {

	/**
	 * GIF Image width
	 * @return width
	 */
	public abstract int getWidth();

	/**
	 * GIF Image height
	 * @return height
	 */
	public abstract int getHeight();

	/**
	 * The FrameCount for current GIF.
	 * @return frame count
	 */
	public abstract int getFrameCount();

	/**
	 * Move to next frame, wrapping around after the last one.
	 */
	public abstract void advance();

	/**
	 * Renders the frame at the current position.
	 * @return Bitmap representation of frame, or null if no frame can be rendered.
	 */
	public abstract Bitmap getNextFrame() throws FormatException;

	/**
	 * Get the delay in milliseconds of the current frame.
	 * @return delay in milliseconds or -1 if {@link #advance()} has not been called yet.
	 */
	public abstract int getNextDelay();

	public abstract void recycle();

	/**
	 * Reads the GIF data from the given stream.
	 * @param is Supplies a stream
	 * @return 0
	 */
	public abstract int read(InputStream is);
}
