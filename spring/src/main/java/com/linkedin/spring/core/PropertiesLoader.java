/*
 * Static facade that forwards every properties-loading call to the shared
 * ComponentApplicationContextFactoryImpl instance, so callers need no factory reference. The
 * overloads take a resource loader with string locations, a resource manager with resources, or
 * bare resources. They return a DataAccessor, a tree of accessors, or a plain map.
 */
package com.linkedin.spring.core;

import com.linkedin.spring.util.tree.TreeNode;

import java.io.IOException;
import java.util.Map;

import org.xeril.util.data.DataAccessor;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceLoader;
import org.xeril.util.io.resource.ResourceManager;

/**
 * Handy class for getting the manually menaged Component properties
 * from a custom locaiton.
 *
 */
public class PropertiesLoader {

	public static DataAccessor loadProperties(ResourceLoader resourceLoader,String... locations) throws IOException {
		return ComponentApplicationContextFactoryImpl.instance().loadProperties(resourceLoader,locations);
	}

	public static DataAccessor loadProperties(ResourceManager resourceManager,Resource... propertiesLocation) throws IOException {
		return ComponentApplicationContextFactoryImpl.instance().loadProperties(resourceManager, propertiesLocation);
	}

	public static TreeNode<DataAccessor> loadPropertiesToTree(Resource... propertiesLocation) throws IOException {
		return ComponentApplicationContextFactoryImpl.instance().loadPropertiesToTree(propertiesLocation);
	}

	public static DataAccessor loadProperties(Resource... propertiesLocation) throws IOException {
		return ComponentApplicationContextFactoryImpl.instance().loadProperties(propertiesLocation);
	}

	public static Map<String,Object> loadPropertiesToMap(Resource propertiesResource) throws IOException {
		// Unlike the other overloads, this one accepts exactly one resource and passes null as the
		// factory's first argument.
		return ComponentApplicationContextFactoryImpl.instance().loadPropertiesToMap(null, propertiesResource);
	}

}
