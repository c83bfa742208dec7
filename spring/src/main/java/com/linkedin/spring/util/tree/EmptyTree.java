/*
 * A shared childless leaf whose value and name lookups always return null; one instance serves
 * every type parameter.
 */
package com.linkedin.spring.util.tree;

import java.util.Collections;
import java.util.Map;

public class EmptyTree<T> implements TreeNode<T> {
    public static final TreeNode INSTANCE = new EmptyTree();
    private EmptyTree() {}

    @Override
    public Map<String, TreeNode<T>> getChildren() {
        return Collections.unmodifiableMap(Collections.EMPTY_MAP);
    }

    @Override
    public T getValue() {
        return null;
    }

    /**
     * Returns the raw singleton without a checked cast, so callers of any T receive the same
     * object.
     */
    public static <T> TreeNode<T> getInstance() {
        return INSTANCE;
    }

    @Override
    public TreeNode<T> find(String nodeName) {
        return null;
    }
}
