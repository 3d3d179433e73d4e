package com.obtatec.freya.gallery.core.gif;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * GIF decoder that keeps the encoded data of all frames and decodes one frame at a time.
 */
public class StandardGifDecoder extends GifDecoder {

	private static final String TAG = StandardGifDecoder.class.getSimpleName();

	private static final int MAX_STACK_SIZE = 4096;

	private int width; // full image width
	private int height; // full image height
	private boolean gctFlag; // global color table used
	private int gctSize; // size of global color table
	private int[] gct; // global color table 
	private int bgIndex; // background color index 
	private int bgColor; // background color
	private int pixelAspect; // pixel aspect ratio
	private int[] act; // active color table used to render frames
	private boolean lctFlag; // local color table flag
	private int lctSize; // local color table size
	private byte[] pixels;
	private int[] scratchPixels;
	private int[] mainPixels;

	private int frameCount;
	private ArrayList<GifFrame> frames; // frames read from current file
	private GifFrame currentFrame; // current decoded GIF frame

	private Bitmap bitmap; // The main bitmap
	private int framePointer; // current frame pointer

	private int loopCount = 1; // iterations; 0 = repeat forever
	private byte[] block = new byte[16384]; // current data block

	private ByteArrayOutputStream rawData = new ByteArrayOutputStream(16384);  // Byte buffer for data block
	private LzwDecoder lzwDecoder = new LzwDecoder();

	/**
	 * Reads one data sub-block (size byte + data) into the block buffer.
	 */
	private static int readBlock(InputStream is, byte[] block) throws IOException {
		int blockSize = is.read();
		return blockSize > 0 ? readBytes(is, block, blockSize) : 0;
	}

	/**
	 * Reads exactly blockSize bytes, or returns -1 if the stream ends first.
	 */
	private static int readBytes(InputStream is, byte[] dst, int blockSize) throws IOException {
		int n = 0;
		while (n < blockSize) {
			int count = is.read(dst, n, blockSize - n);
			if (count == -1) {
				return -1;
			}
			n += count;
		}
		return n;
	}

	private int[] readColorTable(InputStream is, int ncolors) throws FormatException, IOException {
		try {
			int[] act = new int[256]; // 256 RGB(4 byte) colors
			int nbyte = 3 * ncolors;

			// Read in the color table (LCT) or Global ColorTable (GCT)
			final byte[] block = this.block;

			int n = readBytes(is, block, nbyte);
			if (n < nbyte) {
				throw new FormatException();
			}
			int i = 0;
			int j = 0;
			while (i < ncolors) {
				int r = block[j++] & 0xff;
				int g = block[j++] & 0xff;
				int b = block[j++] & 0xff;
				act[i++] = 0xff000000 | r << 16 | g << 8 | b;
			}
			return act;
		} catch (BufferUnderflowException e) {
			Log.w(TAG, "Format Error Reading Color Table", e);
			throw new FormatException();
		}
	}

	/**
	 * Reads Graphic Control Extension values into a new frame.
	 */
	private void readGraphicControlExt(InputStream is) throws IOException {
		currentFrame = new GifFrame();
		is.read(); // block size
		int packed = is.read(); // packed fields
		currentFrame.dispose = (packed & 0x1c) >> 2; // disposal method
		if (currentFrame.dispose == 0) {
			currentFrame.dispose = 1;
		}
		currentFrame.transparency = (packed & 1) != 0;
		currentFrame.delay = readShort(is) * 10; // delay in milliseconds
		currentFrame.transparentIndex = is.read(); // transparent color index
		is.read(); // block terminator
	}

