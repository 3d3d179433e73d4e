/*
 * Holds one snap animation: HomePager.animateToPage fills start, end, delta, duration and factor,
 * and render advances current each frame until startTime returns to idle.
 */
package com.obtatec.freya.gallery.app.home;

final class  SnapScroller {
    int current;
    int delta;
    int duration;
    int end;
    float factor;
    final HomePager pager;
    // -2 means idle, -1 means waiting for the first frame
    long startTime;
    int start;

    private SnapScroller(HomePager homepager) {
        pager = homepager;
        startTime = -2L;
    }

    SnapScroller(HomePager homepager, byte ignored) {
        this(homepager);
    }

    public final boolean isRunning() {
        return startTime != -2L;
    }
}
