/*
 * A singleton FactoryBean that returns whatever object was last given to setObject, and null
 * before any is set.
 */
package com.linkedin.spring.core;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;

public class SettableFactoryBean implements FactoryBean, DisposableBean
{
   private Object _object;
   private boolean _destroy = false;

   public Object getObject() throws Exception
   {
      return _object;
   }

   public Class getObjectType()
   {
      // Before an object is set, the type is reported as null.
      if(_object != null)
      {
         return _object.getClass();
      }
      else
      {
         return null;
      }

   }

   public boolean isSingleton()
   {
      return true;
   }

   public void setObject(Object object)
   {
      _object = object;
   }

   public boolean isDestroy()
   {
      return _destroy;
   }

   public void setDestroy(boolean destroy)
   {
      _destroy = destroy;
   }

   public void destroy() throws Exception
   {
      // The held object is destroyed only when the destroy flag is set and it is a DisposableBean.
      // The flag defaults to false, so by default this never destroys the object.
      if(_destroy && (_object instanceof DisposableBean))
      {
         ((DisposableBean)_object).destroy();
      }
   }
}
