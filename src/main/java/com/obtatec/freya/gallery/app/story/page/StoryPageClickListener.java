package com.obtatec.freya.gallery.app.story.page;

import android.view.View;

/**
 * Routes the Cancel and OK clicks to onItemSelected while holding the activity's render lock. The
 * finally block releases the lock even if the action throws.
 */
final class StoryPageClickListener implements View.OnClickListener {
    final StoryPathSelectPage owner;

    StoryPageClickListener(StoryPathSelectPage page) {
        owner = page;
    }

    @Override
    public final void onClick(View v) {
        owner.activity.uiHandler.lock();
        try {
            owner.onItemSelected(v.getId());
        } finally {
            owner.activity.uiHandler.unlock();
        }
    }
}
