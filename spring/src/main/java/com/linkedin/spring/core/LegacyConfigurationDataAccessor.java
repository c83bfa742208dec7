package com.linkedin.spring.core;

import com.linkedin.configuration.data.ConfigurationDataSource;
import com.linkedin.configuration.data.ConfigurationValue;
import com.linkedin.configuration.data.HierarchicalNode;
import com.linkedin.spring.core.audit.ConfigurationWiringAuditor;
import com.linkedin.spring.core.audit.LoggingAuditor;
import com.linkedin.spring.log.LiSpringLog;

import java.util.Collections;
import java.util.List;

import org.xeril.log.Log;
import org.xeril.util.data.AbstractDataAccessor;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.data.NullData;

/**
 * A data accessor that allows use of legacy hierarchical configuration syntax in a Lispring application.
 *
 * When specifying a property reference, the hierarchical configuration syntax specifies a node path and
 * then a property name. A Lispring property reference on the other hand is flat and therefore specifies
 * only the full property name.
 *
 * When using this accessor, the full property name becomes {componentPrefix}.{legacyPropertyName}.
 *
 */
public class LegacyConfigurationDataAccessor extends AbstractDataAccessor implements DataAccessor {

   public static final String MODULE = LegacyConfigurationDataAccessor.class.getName();
   public static final Log log = LiSpringLog.getLog(MODULE);

   private final ConfigurationDataSource _configurationDataSource;
   private final String _componentPrefix;
   private final List<HierarchicalNode> _legacyComponentPath;

   private static final ConfigurationWiringAuditor auditor = new LoggingAuditor();

   /**
    * Constructs a new data accessor.
    *
    * @param component The Lispring component
    * @param configurationDataSource The legacy configuration data source
    */
   public LegacyConfigurationDataAccessor(Component component, ConfigurationDataSource configurationDataSource) {
      _configurationDataSource = configurationDataSource;

      // Walk up the tree generating the component prefix
      final StringBuilder builder = new StringBuilder();
      Component parent = component;
      // Stops before the root, so the root's name never appears. Each step prepends "name.",
      // giving the outermost name first. E.g. "b" under "a" under the root gives "a.b.".
      while (parent != null && !parent.isRootComponent()) {
        builder.insert(0,'.').insert(0,parent.getComponentName());
        parent = parent.getParentComponent();
      }
      // Null when the component is the root or is itself null; names are then looked up with no
      // prefix.
      _componentPrefix = builder.length() > 0 ? builder.toString() : null;
      _legacyComponentPath = Collections.emptyList(); // Root path, the legacy data source will interpret
   }

   public Object getRawData(String dataName) {
      // The prefix already ends with a dot, so "a.b." plus "timeout" gives "a.b.timeout".
      final String propertyName = _componentPrefix != null ? _componentPrefix + dataName : dataName;
      final ConfigurationValue value = _configurationDataSource.getConfigurationValue(_legacyComponentPath, propertyName);
      if (value != null) {
         // Every value found is reported to the shared auditor as use of the legacy syntax.
         auditor.reportLegacy(value.getPath() + ":" + value.getPropertyName(), value.getPropertyValue(), value.getSource(),
                              "Using legacy hierachical syntax");
         return value.getPropertyValue();
      }
      // Absent values yield NullData.INSTANCE, never null.
      return NullData.INSTANCE;
   }
}
