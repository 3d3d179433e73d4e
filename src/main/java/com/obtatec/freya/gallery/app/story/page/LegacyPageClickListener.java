package com.obtatec.freya.gallery.app.story.page;

import android.view.View;

/**
 * Routes the Cancel and OK clicks to onItemSelected under the activity's render lock. The finally
 * block releases it even if the action throws.
 */
final class LegacyPageClickListener implements View.OnClickListener {
    final LegacyPathSelectPage owner;

    LegacyPageClickListener(LegacyPathSelectPage page) {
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
