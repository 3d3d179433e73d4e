package com.obtatec.freya.gallery.core.gif;

/**
 * One frame of a GIF as StandardGifDecoder reads it: the image descriptor, the graphic control
 * values and the still encoded pixel data, decoded only when the frame is shown.
 */
final class GifFrame {
	int x; // sub-image position and size within the logical screen
	int y;
	int width;
	int height;
	boolean interlace;
	boolean transparency;
	int dispose; // disposal method, 1 when the file gives none
	int delay; // in milliseconds
	int transparentIndex;
	int[] colorTable; // local color table, null to use the global one
	byte[] data; // LZW data of the image
}
