/*
 * A node with a value and named children; find looks up one child by name.
 */
package com.linkedin.spring.util.tree;

import java.util.Map;

public interface TreeNode<T> {
    public Map<String, TreeNode<T>> getChildren();
    public T getValue();
    public TreeNode<T> find(String nodeName);
}
