package com.obtatec.feedback.ui;

final class ShowFirstTextTask implements Runnable {
	final TextScroller scroller;

	ShowFirstTextTask(TextScroller scroller) {
		this.scroller = scroller;
	}

	public final void run() {
		scroller.poster.setText(scroller.texts[0]);
	}
}
