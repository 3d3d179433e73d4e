/*
 * Turns touch events from the story grid into actions on HomeTabController. Presses are
 * highlighted through its storyLoader, selection is toggled through its selectionManager, and
 * items are opened through a delayed handler message.
 */
package com.obtatec.freya.gallery.app.home;

import android.os.Message;

import com.obtatec.freya.gallery.app.story.window.BaseGridListener;
import com.obtatec.freya.gallery.core.data.PhotoItem;

/**
 * 操作Gallery项回调接口的监听器
 */
final class HomeGridListener extends BaseGridListener {

    final HomeTabController presenter;

    HomeGridListener(HomeTabController presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onPress(int position) {
        this.presenter.storyLoader.setPressedIndex(position);
    }

    @Override
    public final void onRelease(boolean enable) {
        // A true flag clears the pressed index with -1; false calls setPressedUp instead.
        if (enable) {
            this.presenter.storyLoader.setPressedIndex(-1);
        } else {
            this.presenter.storyLoader.setPressedUp();
        }
    }

    @Override
    public final boolean onRangeSelected(int left, int right) {
        return this.presenter.loadItemRange(left, right);
    }

    @Override
    public final void onTap(int index) {
        // Taps are ignored until the presenter is resumed. In selection mode a tap toggles the
        // item, and an index with no loaded item does nothing.
        if (!this.presenter.isResumed) return;
        if (this.presenter.selectionManager.inSelectionMode) {
            PhotoItem item = this.presenter.dataLoader.getItem(index);
            if (item == null) return;
            this.presenter.selectionManager.toggle(item.path);
            this.presenter.storyAdapter.reload();
        } else {
            this.presenter.storyLoader.setPressedIndex(index);
            this.presenter.storyLoader.setPressedUp();
            // Message what 1 carries the index in arg1 and is delivered 60 ms later, after the
            // pressed state has been set.
            Message msg = this.presenter.handler.obtainMessage(1, index, 0);
            this.presenter.handler.sendMessageDelayed(msg, 60);
        }
    }

    @Override
    public final void onScrolled(int start, int end) {
        this.presenter.emptyView.setPosition(start, end, false);
    }

    @Override
    public final void onLongPress(int index) {
        PhotoItem item = presenter.dataLoader.getItem(index);
        if (item == null) return;

        this.presenter.selectionManager.keepSelectionMode = true;
        this.presenter.selectionManager.toggle(item.path);
        this.presenter.storyAdapter.reload();
    }
}
