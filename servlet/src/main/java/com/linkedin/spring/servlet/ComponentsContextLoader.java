/*
 * Builds the Spring web application context from a root Component that a ComponentFactory
 * assembles out of the comma-separated "components" context init parameter. Spring's ContextLoader
 * calls createWebApplicationContext, which runs init. Init creates the context factory and the
 * resource manager, reads /META-INF/config.properties, and resolves the application metadata
 * against system properties. It then gathers external configuration data, injected properties and
 * CFG2 properties before creating the component. Every config-reading method re-reads
 * config.properties through _resourceManager, so none can run before init sets it. CFG2 mode is
 * decided once and cached; when it is on, global and injected property files are only logged as
 * ignored, and CFG2 files are loaded instead.
 */
package com.linkedin.spring.servlet;

import com.linkedin.configuration.data.ConfigurationData;
import com.linkedin.spring.core.Component;
import com.linkedin.spring.core.ComponentApplicationContextFactory;
import com.linkedin.spring.core.ComponentFactory;
import com.linkedin.spring.core.PlaceholderResolver;
import com.linkedin.spring.core.PlaceholderResolverImpl;
import com.linkedin.spring.log.LiSpringLog;
import com.linkedin.spring.util.Utils;
import com.linkedin.spring.util.tree.EmptyTree;
import com.linkedin.spring.util.tree.TreeChain;
import com.linkedin.spring.util.tree.TreeNode;
import com.linkedin.spring.util.tree.TreeUtils;
import com.linkedin.util.servlet.resource.ServletContextResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextException;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.xeril.log.Log;
import org.xeril.util.StringSplitter;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.data.DataAccessorWrapper;
import org.xeril.util.data.MapDataAccessor;
import org.xeril.util.data.NullDataAccessor;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceLoaderImpl;
import org.xeril.util.io.resource.ResourceManager;
import org.xeril.util.io.resource.ResourceManagerImpl;

/**
 * A {@link ContextLoader} that creates its web application context from a root {@link Component}
 * built out of the spring components listed in the "components" context init parameter.
 * <p>
 * Configuration is read from "/META-INF/config.properties", which may point to global, override,
 * injected and CFG2 properties files.
 *
 * @see ComponentsContextLoaderListener
 * @see ContextLoader
 */
public class ComponentsContextLoader extends ContextLoader
{
    public static final String MODULE = ComponentsContextLoader.class.getName();

    public static final Log log = LiSpringLog.getLog(MODULE);

    /**
     * When this directory exists, it is placed ahead of every component named in the init
     * parameter.
     */
    public static final String DEFAULT_CMPT_DIR = "/WEB-INF/components/default-cmpt";

    public static final String CONFIG_PROPERTIES = "/META-INF/config.properties";

    /**
     * Key under which the container's JSP classpath attribute is stored, both in the metadata and
     * in the container-properties entry of the external configuration.
     */
    public static final String CONTAINER_CLASSPATH = "com.linkedin.container.classpath";

    private static final StringSplitter STRING_SPLITTER = new StringSplitter(',');

    /**
     * Set at the end of init; null until createWebApplicationContext has run.
     */
    private Component _component;

    private ConfigurableWebApplicationContext _wac;

    /**
     * Unmodifiable and ordered with the last-added entry first, as built by
     * getExternalConfigurationData.
     */
    private List<ConfigurationData> _externalConfigurationData; // the external props read as a map

    /**
     * Created at the start of init; every method that reads configuration resources goes through
     * it.
     */
    protected ResourceManager _resourceManager;

    /**
     * The application context factory
     */
    private ComponentApplicationContextFactory _applicationContextFactory;

    /**
     * A PlaceholderResolver that resolves these operations against System Properties data.
     */
    private final PlaceholderResolver systemPropertiesResolver;

    /**
     * Is Cfg2 enabled? Computed once and cached.
     */
    private volatile Boolean _cfg2Enabled = null;

    public ComponentsContextLoader()
    {
        // Placeholders in config.properties values and in the metadata are resolved against the
        // JVM system properties through this resolver.
        systemPropertiesResolver = new PlaceholderResolverImpl(new MapDataAccessor(System
                .getProperties()));
    }

