package com.linkedin.spring.testhelpers;

import com.linkedin.configuration.data.ConfigurationData;
import com.linkedin.spring.core.ComponentApplicationContext;
import com.linkedin.spring.core.PropertiesLoader;
import com.linkedin.spring.util.Utils;
import com.linkedin.spring.util.tree.EmptyTree;
import com.linkedin.spring.util.tree.TreeNode;
import com.linkedin.spring.util.tree.TreeUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xeril.log.Log;
import org.xeril.util.Startable;
import org.xeril.util.clock.Chronos;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.data.SystemPropertiesDataAccessor;
import org.xeril.util.io.resource.FileResource;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceManagerImpl;

/**
 * Helper for creating and accessing a component application context in tests.
 */
public class BaseTestUtil
{
    /**
     * Names of optional public static no-argument methods on the test class. Each returns a map of
     * beans or properties to seed into the context.
     */
    public static final String INJECTED_BEANS_METHOD_NAME = "getInjectedBeans";
    public static final String INJECTED_PROPERTIES_METHOD_NAME = "getInjectedProperties";

    /**
     * Metadata key under which getMetaData stores the JVM class path.
     */
    public static final String CONTAINER_CLASSPATH = "com.linkedin.container.classpath";
    
    /** Path separator character for keys from tree-structured configuration data */
    protected static final char SEPARATOR = '#';

    private final Log log = Log.getLog(BaseTestUtil.class.getName());
    /**
     * Must be set through setTestClass before createApplicationContext. A null class throws
     * NullPointerException when its methods are listed.
     */
    private Class<?> _testClass;
    private ComponentApplicationContext _appContext;
     
     /**
      * Opens the Spring context for the given test name. The components
      * paths are taken from the <code>components_path</code> system property
      * or, if it is not set, from <code>components/${name}</code> (falling back
      * to <code>components</code>). The <code>default_components_path</code>
      * and any SAR files in the class path are prepended to them.
      * 
      * @param name                   simple name of test to use
      * @param injectedBeansParam     beans seeded into the component context
      * @param injectedPropertiesParam properties seeded into the component context
      */
     protected void createApplicationContext(String name,
                                             Map<String, Object> injectedBeansParam,
                                             Map<String, String> injectedPropertiesParam) throws Exception
     {
         // Times context startup for the log line at the end.
         Chronos chronos = new Chronos();

         // Metadata
         Map<String, String> metadata = Utils.getAppMetadata(new SystemPropertiesDataAccessor());

         // Get configuration data
         List<ConfigurationData> configurationData = getExternalConfigurationData();

         String[] componentsPaths = new String[0];

         //Override Component Paths
         String componentsPathProperty = System.getProperty("components_path");
         if(componentsPathProperty != null)
         {
             // Comma-separated with entries trimmed, so "a, b" gives ["a", "b"]. Empty entries are
             // kept as empty paths.
             String[] paths = componentsPathProperty.split(",");

             componentsPaths = new String[paths.length];

             for (int i = 0; i < paths.length; i++)
             {
                 String path = paths[i].trim();
                 componentsPaths[i] = new File(path).getPath();
             }
         }
         else
         {
             //Legacy component path
             File componentsPath = new File("components" + File.separatorChar + name);
             // Falls back to the shared components directory when no per-test directory exists.
             // That directory's existence is not checked.
             if (!componentsPath.exists())
             {
                 componentsPath = new File("components");
             }
             componentsPaths = new String[]{componentsPath.getPath()};
         }


         // default components path for default_application
        String defaultComponentsPath = System.getProperty("default_components_path");
        // This prepend runs before the SAR prepend, so the final order is SAR files, then
        // default_components_path, then the rest. With class path "x.sar", default "d" and
        // components_path "a" the result is [x.sar, d, a].
        if(defaultComponentsPath != null)
        {
            componentsPaths = prependPath(defaultComponentsPath,componentsPaths);
        }

         // prepend all the SAR files to the list of the component paths
         String javaClassPath = System.getProperty("java.class.path");
         if (javaClassPath != null) {
             componentsPaths = prependSarPath(javaClassPath, componentsPaths);
         }

         // Compute properties
         Map<String, String> propertiesMap = new HashMap<String, String>();

         // 1. injected properties
         propertiesMap.putAll(injectedPropertiesParam);

         // 2. test class properties
         propertiesMap.putAll(getTestClassInjectedBeansAndProperties(metadata.get("com.linkedin.app.name"),
                                                                     INJECTED_PROPERTIES_METHOD_NAME,
                                                                     String.class,
                                                                     _testClass));

         // Keys are split on '#' into a tree, and test-class keys arrive as appName#key.
         // Test-class entries were added last, so on an equal key they replace injected ones.
         TreeNode<DataAccessor> injectedProperties = 
        	 TreeUtils.mapToDataAccessorTree(propertiesMap,SEPARATOR);
         
         // Tests supply no second property source, so an empty tree is passed.
         TreeNode<DataAccessor> cfg2Properties = 
        	 EmptyTree.getInstance();

         // Compute beans
         Map<String, Object> beansMap = new HashMap<String, Object>();
         
         // 1. injected beans
         beansMap.putAll(injectedBeansParam);
         
         // 2. test class injected beans
         beansMap.putAll(getTestClassInjectedBeansAndProperties(metadata.get("com.linkedin.app.name"),
                                                                INJECTED_BEANS_METHOD_NAME,
                                                                Object.class,
                                                                _testClass));
                                 

         // Same '#' splitting and override order as for properties.
         TreeNode<Map<String, Object>> injectedBeans =  
           TreeUtils.mapToMapTree(beansMap, SEPARATOR);
         
         // Instantiate the component context with a filesystem resource manager
          _appContext = ComponentApplicationContext.create(metadata,
                                                           ResourceManagerImpl.createFromFilesystem(),
                                                           configurationData,
                                                           injectedProperties,
                                                           cfg2Properties,
                                                           injectedBeans,
                                                           componentsPaths);

         // tick() gives the milliseconds since the Chronos was created.
         log.info("Spring context initialized in " + chronos.tick() + " ms");
     }
     
