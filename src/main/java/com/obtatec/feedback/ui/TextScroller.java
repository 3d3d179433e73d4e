package com.obtatec.feedback.ui;

final class TextScroller extends Thread {
	boolean running;
	ScrollTextView poster;
	Object lock;
	String texts[];
	private volatile int index;

	final void setTexts(String... texts) {
		this.texts = texts;
		index = texts.length - 1;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public final void run() {

		while (this.running) {
			try {
				if (this.texts == null || this.texts.length == 0 || this.texts.length == 1) {
					if (this.texts != null && this.texts.length == 1)
						this.poster.post(new ShowFirstTextTask(this));
					// nothing to rotate: sleep until new texts are set
					synchronized (this.lock) {
						this.lock.wait(Integer.MAX_VALUE);
					}
				}

				String s = this.texts[this.index];
				this.poster.post(new ShowTextTask(this, s));
				this.index--;
				if (this.index < 0) {
					this.index = this.texts.length - 1;
				}
				synchronized (this.lock) {
					this.lock.wait(500L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

}
