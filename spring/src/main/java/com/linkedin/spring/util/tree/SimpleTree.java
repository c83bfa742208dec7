/*
 * Holds a value and a map of named child nodes, created either directly or through a fluent
 * builder whose settings feed the two-argument constructor; child lookup reads that map.
 */
package com.linkedin.spring.util.tree;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;

public class SimpleTree<T> implements TreeNode<T> {
    private final Map<String, TreeNode<T>> _childNodes;
    private final T _value;

    public static class TreeBuilder<T> {
        private T _value = null;
        private SortedMap<String, TreeNode<T>> _childNodes;

        public TreeBuilder<T> setValue(T value) {
            _value = value;
            return this;
        }

        private T getValue() {
            return _value;
        }

        public TreeBuilder<T> setChildren(SortedMap<String, TreeNode<T>> children) {
            _childNodes = children;
            return this;
        }

        private SortedMap<String, TreeNode<T>> getChildren() {
            return _childNodes;
        }
    }


    public SimpleTree(TreeBuilder<T> builder) {
        this(builder.getValue(), builder.getChildren());
    }

    public SimpleTree(T value, SortedMap<String, TreeNode<T>> childNodes) {
        _value = value;
        // A null map becomes the shared empty map, so getChildren and find never see null; a
        // non-null map is kept as given, not copied, so later changes to it show through.
        _childNodes = childNodes == null ? Collections.EMPTY_MAP : childNodes;
    }

    public Map<String, TreeNode<T>> getChildren() {
        return _childNodes;
    }

    public T getValue() {
        return _value;
    }

    @Override
    public TreeNode<T> find(String nodeName) {
        return _childNodes.get(nodeName);
    }

}
