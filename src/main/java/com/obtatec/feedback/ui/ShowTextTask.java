package com.obtatec.feedback.ui;

final class ShowTextTask implements Runnable {
	final TextScroller scroller;
	final String text;

	ShowTextTask(TextScroller scroller, String text) {
		this.scroller = scroller;
		this.text = text;
	}

	public final void run() {
		scroller.poster.setText(text);
	}
}
