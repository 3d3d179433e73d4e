package com.obtatec.freya.gallery.core.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obtatec.freya.gallery.core.gl.GLCanvas;

import java.util.ArrayList;

/**
 * Node of the tree drawn by the root view (UiHandler). Bounds are in the parent's coordinates; a
 * parent draws each child at its bounds minus the parent's scrollX/scrollY. A touch is offered to
 * a view's own onTouchEvent first, and only when that declines to the visible child whose bounds
 * hold it (bounds only: scrolling is each view's own business when it handles touches).
 */
public class ContentView {
    /** Visibility 0: drawn and touched; any other value hides the view. */
    private static final int VISIBLE = 0;

    protected ArrayList<ContentView> children = new ArrayList<ContentView>();
    public int scrollX;
    public int scrollY;
    /** The root while this view is in the drawn tree, else null. */
    public UiHandler uiHandler;

    private ContentView parent;
    private final Rect bounds = new Rect();
    private int visibility = VISIBLE;
    /** Child that took the current gesture's ACTION_DOWN. */
    private ContentView motionTarget;

    public ContentView getParent() {
        return parent;
    }

    public void addComponent(ContentView component) {
        if (component.parent != null) {
            throw new IllegalStateException("the view already has a parent");
        }
        children.add(component);
        component.parent = this;
        if (uiHandler != null) {
            component.attachToRoot(uiHandler);
        }
        invalidate();
    }

    public void removeChild(ContentView component) {
        if (!children.remove(component)) {
            return;
        }
        if (motionTarget == component) {
            final long now = SystemClock.uptimeMillis();
            final MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            component.dispatchTouchEvent(cancel);
            cancel.recycle();
            motionTarget = null;
        }
        component.detachFromRoot();
        component.parent = null;
        invalidate();
    }

    public int getComponentCount() {
        return children.size();
    }

    public ContentView getComponent(int index) {
        return children.get(index);
    }

    public int getWidth() {
        return bounds.right - bounds.left;
    }

    public int getHeight() {
        return bounds.bottom - bounds.top;
    }

    /**
     * Puts the descendant's rectangle, in this view's coordinates as drawn, into out. False when
     * it is not a descendant (or this view itself).
     */
    public boolean getBoundsOf(ContentView descendant, Rect out) {
        int x = 0;
        int y = 0;
        ContentView view = descendant;
        while (view != this) {
            if (view == null || view.parent == null) {
                return false;
            }
            x += view.bounds.left - view.parent.scrollX;
            y += view.bounds.top - view.parent.scrollY;
            view = view.parent;
        }
        out.set(x, y, x + descendant.getWidth(), y + descendant.getHeight());
        return true;
    }

    /**
     * Sets the bounds (parent coordinates) and calls onLayout; changed tells whether the size
     * changed.
     */
    public void layout(int left, int top, int right, int bottom) {
        final boolean changed = right - left != bounds.right - bounds.left
                || bottom - top != bounds.bottom - bounds.top;
        bounds.set(left, top, right, bottom);
        onLayout(changed, left, top, right, bottom);
    }

    /**
     * Lays out the children; a view without its own layout leaves them where they are.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void setVisibility(int visibility) {
        if (this.visibility == visibility) {
            return;
        }
        this.visibility = visibility;
        invalidate();
    }

    /**
     * Asks the root for another frame; does nothing outside the drawn tree.
     */
    public void invalidate() {
        final UiHandler root = uiHandler;
        if (root != null) {
            root.requestRender();
        }
    }

    /** Takes the root's lock, shared with drawing; outside the drawn tree there is none. */
    public void lockRender() {
        if (uiHandler != null) {
            uiHandler.lock();
        }
    }

    public void unlockRender() {
        if (uiHandler != null) {
            uiHandler.unlock();
        }
    }

    /**
     * Draws this view with its origin at the canvas origin; by default the visible children.
     */
    protected void render(GLCanvas canvas) {
        for (int i = 0, n = children.size(); i < n; i++) {
            renderChild(canvas, children.get(i));
        }
    }

    /**
     * Draws a visible child at its bounds minus this view's scroll.
     */
    protected void renderChild(GLCanvas canvas, ContentView component) {
        if (component.visibility != VISIBLE) {
            return;
        }
        final int x = component.bounds.left - scrollX;
        final int y = component.bounds.top - scrollY;
        canvas.translate(x, y);
        component.render(canvas);
        canvas.translate(-x, -y);
    }

    /**
     * Coordinates are relative to this view's top-left. True consumes the event.
     */
    protected boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * This view's onTouchEvent sees the event first; when it takes one, the child that had the
     * gesture gets ACTION_CANCEL. Otherwise ACTION_DOWN goes to the topmost visible child under
     * it, and the rest of the gesture to the child that took the down.
     */
    boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (onTouchEvent(event)) {
            cancelMotionTarget(event);
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            cancelMotionTarget(event);
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            for (int i = children.size() - 1; i >= 0; i--) {
                final ContentView child = children.get(i);
                if (child.visibility == VISIBLE && child.bounds.contains(x, y)
                        && dispatchToChild(event, child)) {
                    motionTarget = child;
                    return true;
                }
            }
            return false;
        }
        final ContentView target = motionTarget;
        if (target == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            motionTarget = null;
        }
        dispatchToChild(event, target);
        return true;
    }

    private boolean dispatchToChild(MotionEvent event, ContentView child) {
        final float dx = child.bounds.left;
        final float dy = child.bounds.top;
        event.offsetLocation(-dx, -dy);
        try {
            return child.dispatchTouchEvent(event);
        } finally {
            event.offsetLocation(dx, dy);
        }
    }

    private void cancelMotionTarget(MotionEvent source) {
        final ContentView target = motionTarget;
        if (target == null) {
            return;
        }
        motionTarget = null;
        final MotionEvent cancel = MotionEvent.obtain(source);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        dispatchToChild(cancel, target);
        cancel.recycle();
    }

    void attachToRoot(UiHandler root) {
        uiHandler = root;
        for (int i = 0, n = children.size(); i < n; i++) {
            children.get(i).attachToRoot(root);
        }
    }

    void detachFromRoot() {
        for (int i = 0, n = children.size(); i < n; i++) {
            children.get(i).detachFromRoot();
        }
        uiHandler = null;
    }
}
