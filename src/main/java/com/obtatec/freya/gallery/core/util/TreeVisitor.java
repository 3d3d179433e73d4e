package com.obtatec.freya.gallery.core.util;

/**
 * Visitor of {@link TreeNode#traverse}.
 */
public interface TreeVisitor {

    /**
     * Called with a child's key and its depth (0 for the root's children); false stops the walk.
     */
    boolean visit(Object key, int level);
}