    @Override
    protected WebApplicationContext createWebApplicationContext(ServletContext servletContext,
            ApplicationContext parent)
            throws BeansException
    {
        // Any failure while reading configuration or building the component is wrapped in
        // ApplicationContextException, a Spring runtime exception, so the caller sees an unchecked
        // error.
        try
        {
            init(servletContext);
        }
        catch (Exception e)
        {
            throw new ApplicationContextException("error in initialization", e);
        }

        // The parent context is handed to the root component; the cast throws ClassCastException
        // if the component's context is not a ConfigurableWebApplicationContext.
        _wac = (ConfigurableWebApplicationContext) _component.getComponentApplicationContext(parent);
        return _wac;
    }

    protected Component getComponent()
    {
        return _component;
    }

    public ConfigurableWebApplicationContext getApplicationContext()
    {
        return _wac;
    }

    public List<ConfigurationData> getExternalConfigurationData()
    {
        return _externalConfigurationData;
    }

    // --------------------------------------------------------------------
    // Private
    // --------------------------------------------------------------------
    private void init(ServletContext ctx) throws Exception
    {
        log.info("Starting...");

        // Create factory
        _applicationContextFactory = new ComponentsXmlWebApplicationContextFactory(ctx);

        // The servlet context root backs resource loading; the resource manager also gets the
        // container's temp directory attribute and the JVM working directory.
        Resource root = ServletContextResource.create(ctx);

        _resourceManager = new ResourceManagerImpl((File) ctx
                .getAttribute("javax.servlet.context.tempdir"),
                new File(System.getProperty("user.dir")),
                new ResourceLoaderImpl(root));

        // read config.properties
        DataAccessorWrapper configProperties = new DataAccessorWrapper(getConfigProperties());

        // resolve placeholders in the application metadata
        Map<String, String> metadata = resolvePlaceholders(Utils.getAppMetadata(configProperties));

        // Add context classpath to metadata
        metadata.put(CONTAINER_CLASSPATH, (String) ctx
                .getAttribute("org.apache.catalina.jsp_classpath"));

        log.info("Application Metadata");
        for (Map.Entry<String, String> entry : metadata.entrySet())
        {
            log.info(entry.getKey() + ": " + entry.getValue());
        }

        // Used only to pick this application's subtree of the injected properties.
        String appName = metadata.get("com.linkedin.app.name");

        // read the external config properties
        _externalConfigurationData = getExternalConfigurationData(ctx, metadata);

        // get the spring components
        String[] springComponents = STRING_SPLITTER.split(ctx.getInitParameter("components"));

        // Remove space if specified
        for (int i = 0; i < springComponents.length; i++)
        {
            // Removes blanks around each entry, so an entry written as " b" becomes "b".
            springComponents[i] = springComponents[i].trim();
        }

        // Check the default components
        Resource defaultComponents = _resourceManager.getResource(DEFAULT_CMPT_DIR);

        if (defaultComponents.exists())
        {
            // Example: components ["a", "b"] become [DEFAULT_CMPT_DIR, "a", "b"], so the default
            // components are listed first.
            springComponents = prependResourcePath(DEFAULT_CMPT_DIR, springComponents);
        }

        // create the component
        ComponentFactory factory = new ComponentFactory(metadata, // app metadata
                "root", // component name
                _applicationContextFactory, _resourceManager, _externalConfigurationData,
                getInjectedProperties(metadata, appName),
                getCfg2Properties(metadata),
                EmptyTree.INSTANCE,
                springComponents);

        // The factory gets the resolved metadata, the name "root", the external configuration
        // list, the injected and CFG2 trees and the component locations, so all of these must be
        // filled before this call.
        _component = factory.createComponent();

        log.info("Started.");
    }

