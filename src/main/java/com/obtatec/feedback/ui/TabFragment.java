package com.obtatec.feedback.ui;

import android.app.Fragment;

import java.util.List;

/**
 * A page of the feedback screen (shown and hidden by FeedBackActivity). Subclasses are public
 * with a public no-argument constructor.
 */
public abstract class TabFragment extends Fragment {
    /** The tab this page fills. */
    Tab tab;

    /** Called on the current page just before the screen shows another one. */
    void beforeTabSwitch() {
    }

    /** The page is being left (back, or another tab): ends what is in progress on it. */
    void leave() {
    }

    /** The stored records changed (FeedbackInfo, newest first); may come before the view exists. */
    abstract void loadData(List infos);

    /** Redraws the page after loadData. */
    void refresh() {
    }
}
