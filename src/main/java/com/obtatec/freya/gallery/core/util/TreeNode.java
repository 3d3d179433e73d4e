package com.obtatec.freya.gallery.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered text tree: each node keeps its children by key in insertion order. Story titles build
 * one from the address parts of their photos.
 */
public class TreeNode {

    /**
     * A node that is never part of a tree, used to mark level ends in a queue.
     */
    public static final TreeNode MARKER = new TreeNode();

    public final LinkedHashMap<String, TreeNode> children = new LinkedHashMap<String, TreeNode>();

    /**
     * Visits the children depth first: each child's key with the given level, then its own
     * children one level deeper, down to maxLevel. Returns false as soon as the visitor does.
     */
    public boolean traverse(TreeVisitor visitor, int level, int maxLevel) {
        if (level > maxLevel) {
            return true;
        }
        for (Map.Entry<String, TreeNode> entry : children.entrySet()) {
            if (!visitor.visit(entry.getKey(), level)) {
                return false;
            }
            if (!entry.getValue().traverse(visitor, level + 1, maxLevel)) {
                return false;
            }
        }
        return true;
    }
}
