package com.linkedin.spring.core;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;

/**
 *
 * Bean factory for exported beans
 *
 * We have a component with exports of form:
 *
 *    <property name="exports">
 *      <map>
 *        <entry key="projectSpiSearchUtil" value="18-2d-projectSearchUtil#projectSpiSearchUtil" />
 *      </map>
 *    </property>
 *
 * Now we have the same property exploded on every import:
 *
 *    <bean id="projectSpiSearchUtil" class="com.linkedin.spring.core.ExportedBean">
 *       <property name="componentName" value="18-2d-projectSearchUtil"/>
 *       <property name="beanName" value="projectSpiSearchUtil"/>
 *    </bean>
 *
 */
@SuppressWarnings("unchecked")
public class ExportedBean implements FactoryBean, BeanFactoryAware {

   private String _componentName;
   private String _beanName;
   private BeanFactory _beanFactory;
   private Object _object;
   private Class _objectType;
   private boolean _singleton;

   
   public ExportedBean() {}

   
   public Object getObject() throws Exception {
      return _object;
   }

   
   public Class getObjectType() {
      return _objectType;
   }

   
   public boolean isSingleton() {
      return _singleton;
   }

   
   public String getBeanName() {
      return _beanName;
   }

   
   public void setBeanName(String beanName) {
      this._beanName = beanName;
   }

   
   public String getComponentName() {
      return _componentName;
   }

   
   public void setComponentName(String componentName) {
      this._componentName = componentName;
   }

   
   /**
    * Spring sets properties before this aware callback, so componentName and beanName are already
    * set here. The exported object, its type and the singleton flag are resolved once, now, and
    * stay fixed after that.
    */
   public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
      this._beanFactory = beanFactory;
      BeanFactory cfb = getComponentFactoryBean();
      _object = cfb.getBean(_beanName);
      _objectType = cfb.getType(_beanName);
      _singleton = cfb.isSingleton(_beanName);
   }

   
   /**
    * The "&" prefix asks Spring for the FactoryBean itself rather than its product. That component
    * factory bean is then used as a BeanFactory to reach the exported bean.
    */
   private BeanFactory getComponentFactoryBean() {
      return (BeanFactory)_beanFactory.getBean("&" + _componentName);
   }
}
