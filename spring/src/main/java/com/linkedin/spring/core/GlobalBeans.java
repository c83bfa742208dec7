package com.linkedin.spring.core;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

/**
 * This class is instantiated as a bean together with the component.
 * <code>
 *       <bean id="lispring:globalBeans" class="com.linkedin.spring.core.GlobalBeans" scope="singleton">
 *          <property name="globalBeans">
 *            <list>
 *              <bean/>...
 *             </list>
 *           </property>
 *       </bean>  
 * </code>
 * 
 */
public class GlobalBeans implements BeanFactoryAware, ComponentAware {

   /**
    * A name and the bean (or bean reference) to register under that name
    */
   public static class GlobalBean {
      private String _name;
      private Object _globalBean;

      public GlobalBean(String name, Object globalBean) {
         this._name = name;
         this._globalBean = globalBean;
      }

      public GlobalBean() {}

      public Object getGlobalBean() {
         return _globalBean;
      }

      public void setGlobalBean(Object globalBean) {
         this._globalBean = globalBean;
      }

      public String getName() {
         return _name;
      }

      public void setName(String name) {
         this._name = name;
      }
   }

   private Component _component;
   private BeanFactory _beanFactory;

   /**
    * Keyed by name, so a later GlobalBean with the same name replaces an earlier one.
    */
   private final Map<String, Object> _globalBeans = new HashMap<String, Object>();

   /** {@inheritDoc} */
   public void setComponent(Component component) {
      this._component = component;
   }

   
   public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
      this._beanFactory = beanFactory;
   }

   /**
    * Registers global beans with the parent beans
    *
    * @param beanFactory
    */
   public void registerGlobalBeans(ConfigurableListableBeanFactory beanFactory) {
      // Registers this component's beans first and then walks up the parent chain.
      // registerSingleton fails on a name already registered, so names must be unique across the
      // whole chain.
      for (Map.Entry<String, Object> entry : _globalBeans.entrySet()) {
         Object globalBean = entry.getValue();
         // References resolve against this component's own factory, not the target factory. The
         // resulting instance is what gets registered.
         if (globalBean instanceof RuntimeBeanReference) {
            RuntimeBeanReference ref = (RuntimeBeanReference) globalBean;
            globalBean = _beanFactory.getBean(ref.getBeanName());
         }
         beanFactory.registerSingleton(entry.getKey(), globalBean);
      }
      // _component must be set first. The recursion stops at the first component whose
      // getGlobalBeans returns null.
      GlobalBeans parent = _component.getGlobalBeans();
      if (parent != null) {
         parent.registerGlobalBeans(beanFactory);
      }
   }

   
   /**
    * 
    * @see #_globalBeans
    * @param globalBeans
    */
   public void setGlobalBeans(GlobalBean[] globalBeans) {
      // Adds to the beans already held instead of replacing them. A null array throws
      // NullPointerException.
      for (GlobalBean globalBean : globalBeans) {
         _globalBeans.put(globalBean.getName(), globalBean.getGlobalBean());
      }
   }

   /**
    * Gets the global bean body.
    * 
    * Retrieves a global bean body from a registry, registering one if no one is
    * registered
    * 
    * @param registry
    * @return
    */
   public static BeanDefinition getOrCreateBeanDefinition(BeanDefinitionRegistry registry) {
      BeanDefinition bd;
      // Reuses an existing definition, so repeated calls share one GlobalBeans bean per registry.
      // A new definition starts with an empty globalBeans array for callers to fill.
      if (registry.containsBeanDefinition(ComponentConstants.GLOBAL_BEANS_NAME)) {
         bd = registry.getBeanDefinition(ComponentConstants.GLOBAL_BEANS_NAME);
      } else {
         BeanDefinitionBuilder bdh = BeanDefinitionBuilder.rootBeanDefinition(GlobalBeans.class);
         bdh.setScope(BeanDefinition.SCOPE_SINGLETON);
         bdh.addPropertyValue("globalBeans", new GlobalBean[0]);
         bd = bdh.getBeanDefinition();
         registry.registerBeanDefinition(ComponentConstants.GLOBAL_BEANS_NAME, bd);
      }
      return bd;
   }
}
