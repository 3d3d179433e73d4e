package com.obtatec.feedback.ui;

final class ShowTextTask implements Runnable {
	final TextScroller scroller;
	final String text;

	ShowTextTask(TextScroller textscroller, String s) {
		scroller = textscroller;
		text = s;
	}

	public final void run() {
		scroller.poster.setText(text);
	}
}
