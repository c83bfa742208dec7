package com.linkedin.spring.core;

/**
 * Component related constants.
 * 
 */
public interface ComponentConstants {

	// =====================================================
	// XERIEL SPRING FRAMEWORK CONSTANTS
	// =====================================================

	public static final String MAIN_BEAN_NAME = "__main__";
	/**
	 * Like every constant in this interface, it is compiled into callers, so a changed value needs
	 * them recompiled.
	 */
	public static final String CONFIG_BEAN_NAME = "config";
	public static final String SPRING_FILE_SUFFIX = ".spring";
	public static final String SAR_FILE_SUFFIX = ".sar";
	/**
	 * Names with this suffix do not end with SPRING_FILE_SUFFIX, so the two suffix checks select
	 * different files.
	 */
	public static final String SPRING_CONFIG_FILE_SUFFIX = ".springconfig";
	/**
	 * Derived from the suffix so the two stay in step: "*.springconfig".
	 */
	public static final String SPRING_CONFIG_FILE_WILDCARD = "*"
			+ SPRING_CONFIG_FILE_SUFFIX;
	/**
	 * Derived from the suffix: "*.spring", which does not match "*.springconfig" files.
	 */
	public static final String SPRING_FILE_WILDCARD = "*" + SPRING_FILE_SUFFIX;

	/**
	 * bean name for the task termination handler instance
	 */
	public static final String TERMINATION_HANDLER_NAME = "lispring:terminationHandler";

	/**
	 * bean name for the custom property accessor factory using by the property
	 * accessor factory post processor
	 */
	public static final String PROPERTY_ACCESSOR_FACTORY_POST_PROCESSOR_NAME = "lispring:propertyAccessorFactoryPostProcessor";

	/**
	 * bean name for the configuration data access bean/service
	 */
	public static final String CONFIGURATION_LOADER_BEAN_NAME = "lispring:configurationLoader";

	/**
	 * bean name for the global beans collection defined per component
	 */
	public static final String GLOBAL_BEANS_NAME = "lispring:globalBeans";

	/**
	 * Bean name for the global property accessor defined per component
	 */
	public static final String GLOBAL_PROPERTY_ACCESSOR = "lispring:globalPropertyAccessor";

	/**
	 * bean name of the white list of beans exported by the component
	 */
	public static final String EXPORTABLE_BEANS_NAME = "lispring:exportableBeans";

	public static final String PROPERTIES_FILE_SUFFIX = ".properties";
	/**
	 * Derived from the suffix: "*.properties".
	 */
	public static final String PROPERTIES_FILE_WILDCARD = "*"
			+ PROPERTIES_FILE_SUFFIX;

	// =====================================================
	// XERIEL SPRING FRAMEWORK ENVIRONMENT PROPERTIES
	// =====================================================

	/**
	 * The property whose corresponding value will be set to the
	 * component's name.
	 */
	public static final String COMPONENT_NAME_PROPERTY_NAME = "com.linkedin.component.name";

	/**
	 * The property whose corresponding value will be set to the
	 * hierarchical name of the component.
	 */
	public static final String COMPONENT_HIERARCHICAL_NAME_PROPERTY_NAME = "com.linkedin.component.hierarchicalName";

	/**
	 * <p>
	 * The property name under which the application temporary directory
	 * location is to be accessed.
	 * </p>
	 */
	public static final String APP_TMP_DIR_PROPERTY_NAME = "com.linkedin.app.tmpdir";

	/**
	 * <p>
	 * The property name under which the main application deployment directory
	 * is to be accessed.
	 * </p>
	 */
	public static final String MAIN_ROOT_DIR_PROPERTY_NAME = "com.linkedin.main.rootdir";

	/**
	 * <p>
	 * The property name under which the application directory is to be
	 * accessed.
	 * </p>
	 * 
	 */
	public static final String APP_ROOT_PROPERTY_NAME = "com.linkedin.app.root";
	
	/**
	 * Bean name of the manager instance that can resolve resources in the running application.
	 */
	public static final String APP_RESOURCE_MANAGER_BEAN_NAME = "com.linkedin.app.resource.mgr";
	
	/**
	 * Name of the top level component created by the component application context factory
	 */
	public static final String TOP_LEVEL_COMPONENT_NAME = "root";
	

}
