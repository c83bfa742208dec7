/*
 * Wraps a DataAccessor so that any string value it returns has its placeholders resolved against
 * that same wrapped accessor. Non-string and null values are returned exactly as the wrapped
 * accessor gives them.
 */
package com.linkedin.spring.core;

import org.xeril.util.data.AbstractDataAccessor;
import org.xeril.util.data.DataAccessor;

public class PropertyResolverDataAccessor extends AbstractDataAccessor
{                       
   private final DataAccessor _dataAccessor;
   private final PlaceholderResolver _placeholderResolver;

   public PropertyResolverDataAccessor(DataAccessor dataAccessor)
   {
      _dataAccessor = dataAccessor;
      _placeholderResolver = new PlaceholderResolverImpl(_dataAccessor);
   }

   public Object getRawData(String dataName)
   {
      Object rawData = _dataAccessor.getRawData(dataName);
      if(rawData instanceof String)
      {
         return _placeholderResolver.resolveProperty((String)rawData);
      }
      else
      {
         return rawData;
      }
   }
}
