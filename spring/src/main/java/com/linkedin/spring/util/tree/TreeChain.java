/*
 * Merges two trees into one at construction time, then answers every query from the SimpleTree it
 * holds. Node values are combined by taking whichever one is non-null, then by merging the first
 * into the second when both are Mergeable, and otherwise by throwing or keeping the first tree's
 * value, depending on the strict flag. Children with the same name are merged recursively, and the
 * rest are carried over unchanged.
 */
package com.linkedin.spring.util.tree;

import java.util.Map;
import java.util.TreeMap;

import org.xeril.util.Mergeable;

public class TreeChain<T> implements TreeNode<T> {
    private final TreeNode<T> _tree;

    /**
     * The form without a flag is strict, so conflicting values that cannot be merged raise
     * IllegalArgumentException.
     */
    public static <T> TreeNode<T> createChain(TreeNode<T> t1, TreeNode<T> t2) throws IllegalArgumentException { // Strict
        return new TreeChain<>(t1, t2, true);
    }

    public static <T> TreeNode<T> createChain(TreeNode<T> t1, TreeNode<T> t2, boolean strict) {
        return new TreeChain<>(t1, t2, strict);
    }

    private TreeChain(TreeNode<T> t1, TreeNode<T> t2, boolean strict) throws IllegalArgumentException {
        T value;
        if (t1.getValue() == null) {
            value = t2.getValue();
        } else if (t2.getValue() == null) {
            value = t1.getValue();
        } else if (t1.getValue() instanceof Mergeable && t2.getValue() instanceof Mergeable) {
            value = (T)((Mergeable)t1.getValue()).merge(t2.getValue());
        } else if (strict) {
            throw new IllegalArgumentException("Impossible to merge trees");
        } else {
            value = t1.getValue();
        }

        // The copy of the first tree's children is kept in a TreeMap so names stay sorted. On a
        // name clash, each child of the second tree is merged with the first tree's child using
        // the same strict setting.
        TreeMap<String, TreeNode<T>> children = new TreeMap<>(t1.getChildren());
        for (Map.Entry<String, TreeNode<T>> entry : t2.getChildren().entrySet()) {
            TreeNode<T> res;
            if (children.containsKey(entry.getKey())) {
                res = new TreeChain<>(children.get(entry.getKey()), entry.getValue(), strict);
            } else {
                res = entry.getValue();
            }
            children.put(entry.getKey(), res);
        }
        _tree = new SimpleTree<>(value, children);
    }

    @Override
    public Map<String, TreeNode<T>> getChildren() {
        return _tree.getChildren();
    }

    @Override
    public T getValue() {
        return _tree.getValue();
    }

    @Override
    public TreeNode<T> find(String nodeName) {
        return _tree.find(nodeName);
    }
}
