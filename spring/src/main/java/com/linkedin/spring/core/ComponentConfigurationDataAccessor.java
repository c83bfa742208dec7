package com.linkedin.spring.core;

import com.linkedin.configuration.data.ConfigurationDataSource;
import com.linkedin.configuration.data.ConfigurationValue;
import com.linkedin.configuration.data.HierarchicalNode;
import com.linkedin.spring.core.audit.ConfigurationWiringAuditor;
import com.linkedin.spring.core.audit.LoggingAuditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xeril.util.data.AbstractDataAccessor;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.data.NullData;
import org.xeril.util.io.resource.Resource;

/** 
 * A component-aware configuration data accessor used for accessing external configuration properties.
 * <p>
 * This is simply an {@link AbstractDataAccessor} adapter to a
 * {@link ConfigurationDataSource}.
 * <p>
 * Each instance of this data accessor is responsible of accessing external
 * configuration properties for a given {@link Component}, queried with the
 * path of that component in the component tree.
 */
public class ComponentConfigurationDataAccessor
    extends AbstractDataAccessor
    implements DataAccessor {

    /**
     * Shared by all instances, so every component's external lookups report to one auditor.
     */
    public static final ConfigurationWiringAuditor _auditor = new LoggingAuditor();
    
    /**
     * Computed once at construction. Later changes to the component tree do not affect lookups.
     */
    private final List<HierarchicalNode> _componentPath;

    private final ConfigurationDataSource _externalConfigDataSource;
    
    /**
     * Constructor.
     * 
     * @param component the component instance.
     * @param externalConfigDataSource external configuration data access point.
     */
    public ComponentConfigurationDataAccessor(Component component,
                                              ConfigurationDataSource externalConfigDataSource)
    {
        _componentPath = getComponentPath(component);
        _externalConfigDataSource = externalConfigDataSource;
    }

    /**
     * Access the external configuration data source used by this instance
     * 
     * @return the underlying external configuration data source used by this
     *         instance
     */
    public ConfigurationDataSource getExternalConfigDataSource() {
        return _externalConfigDataSource;
    }

    /**
     * Two queries run: the first gives the winning value, and the second gives all matches for
     * auditing. Both must list the same value first, because the winner is assumed to be element
     * zero of the full list.
     */
    @Override
    public Object getRawData(String dataName) {
        // query the first matched configuration value by this query
        ConfigurationValue dataValue = _externalConfigDataSource.getConfigurationValue(_componentPath, dataName);
        
        // null-object pattern: avoids setting data name as null data
        // we do not record the access in case value is missing - let the chain access decide what to do
        if (dataValue == null) {
            // Returns NullData rather than null, because null is a real value. NullData lets the
            // chain move on to the next accessor, and no audit is recorded.
            return NullData.INSTANCE;
        }
        
        // get all the values matching this query
        List<ConfigurationValue> allDataValue = _externalConfigDataSource.getConfigurationValues(_componentPath, dataName);
        
        // audit it depends whether this is a masked lookup or not
        if (allDataValue.size() > 1) {
            // masked property
            List<ConfigurationValue> maskRemainingValues = allDataValue.subList(1, allDataValue.size());
            // With three matches, the first is used and the other two are reported as masked.
            _auditor.reportMasking(prettyKey(dataValue),
                                  dataValue.getPropertyValue(),
                                  dataValue.getSource(),
                                  prettyPrint(maskRemainingValues),
                                  "multi-source"
                                  );
        }
        else {
            // insert it in audit
            Object usingValue = dataValue.getPropertyValue();
            
            // get the source of this data value
            String usingSource = dataValue.getSource();
            _auditor.reportUsing(prettyKey(dataValue), usingValue, usingSource);
        }
        
        // May return null when the source stores a null value; that is a found value, not a miss.
        return dataValue.getPropertyValue();
    }
    
    /**
     * Returns null only when both path and name are null. A missing path gives ":timeout", a
     * missing name gives "a/b:<unknown-key>", and both present give "a/b:timeout".
     */
    private static String prettyKey(ConfigurationValue value) {
        if (value == null || (value.getPath() == null && value.getPropertyName() == null)) {
            return null;
        }
        String path = "";
        if (value.getPath() != null) {
            path = value.getPath();
        }
        String name = "<unknown-key>";
        if (value.getPropertyName() != null) {
            name = value.getPropertyName();
        }
        return path + ':' + name;
    }
    
    /**
     * Joins entries with ", ", with no leading separator.
     */
    private static String prettyPrint(List<ConfigurationValue> values) {
        StringBuilder builder = new StringBuilder();
        boolean firstElement = true;
        for(ConfigurationValue value : values) {
            if (!firstElement) {
                builder.append(',').append(' ');
            }
            prettyPrint(value, builder);
            firstElement = false;
        }
        return builder.toString();
    }
    
    /**
     * Each entry reads "path:name=value [source]". A null path, value or source prints as "null".
     */
    private static void prettyPrint(ConfigurationValue value, StringBuilder builder) {
        builder.append(value.getPath())
               .append(':')
               .append(value.getPropertyName())
               .append('=')
               .append(value.getPropertyValue())
               .append(' ')
               .append('[')
               .append(value.getSource())
               .append(']');
    }
    
    /**
     * A root component gets an empty path. Otherwise, the path runs top-down from below the
     * component named "root" to this component, so root, a, b gives [a, b]. The walk also stops at
     * a null parent.
     */
    private List<HierarchicalNode> getComponentPath(Component component) {

        // Returns a Configuration Hierarchical path
        // In particular, skip the top level component element from the path.

        if (component.isRootComponent()) {
            // empty path for root components
            return Collections.<HierarchicalNode>emptyList();
        } else {
            // build the path bottom-up in the component tree.
            List<HierarchicalNode> path = new ArrayList<HierarchicalNode>();

            // Add leaf node
            Component currentComponent = component.getParentComponent();
            // The leaf goes in first and each ancestor is inserted at index zero, so the list ends
            // up in top-down order.
            path.add(new ComponentHierarchicalNode(component));

            // Add intermediate path nodes - skip top level component name
            while (currentComponent != null &&
                !ComponentConstants.TOP_LEVEL_COMPONENT_NAME.equals(currentComponent.getComponentName()))
            {
                // prepend the current component to the path
                path.add(0, new ComponentHierarchicalNode(currentComponent));
                
                // move to the next node path
                currentComponent = currentComponent.getParentComponent();
            }

            return path;
        }
    }

    /**
     * Simple adapter to access <code>com.linkedin.spring.core.Component</code>
     * data as a {@link HierarchicalNode}. The component's name is used as name, and
     * the type is the file name of the component location.
     */
    private static class ComponentHierarchicalNode
        implements HierarchicalNode {

        private final String _componentName;
        private final String _componentType;

        /**
         * Constructor that allows customization of the name and the type of the
         * hierarchical node that represents the component.
         * 
         * @param name the name of the hierarchical node
         * @param location the location whose file name is the type of the hierarchical node
         */
        public ComponentHierarchicalNode(String name, Resource location) {
            _componentName = name;
            // The location must be non-null; only its file name is kept as the node type.
            _componentType = location.getFilename();
        }

        /**
         * Constructor that uses the component's name and location. The name of the hierarchical node in
         * this case is the same as the component's name.
         * 
         * @param component the component
         */
        public ComponentHierarchicalNode(Component component) {
            this(component.getComponentName(), component.getComponentLocation());
        }

        @Override
        public String getName() {
            return _componentName;
        }

        @Override
        public String getType() {
            return _componentType;
        }
    }

}
