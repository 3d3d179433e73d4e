/*
 * Applies HomePager's page-change messages to its pages. For what 1, arg1 is the settled page
 * index: that page gets onEnter, and every other page gets onLeave, in list order. Other message
 * codes are ignored.
 */
package com.obtatec.freya.gallery.app.home;

import android.os.Message;

import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

import java.util.ArrayList;

final class PagerHandler extends LockedHandler {

    final HomePager pager;

    PagerHandler(HomePager homepager, UiHandler uihandler) {
        super(uihandler);
        pager = homepager;
    }


    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            ArrayList arraylist = pager.pages;
            int i = 0;
            for (int size = arraylist.size(); i < size; i++) {
                HomePage homepage = (HomePage) arraylist.get(i);
                if (i == message.arg1) {
                    homepage.onEnter();
                } else {
                    homepage.onLeave();
                }
            }
        }
    }
}
