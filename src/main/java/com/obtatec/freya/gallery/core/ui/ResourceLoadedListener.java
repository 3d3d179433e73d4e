/*
 * Completion callback for the resource decode. It stores the future's texture on the view and runs
 * layout again, which places the image and message under the uiHandler lock and requests a render.
 */
package com.obtatec.freya.gallery.core.ui;

import com.obtatec.freya.gallery.core.util.FutureListener;
import com.obtatec.freya.gallery.core.util.TaskFuture;
import com.obtatec.freya.gallery.core.gl.TiledTexture;

final class ResourceLoadedListener implements FutureListener {
    final NoImageView owner;

    ResourceLoadedListener(NoImageView view) {
        this.owner = view;
    }

    @Override
    public final void onFutureDone(TaskFuture future) {
        this.owner.image = (TiledTexture) future.get();
        this.owner.layout();
    }
}
