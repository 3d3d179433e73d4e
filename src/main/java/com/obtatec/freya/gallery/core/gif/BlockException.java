package com.obtatec.freya.gallery.core.gif;

import java.io.IOException;

/**
 * Signal the end of stream.
 */
public final class BlockException extends IOException {

	public BlockException() {
		super();
	}

	public BlockException(String x) {
		super(x);
	}
}
