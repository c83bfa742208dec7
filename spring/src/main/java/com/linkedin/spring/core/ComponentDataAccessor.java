package com.linkedin.spring.core;

import com.linkedin.spring.core.audit.ConfigurationWiringAuditor;
import com.linkedin.spring.core.audit.LoggingAuditor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xeril.log.Log;
import org.xeril.util.data.AbstractDataAccessor;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.data.DataAccessorChain;
import org.xeril.util.data.NullData;
import org.xeril.util.data.NullDataAccessor;

/**
 * A component-aware data accessor.
 * <p>
 * This data accessor chains the data accessors of a component: injected
 * properties and beans, component metadata, external configuration (through a
 * {@link ComponentConfigurationDataAccessor}), legacy configuration, wired
 * properties and beans, and the local component's properties. Every lookup is
 * reported to a configuration wiring auditor.
 */
public class ComponentDataAccessor
    extends AbstractDataAccessor
    implements DataAccessor {

    public static final String MODULE = ComponentDataAccessor.class.getName();
    public static final Log log = Log.getLog(MODULE);

    /**
     * A separate shared auditor from the one in ComponentConfigurationDataAccessor. Both are
     * LoggingAuditor, and both get reports for the same lookup.
     */
    private static final ConfigurationWiringAuditor _auditor = new LoggingAuditor();

    /**
     * Precomputed once, so audit keys do not follow later changes to the tree.
     */
    private final String _path;
    private final DataAccessorChain _chainedDataAccessors;
    /**
     * Keyed by accessor. If one accessor is passed in two roles, the later label overwrites the
     * earlier one.
     */
    private final Map<DataAccessor, String> _sourceMap;
    private final DataAccessor _localPropertiesDataAccessor;
    
    /**
     * Constructor.
     * <p>
     * Will initialize the data access chain that respect the desired lookup order:<br>
     * <code>
     * 0. injectedPropertiesDataAccessor<br>
     * 1. injectedCfg2PropertiesDataAccessor<br>
     * 2. injectedBeansDataAccessor<br>
     * 3. metaDataAccessor <br>
     * 4. externalConfigurationDataAccessor
     * 5. legacy ConfigurationDataAccessor
     * 6. wiredPropertiesDataAccessor
     * 7. wiredBeansDataAccessor
     * 8. localPropertiesDataAccessor
     * </code>
     * <p>
     * <code>legacy ConfigurationDataAccessor</code> is computed based on the
     * <code>externalConfigurationDataAccessor</code> instance type passed in. If it is a
     * {@link ComponentConfigurationDataAccessor} then an actual appropriate {@link LegacyConfigurationDataAccessor}
     * will be created, otherwise a null data accessor is used.
     * 
     * @param component the component this instance operate on
     * @param metaDataAccessor the corresponding data accessor for component metaData
     * @param externalConfigurationDataAccessor external configuration data access point.
     * @param wiredPropertiesDataAccessor the wired properties data accessor.
     * @param wiredBeansDataAccessor the wired beans data accessor to get ancester's defined beans
     * @param localPropertiesDataAccessor the local properties data accessor.
     * @param injectedPropertiesDataAccessor the static compile-time injected properties data accessor.
     * @param injectedCfg2PropertiesDataAccessor the cfg2 ConfigurationManager(v2) data for static binding
     * @param injectedBeansDataAccessor the compile-time injected bean data accessor.
     */
    public ComponentDataAccessor(Component component,
                                 DataAccessor metaDataAccessor,
                                 DataAccessor externalConfigurationDataAccessor,
                                 DataAccessor wiredPropertiesDataAccessor,
                                 DataAccessor wiredBeansDataAccessor,
                                 DataAccessor localPropertiesDataAccessor,
                                 DataAccessor injectedPropertiesDataAccessor,
                                 DataAccessor injectedCfg2PropertiesDataAccessor,
                                 DataAccessor injectedBeansDataAccessor) {
        // pre-compute path for auditing purposes
        _path = getPath(component);
        // Built before the chain because it occupies a fixed slot in the lookup order.
        final DataAccessor legacyDataAccessor = createLegacyConfigurationDataAccessor(component, externalConfigurationDataAccessor);
        
    	// Array order is the lookup order given above, so injected values take precedence over
    	// metadata, external configuration, wired values and local properties.
    	_chainedDataAccessors = (DataAccessorChain) DataAccessorChain.createChain(new DataAccessor[] {injectedPropertiesDataAccessor,
    																			  injectedCfg2PropertiesDataAccessor,
    																			  injectedBeansDataAccessor,
					                                                              metaDataAccessor,
					                                                              externalConfigurationDataAccessor,
					                                                              legacyDataAccessor,
					                                                              wiredPropertiesDataAccessor,
					                                                              wiredBeansDataAccessor,
					                                                              localPropertiesDataAccessor});
        
        // prepare data source locator (used only for logging purposes)
        Map<DataAccessor, String> sources = new HashMap<DataAccessor, String>();
        // Labels are used only for audit and debug output; an accessor without one is reported as
        // "null".
        addDataSource(sources, metaDataAccessor, "metaData");
        addDataSource(sources, externalConfigurationDataAccessor, "external config");
        addDataSource(sources, legacyDataAccessor, "legacy config");
        addDataSource(sources, wiredPropertiesDataAccessor, "wiredProperty");
        addDataSource(sources, wiredBeansDataAccessor, "wiredBean");
        addDataSource(sources, localPropertiesDataAccessor, "localProperty");
        addDataSource(sources, injectedPropertiesDataAccessor, "injectedProperty");
        addDataSource(sources, injectedCfg2PropertiesDataAccessor, "cfg2Property");
        addDataSource(sources, injectedBeansDataAccessor, "injectedBean");
        _sourceMap = Collections.unmodifiableMap(sources);
        
        // this one is used for potential property masking
        _localPropertiesDataAccessor = localPropertiesDataAccessor;
    }

    
    /*
     * Creates the legacy configuration data accessor on top of the external configuration data source,
     * or a null data accessor when no such source is available.
     */
    private DataAccessor createLegacyConfigurationDataAccessor(Component component,
    														   DataAccessor externalConfigurationDataAccessor)
    {
    	final DataAccessor dataAccessor;
    	// Only a ComponentConfigurationDataAccessor exposes the data source that the legacy
    	// accessor needs. Any other type, null included, logs a warning and falls back to
    	// NullDataAccessor.
    	if (externalConfigurationDataAccessor instanceof ComponentConfigurationDataAccessor) {
    		// create the accessor using the legacy paths
    		dataAccessor = new LegacyConfigurationDataAccessor(component, ((ComponentConfigurationDataAccessor)externalConfigurationDataAccessor).getExternalConfigDataSource());
    	}
    	else {
    		log.warn("external configuration data accessor was expected to be a ComponentConfigurationDataAccessor");
    		dataAccessor = NullDataAccessor.INSTANCE;
    	}
    	
    	return dataAccessor;
    }
    
    /**
     * A root component yields its own name, and otherwise the result is the names below the root
     * joined by '/'. For example, root, a, b gives "a/b". Every non-root component must have a
     * root ancestor, because a null parent throws NullPointerException.
     */
    private static String getPath(Component component) {
        // The path lists the component names separated by '/', without the root component
        // (except for the root component itself).

        if (component.isRootComponent()) {
            // path = component name
            return component.getComponentName();
        } else {
            // path = parent_component_name/.../parent_component_name/component_name
            StringBuilder path = new StringBuilder(component.getComponentName());
            Component currentComponent = component.getParentComponent();
            while (!currentComponent.isRootComponent()) {
                // current path element is prepended in order to stay bottom-up
                path.insert(0, '/')
                    .insert(0, currentComponent.getComponentName());
                // walk bottom-up the component hierarchy.
                currentComponent = currentComponent.getParentComponent();
            }
            return path.toString();
        }
    }

    /**
     * Null accessors get no label, so the map never holds a null key.
     */
    private void addDataSource(Map<DataAccessor, String> sources, DataAccessor dataAccessor, String source) {
        if (dataAccessor != null) {
            sources.put(dataAccessor, source);
        }
    }
    
    /**
     * With debug off, a lookup queries the chain once and the accessors up to twice more, for
     * auditing and masking. With debug on, each accessor is queried once and nothing is audited.
     */
    @Override
    public Object getRawData(String dataName) {
        Object value;
        
        // the log options enables property tracing to capture the usage properties queried for this object
        if (!log.isDebugEnabled()) {
            // optimized query
            value = _chainedDataAccessors.getRawData(dataName);
            
            // duplicate the search for auditing purpose by each data accessor in the chain
            for(DataAccessor dataAccessor : _chainedDataAccessors.getDataAcessors()) {
                Object daValue = dataAccessor.getRawData(dataName);
                // The first accessor to return something other than NullData is the one audited,
                // which matches the precedence of the chain.
                if (daValue != NullData.INSTANCE) {
                    // a value was found -> audit and break out the loop
                    _auditor.reportUsing(_path + ':' + dataName, daValue, _sourceMap.get(dataAccessor));
                    break;
                }
            }

            // Potential value masking of the local properties
            if (value != NullData.INSTANCE) {
                Object local = _localPropertiesDataAccessor.getRawData(dataName);
                if (local != NullData.INSTANCE) {
                    // look through the accessors ahead of the local properties for the first one
                    // holding the same value as the local properties, and report it as masking
                    for(DataAccessor dataAccessor : _chainedDataAccessors.getDataAcessors()) {
                        // If no earlier accessor holds a value equal to the local one, the loop
                        // reaches the local accessor and reports nothing. Earlier accessors that
                        // hold a different value are passed over.
                        if (dataAccessor == _localPropertiesDataAccessor) {
                            // stop at local properties - we don't need to look for other sources
                            break;
                        }
                        
                        //  probe chained data source for the name
                        Object other = dataAccessor.getRawData(dataName);    
                        if (other != NullData.INSTANCE) {
                            // Null-safe equality: two nulls count as equal; otherwise
                            // local.equals(other) decides.
                            if (((local == null) && (other == null)) || ((local != null) && (local.equals(other)))) {
                                // this is the masked accessor - we are done
                                _auditor.reportMasking(_path + ':' + dataName,
                                        			   value,
                                        			   _sourceMap.get(dataAccessor),
                                        		       local,
                                        		       "local property");
                                break;
                            }
                        }
                    }
                }
            }
        }
        else {
            // debug version of code that reports properties that are overridden by other data sources
            value = reportDataSources(dataName);
        }        
        
        return value;
    }
    
    private Object reportDataSources(String dataName) {
        // NullData marks "not found yet", so a null from an accessor still counts as a found
        // value.
        Object returnValue = NullData.INSTANCE;
        // slow version that would get each value in every data accessor
        StringBuilder builder = new StringBuilder();
        builder.append("Found multiple component properties for ").append(_path).append(':').append(dataName).append(":");
        for(DataAccessor dataAccessor : _chainedDataAccessors.getDataAcessors()) {
            Object value = reportDataValue(dataAccessor, dataName, builder);
            // The first found value is kept, following the chain's precedence; later values only
            // appear in the log line.
            returnValue = (returnValue != NullData.INSTANCE) ? returnValue : value;
        }
        // Logs only when some accessor had the name. The line lists every source, for example "
        // external config:30 localProperty:10".
        if (returnValue != NullData.INSTANCE) {
            log.debug(builder.toString());
        }
        return returnValue;
    }
    
    private Object reportDataValue(DataAccessor dataAccessor, String dataName, StringBuilder builder) {
        Object value = NullData.INSTANCE;
        // Null accessors contribute nothing. A found null value prints as "null".
        if (dataAccessor != null) {
            value = dataAccessor.getRawData(dataName);
            if (value != NullData.INSTANCE) {
                builder.append(" ").append(_sourceMap.get(dataAccessor)).append(":").append(value);
            }
        }
        return value;
    }
}