    /**
     * Builds the list from three sources in this order: the container properties, the global files
     * named in extservices_path unless CFG2 mode is on, and the override files named in
     * override_path. The list is then reversed; for example, entries added as container, g1, o1
     * are returned as o1, g1, container.
     */
    protected List<ConfigurationData> getExternalConfigurationData(ServletContext ctx, Map<String, String> metadata) throws Exception
    {
        List<ConfigurationData> configurationData = new ArrayList<ConfigurationData>();

        Map<String, Object> containerProperties = new HashMap<String, Object>();
        containerProperties.put(CONTAINER_CLASSPATH, ctx
                .getAttribute("org.apache.catalina.jsp_classpath"));
        configurationData.add(new ConfigurationData("container properties", containerProperties));

        // Read config.properties
        DataAccessorWrapper configProperties = getConfigProperties();

        if (isCfg2Enabled(configProperties, metadata))
        {
            log.info("Found CFG2 path, ignoring old CCS global properties files");
            // Paths are resolved against system properties, split on commas and then expanded with
            // the metadata tokens; in CFG2 mode each one is only logged, never loaded.
            String extservicesPaths = configProperties.getString("extservices_path", null);
            if (extservicesPaths != null)
            {
                for (String path : resolve(extservicesPaths).split(","))
                {
                    path = Utils.expandTokens(path, metadata);

                    Resource resource = _resourceManager.getResource(path);
                    log.info("***    Global properties file " + resource + " [IGNORED]");
                }
            }
        }
        else
        {
            // load properties and push them onto the list.
            String extservicesPaths = configProperties.getString("extservices_path", null);
            if (extservicesPaths != null)
            {
                for (String path : resolve(extservicesPaths).split(","))
                {
                    path = Utils.expandTokens(path, metadata);

                    Resource resource = _resourceManager.getResource(path);
                    log.info("Loading global properties file " + resource);
                    // Only a missing file is skipped; any other IOException leaves this method
                    // and, through init, fails context creation.
                    try
                    {
                        Map<String, Object> properties =
                                _applicationContextFactory.loadPropertiesToMap(_resourceManager,
                                        resource);

                        // Each entry is labelled with the path of the resource it came from.
                        configurationData.add(new ConfigurationData(resource.getPath(), properties));
                        log.info("Global properties file " + resource + " [loaded]");
                    }
                    catch (FileNotFoundException e)
                    {
                        log.info("Global properties file " + resource + " not found... [skipped]");
                    }
                }
            }
        }

        // load override properties
        String overridePaths = configProperties.getString("override_path", null);
        // Override paths get system-property resolution but no metadata token expansion, and empty
        // segments such as the middle of "a,,b" are skipped; override files load in both modes.
        if (overridePaths != null)
        {
            for (String path : resolve(overridePaths).split(","))
            {
                if (path.length() > 0)
                {
                    Resource resource = _resourceManager.getResource(path);

                    try
                    {
                        Map<String, Object> properties =
                                _applicationContextFactory.loadPropertiesToMap(_resourceManager,
                                        resource);
                        configurationData.add(new ConfigurationData(resource.getPath(), properties));
                        log.info("Override properties file " + resource + "[loaded]");
                    }
                    catch (FileNotFoundException e)
                    {
                        log.info("Override properties file " + resource + " not found... [skipped]");
                    }
                }
            }
        }

        // last added entries come first
        Collections.reverse(configurationData);

        return Collections.unmodifiableList(configurationData);
    }

    /**
     * Returns an empty tree in CFG2 mode or when injected_properties_path is unset. Otherwise each
     * listed file is loaded as a tree and chained in front of the chain built so far. For "a,b"
     * the result is createChain(b, createChain(a, empty)), narrowed to the subtree found under
     * appName.
     */
    protected TreeNode<DataAccessor> getInjectedProperties(Map<String, String> metadata, String appName) throws IOException
    {
        DataAccessorWrapper configProperties = getConfigProperties();

        TreeNode<DataAccessor> injectedProperties = EmptyTree.getInstance();
        if (isCfg2Enabled(configProperties, metadata))
        {
            log.info("Found CFG2 path, ignoring old injected properties files");
            String injectedPaths = configProperties.getString("injected_properties_path", null);
            if (injectedPaths != null)
            {
                for (String path : resolve(injectedPaths).split(","))
                {
                    if (path.length() > 0)
                    {
                        Resource resource = _resourceManager.getResource(path);
                        log.info("***    Injected properties file " + resource + " [IGNORED]");
                    }
                }
            }
        }
        else
        {
            String injectedPaths = configProperties.getString("injected_properties_path", null);
            if (injectedPaths != null)
            {
                for (String path : resolve(injectedPaths).split(","))
                {
                    if (path.length() > 0)
                    {
                        Resource resource = _resourceManager.getResource(path);
                        try
                        {
                            // The newly loaded file goes first and the previous chain second, so
                            // later files in the list sit ahead of earlier ones.
                            injectedProperties = TreeChain
                                    .createChain(
                                            _applicationContextFactory
                                                    .loadPropertiesToTree(resource),
                                            injectedProperties);
                            log.info("Injected properties file " + resource + " [loaded]");
                        }
                        catch (FileNotFoundException e)
                        {
                            log.info("Injected properties file " + resource
                                    + " not found... [skipped]");
                        }
                    }
                }
                injectedProperties = injectedProperties.find(appName);
            }
        }

        return injectedProperties;
    }
    
