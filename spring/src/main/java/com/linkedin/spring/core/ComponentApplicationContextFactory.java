package com.linkedin.spring.core;

import com.linkedin.spring.util.tree.TreeNode;

import java.io.IOException;
import java.util.Map;

import org.xeril.util.data.DataAccessor;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceLoader;
import org.xeril.util.io.resource.ResourceManager;

/** 
 * An interface for classes that are responsible for producing component application contexts.
 */
public interface ComponentApplicationContextFactory {
    
    /**
     * A char constant in an interface is a compile-time constant. Callers compiled against it
     * embed '#' directly, so changing it also requires recompiling them.
     */
    public static final char TREE_PROPERTY_SEPARATOR = '#';

    /**
     * Creates a component application context.
     * 
     * @return a component application context.
     */
    public ConfigurableComponentApplicationContext createApplicationContext();
        
    /**
     * Load a chained collection of properties from a list of location String. Each location string is
     * the string representation of absolute or relative resource path
     * 
     * @param resourceLoader the loader used to resolve the locations
     * @param locations the property resource locations
     * @return a chain of properties accessor
     * @throws IOException if any of the locations cannot be read
     */
    public DataAccessor loadProperties(ResourceLoader resourceLoader, String ... locations) throws IOException;
    /**
     * Load a chained collection of properties from a list of Resource instance. Each resources are
     * associated with a ResourceManager instance allowing resolving possible dependant resource
     * 
     * @param resourceManager the manager to associate with each resource
     * @param resources the base resources accessor chain 
     * 
     * @return a chain of properties accessor
     * @throws IOException if any of the resources cannot be read
     */
    public DataAccessor loadProperties(ResourceManager resourceManager, Resource ... resources) throws IOException;
    
    /**
     * Reads a list of resources as a tree of properties.
     *  
     * @param resources to load as a tree node
     * @return the tree of loaded properties
     */
    public TreeNode<DataAccessor> loadPropertiesToTree(Resource... resources) throws IOException;

    /**
     * Load a collection of properties from a list of resources.
     *  
     * @param resources the resources to read properties from
     * @return a composed data accessor of all of the resources given
     * @throws IOException in case of IO exception
     */
    public DataAccessor loadProperties(Resource... resources) throws IOException;
    
    /**
     * Load a collection of properties from a list of resources as a map.
     * Each resources are associated with a ResourceManager instance allowing resolving possible dependant resource.
     *  
     * @param resourceManager for loading nested resources
     * @param resources the resources to read properties from
     * @return a composed properties map of all of the resources given
     * @throws IOException
     */
    Map<String, Object> loadPropertiesToMap(ResourceManager resourceManager, Resource... resources) throws IOException;

}