	/**
	 * Reads the image descriptor and the encoded data of the next frame.
	 */
	private void readImageDescriptor(InputStream is) throws FormatException, IOException {
		if (currentFrame == null) {
			currentFrame = new GifFrame();
		}
		currentFrame.x = readShort(is); // (sub)image position & size
		currentFrame.y = readShort(is);
		currentFrame.width = readShort(is);
		currentFrame.height = readShort(is);

		int packed = is.read();
		lctFlag = (packed & 0x80) != 0; // 1 - local color table flag 
		lctSize = (int) Math.pow(2, (packed & 0x07) + 1);
		currentFrame.interlace = (packed & 0x40) != 0; // 2 - interlace flag

		if (lctFlag) {
			currentFrame.colorTable = readColorTable(is, lctSize); // read table
		} else {
			currentFrame.colorTable = null;
		}
		currentFrame.data = readImageData(is); // encoded pixel data
		frameCount++;

		frames.add(currentFrame); // add image to frame list
		currentFrame = null; // the next image gets a frame of its own
	}

	/**
	 * Reads Netscape extension to obtain iteration count.
	 */
	private void readNetscapeExt(InputStream is) throws IOException {
		int blockSize;
		do {
			blockSize = readBlock(is, block);
			if (block[0] == 1) {
				// loop count sub-block
				int b1 = block[1] & 0xff;
				int b2 = block[2] & 0xff;
				loopCount = b2 << 8 | b1;
			}
		} while (blockSize > 0);
	}