    /**
     * Returns an empty tree unless CFG2 mode is on. In that case each cfg2_path file is loaded as
     * a map, turned into a DataAccessor tree and chained ahead of the files before it.
     */
    protected TreeNode<DataAccessor> getCfg2Properties(Map<String, String> metadata) throws IOException
    {
        DataAccessorWrapper configProperties = getConfigProperties();

        TreeNode<DataAccessor> cfg2Properties = EmptyTree.getInstance();
        if (isCfg2Enabled(configProperties, metadata))
        {
            String cfg2Paths = configProperties.getString("cfg2_path", null);
            // CFG2 mode is only turned on when cfg2_path was set at the time the mode was
            // computed, so cfg2Paths is not null on this path.
            for (String path : resolve(cfg2Paths).split(","))
            {
                path = Utils.expandTokens(path, metadata);

                Resource resource = _resourceManager.getResource(path);
                try
                {
                    Map<String, Object> propMap = _applicationContextFactory
                            .loadPropertiesToMap(_resourceManager, resource);
                    cfg2Properties = TreeChain.createChain(
                            TreeUtils.mapToDataAccessorTree(propMap, '#'), cfg2Properties);
                    log.info("CFG2 file " + resource + " [loaded]");
                }
                catch (FileNotFoundException e)
                {
                    // A listed file that is missing is skipped, since at least one listed file
                    // existed when the mode was decided.
                    log.info("CFG2 file " + resource + " not found... [skipped]");
                }
            }
        }

        return cfg2Properties;
    }
    
    private String[] prependResourcePath(String location, String[] locations)
    {
        // Example: location "d" and locations ["a", "b"] give ["d", "a", "b"]; the input array is
        // left unchanged.
        String[] newLocations = new String[locations.length + 1];
        newLocations[0] = location;
        System.arraycopy(locations, 0, newLocations, 1, locations.length);
        return newLocations;
    }

    /**
     * Reads config.properties afresh on every call; when the file is absent, the wrapper holds
     * NullDataAccessor.INSTANCE instead of a map.
     */
    protected DataAccessorWrapper getConfigProperties() throws IOException
    {
        DataAccessor configPropertiesDA = NullDataAccessor.INSTANCE;

        // Load in config.properties
        Resource configPropertiesResource = _resourceManager.getResource(CONFIG_PROPERTIES);
        if (configPropertiesResource.exists())
        {
            Properties properties = new Properties();
            InputStream in = configPropertiesResource.getInputStream();
            try
            {
                properties.load(in);
                configPropertiesDA = new MapDataAccessor(properties);
            }
            finally
            {
                // Closes the stream even when Properties.load throws.
                in.close();
            }
        }

        return new DataAccessorWrapper(configPropertiesDA);
    }

    /**
     * Rewrites each value in place in the caller's map and returns that same map. Replacing the
     * value of a key already present is not a structural change, so writing into a map such as
     * HashMap while iterating its entry set is allowed.
     */
    protected Map<String, String> resolvePlaceholders(Map<String, String> map)
    {
        // Resolve placeholders
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            map.put(entry.getKey(), resolve(entry.getValue()));
        }

        return map;
    }
    
    private String resolve(String property)
    {
        return (String) systemPropertiesResolver.resolveProperty(property);
    }

    /**
     * Computed on the first call only; later calls return the cached answer whatever arguments
     * they pass. The mode is on only when the system property com.linkedin.app.config.cfg2 is set
     * to any value, cfg2_path is set, and at least one of its paths exists after resolution and
     * token expansion. For example, paths "x,y" where only y exists still turn it on.
     */
    private boolean isCfg2Enabled(DataAccessorWrapper configProperties, Map<String, String> metadata)
    {
        if (_cfg2Enabled == null)
        {
            boolean cfg2Found = false;
            if (System.getProperty("com.linkedin.app.config.cfg2") != null)
            {
                String cfg2Paths = configProperties.getString("cfg2_path", null);
                if (cfg2Paths != null)
                {
                    for (String path : resolve(cfg2Paths).split(","))
                    {
                        path = Utils.expandTokens(path, metadata);
                        Resource resource = _resourceManager.getResource(path);
                        if (resource.exists())
                        {
                            cfg2Found = true;
                        }
                    }
                }
            }
            _cfg2Enabled = cfg2Found;
        }
        return _cfg2Enabled;
    }

}
