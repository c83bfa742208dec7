package com.linkedin.spring.core;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.xeril.log.Log;

/**
 * A dynamic alias. 
 * 
 * Whenever an instance of this class is requested, via
 * {@link #getObject()}, it will return the instance associated with the value
 * of the property {@link #_currentBean}. This enables to have a logical name
 * (e.g. "mainConfigDAO") that has different actual implementation depending on
 * the currentBean property. For example, if mainConfigDAO is aliased to
 * dynDAO, the following:
 * <code>
 *    <bean id="mainConfigDAO" class="com.linkedin.spring.core.DynamicAlias">
 *       <property name="currentBean" value="${config.datasource}"/>
 *    </bean>
 *    <bean id="oracleConfigDAO" class="...">
 *        ...
 *    </bean>
 *    <bean id="inMemConfigDAO" class="...">
 *        ...
 *    </bean>
 * </code>
 * If config.datasource has value oracleConfigDAO then mainConfigDAO will be aliased to oracleConfigDAO.
 * Otherwise if config.datasource is equal to inMemConfigDAO, then {@link #getObject()} will return inMemConfigDAO
 */
public class DynamicAlias implements FactoryBean, BeanFactoryAware {
   private static final Log _log = Log.getLog(DynamicAlias.class.getName());

   private BeanFactory _beanFactory;
   private String _currentBean;

   
   /**
    * Looks the target up by name on every call, so a changed currentBean takes effect on the next
    * request. A prototype target yields a new instance each time.
    */
   public Object getObject() throws Exception {
      return _beanFactory.getBean(_currentBean);
   }

   
   public Class getObjectType() {
      // Spring may ask for the type before setBeanFactory has run. Returning null means the type
      // is not yet known, instead of failing.
      if (_beanFactory == null) {
         _log.warn("BeanFactory is null in DynamicAlias.getObjectType()");
         if (_log.isDebugEnabled())
            _log.debug(new Throwable("BeanFactory is null in DynamicAlias.getObjectType()"));
         return null;
      }
      return _beanFactory.getType(_currentBean);
   }

   
   /**
    * Follows the target, so Spring caches the alias only when the target is a singleton. This
    * requires the bean factory to be set already.
    */
   public boolean isSingleton() {
      return _beanFactory.isSingleton(_currentBean);
   }

   
   public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
      this._beanFactory = beanFactory;
   }
   
   
   /**
    * Gets the currently used bean
    */
   public String getCurrentBean() {
      return _currentBean;
   }

   
   /**
    * Sets the name of the bean that will be returned by this DynamicAlias
    *
    * @param currentBean
    */
   public void setCurrentBean(String currentBean) {
      this._currentBean = currentBean;
   }   
}
