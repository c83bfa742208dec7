/*
 * Splits a flat property map into a tree by a key separator and can wrap each node's map in a
 * MapDataAccessor. mapToMapTree builds the map tree recursively, and mapToDataAccessorTree
 * converts that tree node by node through doMapToDataAccessor, keeping the same names and shape.
 */
package com.linkedin.spring.util.tree;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xeril.util.data.DataAccessor;
import org.xeril.util.data.MapDataAccessor;

public class TreeUtils {

    public static TreeNode<DataAccessor> mapToDataAccessorTree(Map<String, ?> propMap, char separator) {
        return doMapToDataAccessor(mapToMapTree(propMap, separator));
    }

    private static TreeNode<DataAccessor> doMapToDataAccessor(TreeNode<Map<String, Object>> mapTree) {
        SortedMap<String, TreeNode<DataAccessor>> childNodes = new TreeMap<>();
        for (Map.Entry<String, TreeNode<Map<String, Object>>> entry : mapTree.getChildren().entrySet()) {
            childNodes.put(entry.getKey(), doMapToDataAccessor(entry.getValue()));
        }
        return new SimpleTree<>(new MapDataAccessor(mapTree.getValue()), childNodes);
    }

    public static TreeNode<Map<String, Object>> mapToMapTree(Map<String, ?> propMap, char separator) {
        Map<String, Map<String, Object>> buckets = new HashMap<>();
        Map<String, Object> properties = new HashMap<>();
        for (String propName : propMap.keySet()) {
            // Only the first separator splits a key. With '.', the key a.b.c goes to bucket a as
            // b.c and is split again one level down. Keys without a separator stay as this node's
            // own properties.
            int i = propName.indexOf(separator);
            if (i >= 0) {
                String key = propName.substring(0, i);
                if (!buckets.containsKey(key)) {
                    buckets.put(key, new HashMap<>());
                }
                buckets.get(key).put(propName.substring(i + 1), propMap.get(propName));
            } else {
                properties.put(propName, propMap.get(propName));
            }
        }
        // Each bucket becomes a child named by its prefix. An empty input map yields a node with
        // empty properties and no children.
        SortedMap<String, TreeNode<Map<String, Object>>> childNodes = new TreeMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : buckets.entrySet()) {
            childNodes.put(entry.getKey(), mapToMapTree(entry.getValue(), separator));
        }
        return new SimpleTree<>(properties, childNodes);
    }

    private TreeUtils() {}
}