	/**
	 * Reads GIF file header information.
	 */
	private void readHeader(InputStream is) throws FormatException, IOException {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) is.read());
		}
		if (!id.toString().startsWith("GIF")) { // must be GIF header
			throw new FormatException();
		}
		readLsd(is);
		if (gctFlag) { // global color table used
			gct = readColorTable(is, gctSize);
			bgColor = gct[bgIndex];
		}
	}

	/**
	 * Reads the extensions and frame images.
	 */
	private void readContents(InputStream is) throws FormatException, IOException {
		// read GIF file content blocks
		boolean done = false;
		while (!done) {
			int code = is.read();
			switch (code) {
			case 0x21: // extension introducer
				int label = is.read();
				switch (label) {
				case 0xF9: // graphic control extension
					readGraphicControlExt(is);
					break;
				case 0xFE: // comment extension
					skip(is);
					break;
				case 0xFF: // application extension
					readBlock(is, block);
					StringBuilder applicationId = new StringBuilder(); // application identifier
					for (int i = 0; i < 11; i++) {
						applicationId.append((char) block[i]);
					}
					if (applicationId.toString().equals("NETSCAPE2.0")) {
						readNetscapeExt(is);
					} else { // don't care
						skip(is);
					}
					break;
				default: // uninteresting extension
					skip(is);
				}
				break;
			case 0x2C: // image descriptor
				readImageDescriptor(is);
				break;
			case 0x3B: // trailer
				done = true;
				break;
			default:
				throw new FormatException();
			}
		}
	}

	/**
	 * Logical Screen Descriptor
	 */
	private void readLsd(InputStream is) throws IOException {
		// logical screen size
		width = readShort(is);
		height = readShort(is);
		// packed fields
		int packed = is.read();
		gctFlag = (packed & 0x80) != 0; // 1 : global color table flag
		gctSize = 2 << (packed & 7); // 6-8 : gct size
		bgIndex = is.read(); // background color index
		pixelAspect = is.read(); // pixel aspect ratio

		pixels = new byte[width * height];

		scratchPixels = new int[width * height];
		mainPixels = new int[width * height];

		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	}

	/**
	 * Collects the still encoded image data (code size + sub-blocks + terminator).
	 */
	private byte[] readImageData(InputStream is) {
		ByteArrayOutputStream baos = this.rawData;
		baos.reset();
		byte[] data;
		try {
			baos.write(is.read()); // LZW minimum code size
			int firstByte = is.read();
			for (int size = firstByte; size > 0; size = is.read()) {
				baos.write(size);
				int remains = size;
				final byte[] block = this.block;
				int blockIndex = 0;
				int blockLen = block.length;
				while (remains > 0) {
					int count = is.read(block, blockIndex, Math.min(remains, blockLen));
					if (count == 0) {
						continue;
					} else if (count == -1) {
						throw new BlockException("remains=" + remains);
					}
					baos.write(block, 0, count);
					remains -= count;
				}
			}
			baos.write(0); // zero length block terminates the data
			data = baos.toByteArray();
		} catch (IOException e) {
			Log.w(TAG, "readImageData", e);
			data = new byte[0];
		}
		return data;
	}

	private static int readShort(InputStream is) throws IOException {
		// read 16-bit value, LSB first
		return is.read() + (is.read() << 8);
	}

	/**
	 * Skips successive data blocks until an empty block is detected.
	 */
	private void skip(InputStream is) throws IOException {
		while (readBlock(is, block) > 0) {
		}
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final int read(InputStream is) {
		// initialize variables
		this.frameCount = 0;
		this.framePointer = -1;
		this.frames = new ArrayList<GifFrame>();
		this.gct = null;

		BufferedInputStream bis = null;

		try {
			bis = new BufferedInputStream(is, 16384); // 16K

			readHeader(bis);
			readContents(bis);

			if (this.frameCount <= 0) {
				throw new RuntimeException("Intolerable Fromat Error Exception!!!");
			}
		} catch (IOException | FormatException e) {
			Log.e(TAG, "read exception", e);
			if (this.frameCount <= 0) {
				throw new RuntimeException("Intolerable Fromat Error Exception!!!");
			}
		}
		return 0;
	}

	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final void advance() {
		this.framePointer = (this.framePointer + 1) % this.frameCount;
	}

	/**
	 * Renders the frame at the current frame pointer into the shared bitmap.
	 */
	@Override
	public final Bitmap getNextFrame() throws FormatException {
		if (this.frameCount <= 0 || this.framePointer < 0 || bitmap == null) {
			return null;
		}

		GifFrame frame = this.frames.get(this.framePointer);
		// Initialize the color table. The background starts as the global one for every frame, so
		// a local table that makes it transparent does so for its own frame only.
		this.bgColor = this.gct == null ? 0 : this.gct[this.bgIndex];
		if (frame.colorTable == null) {
			this.act = gct;
		} else {
			this.act = frame.colorTable;
			if (this.bgIndex == frame.transparentIndex) {
				this.bgColor = 0;
			}
		}
		if (this.act == null) { // no color table defined
			Log.w(TAG, "No Valid Color Table");
			throw new FormatException();
		}
		int save = 0;
		if (frame.transparency) {
			save = this.act[frame.transparentIndex];
			this.act[frame.transparentIndex] = 0; // transparent color if given
		}

		final int framePointer = this.framePointer;
		final ArrayList<GifFrame> frames = this.frames;
		final GifFrame currentFrame = frames.get(framePointer);
		final GifFrame previousFrame = (framePointer - 1) >= 0 ? frames.get(framePointer - 1) : null;
		final LzwDecoder decoder = this.lzwDecoder;

		int[] main = scratchPixels;
		Arrays.fill(main, 0);

		// apply the disposal method of the previous frame
		if (previousFrame != null && previousFrame.dispose > 0) {
			int dispose = previousFrame.dispose;
			if (dispose == 1 || dispose == 2) { // keep, or restore an area (below): start from the last rendered image
				if (this.bitmap != null) {
					this.bitmap.getPixels(main, 0, width, 0, 0, width, height);
				}
			}
			if (dispose == 2) { // restore the previous frame's area to the background
				int c = 0;
				if (!currentFrame.transparency) {
					c = this.bgColor;
				}
				for (int i = 0; i < previousFrame.height; i++) {
					int lineStart = (previousFrame.y + i) * width + previousFrame.x;
					int lineEnd = lineStart + previousFrame.width;
					for (int k = lineStart; k < lineEnd && k < main.length; k++){
						// The second test is necessary to prevent index exception.
						main[k] = c;
					}
				}
			}
			if (dispose == 3) { // restore to the image before the previous frame
				if (this.mainPixels != null) {
					int[] tmp = this.mainPixels;
					this.mainPixels = main;
					this.scratchPixels = tmp;
					main = tmp;
				}
			}
		}

		byte[] pixels = this.pixels;
		final int gifWidth = this.width;
		final int gifHeight = this.height;

		// reset the LZW decoder for this frame
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(currentFrame.data);
		int initCodeSize = byteArrayInputStream.read();
		decoder.eof = 0;
		decoder.blockIndex = 0;
		decoder.blockSize = 0;
		decoder.bitCount = 0;
		decoder.initCodeSize = initCodeSize;
		decoder.clearCode = 1 << initCodeSize;
		decoder.endCode = decoder.clearCode + 1;
		decoder.nextCode = decoder.endCode + 1;
		decoder.codeSize = initCodeSize + 1;
		decoder.maxCode = 1 << decoder.codeSize;
		decoder.stackTop = 0;
		decoder.oldCode = MAX_STACK_SIZE + 2; // 4098
		decoder.bitBuffer = 0;
		int[] prefix = decoder.prefix;
		for (int i = 0; i < MAX_STACK_SIZE; i++) {
			prefix[i] = MAX_STACK_SIZE + 2; // 4098
		}

		int imageWidth = Math.min(currentFrame.width, gifWidth);
		int imageHeight = Math.min(currentFrame.height, gifHeight);
		int[] imageInterlacePasses = new int[] { 8, 8, 4, 2 };
		int[] imageInterlaceOffsets = new int[] { 0, 4, 2, 1 };

		try {
			if (currentFrame.interlace) {
				// need to skip lines for interlaced images
				for (int i = 0; i < 4; i++) {
					int startLine = imageInterlaceOffsets[i];
					int numLines = imageInterlacePasses[i];
					for (int j = startLine; j < imageHeight; j += numLines) {
						decoder.read(byteArrayInputStream, pixels, j * imageWidth, imageWidth);
					}
				}
			} else {
				decoder.read(byteArrayInputStream, pixels, 0, imageWidth * imageHeight);
			}
		} catch (Throwable t) {
			Log.d("gift", "e", t);
		}

		// map the color indices of the frame onto the full image
		int[] act = this.act;
		int x = currentFrame.x;
		int y = currentFrame.y;
		int frameWidth = currentFrame.width;

		int frameHeight = currentFrame.height;
		int maxy = Math.min(frameHeight + y, gifHeight);

		for (int i = y; i < maxy; i++) {
			int rowStart = gifWidth * i;
			int k = rowStart + x; // start of line in dest
			int maxx = Math.min(k + frameWidth, rowStart + gifWidth);
			int kk = (i - y) * frameWidth; // start of line in source
			while (k < maxx && kk < pixels.length) {
				int color = act[pixels[kk++] & 0xff];
				if (color != 0) { // transparent pixels keep the underlying image
					main[k] = color;
				}
				k++;
			}
		}

		this.bitmap.getPixels(this.mainPixels, 0, gifWidth, 0, 0, gifWidth, gifHeight);
		this.bitmap.setPixels(main, 0, gifWidth, 0, 0, gifWidth, gifHeight);

		if (frame.transparency) {
			this.act[frame.transparentIndex] = save;
		}
		return this.bitmap;
	}

	/**
	 * Get delay in milliseconds for the current frame. A delay of -1 means the decoder hasn't started decoding.
	 */
	@Override
	public final int getNextDelay() {
		int delay = -1;
		if (this.frameCount > 0 && this.framePointer >= 0) {
			int index = this.framePointer;
			if (index >= 0 && index < this.frameCount) {
				GifFrame frame = this.frames.get(index);
				delay = frame.delay;
			}
		}
		return delay;
	}

	@Override
	public final void recycle() {
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	@Override
	public final int getFrameCount() {
		return this.frameCount;
	}
}