    /*
     * Prepends the default_components_path before every other SAR/component path
     *
     * @param defaultComponentsPath
     * @param componentsPaths
     * @return prepends the default_components_path before other SAR/component path
     */
    private String[] prependPath(String defaultComponentsPath, String[] componentsPaths)
    {
        // For example, "d" in front of ["a", "b"] gives ["d", "a", "b"].
        String[] newPaths = new String[componentsPaths.length + 1];
        newPaths[0]=defaultComponentsPath;
        System.arraycopy(componentsPaths, 0, newPaths, 1, componentsPaths.length);
        return newPaths;
    }

     /*
      * Detects all SAR files in the class path and prepend them before the other components path
      *
      * @param javaClassPath
      * @param componentPaths
      * @return an updated collection of components paths.
      */
     private String[] prependSarPath(String javaClassPath, String[] componentsPath)
     {
         List<String> sarFiles = new ArrayList<String>();

         // Entries are split on ':' and matched on the ".sar" suffix. SAR files keep their class
         // path order.
         String[] classPathItems = javaClassPath.split(":");
         for (String classPathItem : classPathItems)
         {
             if (classPathItem.endsWith(".sar")) {
                 sarFiles.add(classPathItem);
             }
         }

         // Without SAR files the input array itself is returned.
         String[] newPaths = componentsPath;

         if (!sarFiles.isEmpty()) {
             newPaths = new String[componentsPath.length + sarFiles.size()];
             int counter = 0;
             for (String sarFile : sarFiles) {
                 newPaths[counter++] = sarFile;
             }
             // For example, SARs [s1, s2] and paths [p] give [s1, s2, p].
             System.arraycopy(componentsPath, 0, newPaths, sarFiles.size(), componentsPath.length);
         }

         return newPaths;
     }

     /**
      * Returns the main component.
      * 
      * @return the main component
      */
     protected Startable getMainStartable()
     {
    	 // Expects a bean named "__main__" that implements Startable. Anything else throws
    	 // ClassCastException.
    	 return (Startable) _appContext.getBean("__main__");
     }

     /**
      * Returns an injectable public service of the given
      * type and name which was loaded during setup in the
      * context of the current test.
      * <p>
      * Be advised that while this method allows tests
      * to easily consume services offered by many components,
      * beware of the following impacts on the fine-grained
      * nature of Spring-based component frameworks:
      * <ul>
      *  <li>it's harder for logic to combine many services together
      *  <li>service-oriented declared configurations are weakened
      * </ul>
      * Prefer typical JavaBean injection instead.
      * 
      * @param beanClass    the type of the service
      * @param beanName     the public name of the service
      */
      protected <T> T getBean(Class<T> beanClass, String beanName)
      {
    	  return SpringHelper.getBean(_appContext, beanClass, beanName);
      }
     
