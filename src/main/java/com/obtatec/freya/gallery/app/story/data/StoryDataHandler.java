/*
 * Handler that runs tasks posted by the cache and turns the loader's start and finish messages
 * into onResume and onPause calls on the cache's loading listener.
 */
package com.obtatec.freya.gallery.app.story.data;

import android.os.Message;

import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

final class StoryDataHandler extends LockedHandler {

    static final int MSG_RUN_TASK = 3;
    static final int MSG_LOAD_START = 1;
    static final int MSG_LOAD_FINISH = 2;
    final StoryDataCache owner;

    StoryDataHandler(final StoryDataCache mediaCache,
            final UiHandler mainUiHandler) {
        super(mainUiHandler);
        owner = mediaCache;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            case MSG_RUN_TASK: {
                ((Runnable) message.obj).run();
                return;
            }
            case MSG_LOAD_START: {
                if (owner.loadingListener != null) {
                    owner.loadingListener.onResume();
                }
                return;
            }

            case MSG_LOAD_FINISH: {
                if (owner.loadingListener != null) {
                    owner.loadingListener.onPause();
                }
                return;
            }
            default:
                return;
        }

    }
}
