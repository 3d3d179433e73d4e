package com.obtatec.freya.gallery.core.ui;

/**
 * Posted by FreyaActionBar after its items change: lays the bar out again and redraws it.
 */
final class PostUpdateTask implements Runnable {
    private final FreyaActionBar bar;

    PostUpdateTask(FreyaActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        bar.requestLayout();
        bar.invalidate();
    }
}