     /**
      * Returns a Map from the test class, which is identified by a given method name,
      * with its keys prefixed by the application name
      * 
      * @param methodName
      * @param valueType 
      * @param clazz
      * @return properties defined by this test
      */
     private <T> Map<String, T> getTestClassInjectedBeansAndProperties(String appname,
                                                                       String methodName,
                                                                       Class<T> valueType, 
                                                                       Class<?> clazz)
     {
         try
         {
             // With no matching method the result is empty. Every public method with this name is
             // invoked, and if several match, the last one in getMethods order wins.
             Map<String, T> injectedElemes = Collections.emptyMap();
             for (Method m : clazz.getMethods()) {
                 if (m.getName().equals(methodName)) {
                     try
                     {
                         @SuppressWarnings("unchecked")
                         Map<String, T> elems = (Map<String, T>) m.invoke(null);
                         injectedElemes = elems;
                     }
                     catch(NullPointerException e)
                     {
                         throw new RuntimeException(methodName+" in test class ["+clazz.getName()+"] must be declared static");
                     }
                     catch(ClassCastException e)
                     {
                         throw new RuntimeException(methodName+" in test class ["+clazz.getName()+"] did not return the expected type");
                     }
                     // A null return counts as no entries.
                     if (injectedElemes == null) {
                         injectedElemes = Collections.emptyMap();
                     }
                 }
             }

             Map<String, T> res = new HashMap<String, T>();
             for (Map.Entry<String, T> entry : injectedElemes.entrySet()) {
            	 // For example, app "foo" and key "db.url" give "foo#db.url". A null app name
            	 // gives "null#db.url".
            	 res.put(appname+SEPARATOR+entry.getKey(), entry.getValue());
             }
             return res;
         }
         catch (IllegalArgumentException e)
         {
             throw new RuntimeException("Unexpected error when retrieving injected properties and beans",e);
         }
         catch (IllegalAccessException e)
         {
             throw new RuntimeException("Unexpected error when retrieving injected properties and beans",e);
         }
         catch (InvocationTargetException e)
         {
             throw new RuntimeException("Unexpected error when retrieving injected properties and beans",e);
         }
     }
     
     /**
      * @param testClass Sets the class implementing the tests in this util
      */
     protected void setTestClass(Class<?> testClass)
     {
         _testClass=testClass;
     }
     
     /**
      * @return the ApplicationContext
      */
     protected ComponentApplicationContext getApplicationContext()
     {
         return _appContext;
     }


    /**
     * Close methods for the application being tested
     */
    protected void closeApplicationContext()
    {
        // Throws NullPointerException if createApplicationContext never completed.
        _appContext.close();
    }

     /**
      * Provides meta data packed as a Map of properties to application context 
      * 
      * @return meta data packed as a Map of properties
      */
     public static Map<String, String> getMetaData()
     {
         // System properties are copied after the app metadata, so a property with the same name
         // overrides it.
         Map<String, String> metaDataProperties = Utils.getAppMetadata(new SystemPropertiesDataAccessor());
         metaDataProperties.put(CONTAINER_CLASSPATH,System.getProperty("java.class.path"));

         for(Object o:System.getProperties().keySet())
         {
             // Assumes every system property key is a String. Any other key type throws
             // ClassCastException.
             String propertyName = (String)o;
             // These three keys are left out of the metadata.
             if(!"test.method.names".equals(propertyName) &&
 				!"test.class.name".equals(propertyName) &&
 				!"tests.to.run".equals(propertyName))
             	metaDataProperties.put(propertyName,System.getProperty(propertyName));
         }

         return metaDataProperties;
     }

     /**
      * Provides configuration data from an extservices file.
      * 
      * @return configuration data from extservices
      */
     public static List<ConfigurationData> getExternalConfigurationData() throws IOException
     {
         // Anything before the first ':' is taken as a scheme. "file:/tmp/x" becomes "/tmp/x", and
         // any other scheme is rejected.
         String extservicesPath = System.getProperty("extservices_path", "conf/extservices.springconfig");
         
         // open resource:
         //   Consider everything to be a filepath except for an explicit scheme
         String[] tokens = extservicesPath.split(":", 2);
         if (tokens.length > 1) {
             // Has a scheme
             String scheme = tokens[0];
             if (!scheme.equals("file")) {
                 throw new IllegalArgumentException(BaseTestUtil.class.getName() + " does not support extservices_path with scheme such as '" + extservicesPath + "'");
             }
             extservicesPath = tokens[1];
         }
         Resource extResource = FileResource.createFromRoot(new File(extservicesPath));
        
         Map<String, Object> metaData  = new HashMap<String, Object>();
         Map<String, Object> extProperties = new HashMap<String, Object>();
         // When the file is missing, both data sets are empty, metadata included.
         if (extResource.exists())
         {
             extProperties = PropertiesLoader.loadPropertiesToMap(extResource);
             
             // get metadata properties
             for (Map.Entry<String,String> entry:getMetaData().entrySet())
             {
            	 metaData.put(entry.getKey(), entry.getValue());
             }
         }

         // System properties come first, then the extservices file.
         return Arrays.asList(new ConfigurationData("system properties",metaData),
        		 		      new ConfigurationData(extResource.getPath(),extProperties));
     }
}
