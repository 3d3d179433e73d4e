package com.obtatec.feedback.ui;

final class ShowFirstTextTask implements Runnable {
	final TextScroller scroller;

	ShowFirstTextTask(TextScroller textscroller) {
		scroller = textscroller;
	}

	public final void run() {
		scroller.poster.setText(scroller.texts[0]);
	}
}
