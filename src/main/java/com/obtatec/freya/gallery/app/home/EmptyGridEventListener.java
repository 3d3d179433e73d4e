/*
 * Implements every GridEventListener callback as a no-op, with onSwipeRange always returning
 * false, so an instance reacts to no grid event; subclasses may override single methods.
 */
package com.obtatec.freya.gallery.app.home;

public class EmptyGridEventListener implements GridEventListener {
    @Override
    public void onEmptyAreaTapped() {

    }

    @Override
    public void onItemPressed(int index) {

    }

    @Override
    public void onPressReleased(boolean expanded) {

    }

    @Override
    public boolean onSwipeRange(int start, int end) {
        return false;
    }

    @Override
    public void onItemTapped(int index) {

    }

    @Override
    public void onItemLongPressed(int index) {

    }
}
