/*
 * Resolves placeholders in every bean definition of a Spring bean factory before any bean is
 * created, using values read from a DataAccessor. postProcessBeanFactory builds a new
 * PlaceholderResolverCollector around a PlaceholderResolverImpl configured with the accessor,
 * prefix and suffix. It then runs MyBeanDefinitionVisitor over each definition except this
 * processor's own. The visitor rewrites the class name and depends-on list itself, then lets the
 * base visitor walk the rest, sending strings, typed strings and bean references through
 * resolveValue. Accessor, prefix and suffix must be set before the factory is post-processed, and
 * the collector can only be read afterwards.
 */
package com.linkedin.spring.core;

import com.linkedin.spring.log.LiSpringLog;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionVisitor;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.xeril.log.Log;
import org.xeril.util.data.DataAccessor;

public class PropertyAccessorFactoryPostProcessor implements BeanFactoryPostProcessor, BeanNameAware, BeanFactoryAware
{
   public static final String         MODULE = PropertyAccessorFactoryPostProcessor.class.getName();
   public static final Log            log    = LiSpringLog.getLog(MODULE);
   private String                     _beanName;
   private BeanFactory                _beanFactory;
   private DataAccessor               _propertyAccessor;
   /**
    * The prefix and suffix are read only when postProcessBeanFactory runs, so changing them
    * afterwards has no effect on definitions already processed.
    */
   private String                     _placeholderPreffix    = PlaceholderResolver.DEFAULT_PLACEHOLDER_PREFIX;
   private String                     _placeholderSuffix     = PlaceholderResolver.DEFAULT_PLACEHOLDER_SUFFIX;
   /**
    * Null until postProcessBeanFactory runs; it is replaced on every run, so getCollector reflects
    * only the latest one.
    */
   private PlaceholderResolverCollector _collector;

   public PropertyAccessorFactoryPostProcessor()
   {

   }

   public PropertyAccessorFactoryPostProcessor(DataAccessor propertyAccessor)
   {
      _propertyAccessor = propertyAccessor;
   }

   public DataAccessor getPropertyAccessor()
   {
      return _propertyAccessor;
   }

   public void setPropertyAccessor(DataAccessor propertyAccessor)
   {
      _propertyAccessor = propertyAccessor;
   }

   public void setBeanName(String beanName)
   {
      _beanName = beanName;
   }

   public void setBeanFactory(BeanFactory beanFactory)
   {
      _beanFactory = beanFactory;
   }

   public String getPlaceholderPreffix()
   {
      return _placeholderPreffix;
   }

   public void setPlaceholderPreffix(String placeholderPreffix)
   {
      _placeholderPreffix = placeholderPreffix;
   }

   public String getPlaceholderSuffix()
   {
      return _placeholderSuffix;
   }

   public void setPlaceholderSuffix(String placeholderSuffix)
   {
      _placeholderSuffix = placeholderSuffix;
   }

   public PlaceholderResolverCollector getCollector()
   {
      return _collector;
   }

   public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException
   {
      // The collector is what the visitor resolves through, so every lookup made during this pass
      // goes through it.
      _collector = new PlaceholderResolverCollector(new PlaceholderResolverImpl(_propertyAccessor, _placeholderPreffix, _placeholderSuffix));
      BeanDefinitionVisitor visitor = new MyBeanDefinitionVisitor(_collector);

      String[] beanNames = beanFactory.getBeanDefinitionNames();
      for(String beanName : beanNames)
      {
         // Check that we're not parsing our own bean definition.
         if(!(beanName.equals(_beanName) && beanFactory.equals(_beanFactory)))
         {
            // The skip needs both the name and the factory to match what Spring injected, so a
            // bean with the same name in a different factory is still visited.
            BeanDefinition bd = beanFactory.getBeanDefinition(beanName);
            try
            {
               visitor.visitBeanDefinition(bd);
            }
            catch(BeanDefinitionStoreException ex)
            {
               // Rewrapping adds the resource description and bean name of the failing definition
               // to the error.
               throw new BeanDefinitionStoreException(bd.getResourceDescription(), beanName, ex);
            }
         }
      }
   }

   /**
    * Resolves placeholders through the resolver it is given rather than through Spring's string
    * resolution, so a placeholder can become a non-string object.
    */
   private static class MyBeanDefinitionVisitor extends BeanDefinitionVisitor
   {
      private final PlaceholderResolver _placeholderResolver;

      public MyBeanDefinitionVisitor(PlaceholderResolver placeholderResolver)
      {
         _placeholderResolver = placeholderResolver;
      }

      @Override
      public void visitBeanDefinition(BeanDefinition beanDefinition)
      {
         // The class name and depends-on list are rewritten only for AbstractBeanDefinition; any
         // other definition goes straight to the base visit.
         if(beanDefinition instanceof AbstractBeanDefinition)
         {
            AbstractBeanDefinition abd = (AbstractBeanDefinition) beanDefinition;

            // The resolved value is cast to String, so a placeholder used as a class name must
            // resolve to a string.
            abd.setBeanClassName((String) _placeholderResolver.resolveProperty(abd.getBeanClassName()));

            String[] dependsOn = abd.getDependsOn();
            // A null or empty depends-on array is left as it is.
            if(dependsOn != null && dependsOn.length > 0)
            {
               List<String> newDependsOn = new ArrayList<String>();
               for(String beanName : dependsOn)
               {
                  Object bean = _placeholderResolver.resolveProperty(beanName);
                  // An entry is kept as the name it resolves to; one resolving to null or to a
                  // non-string object is dropped from depends-on.
                  if(bean instanceof String)
                  {
                     newDependsOn.add((String) bean);
                  }
               }

               // Example: {"${a}", "b"}, where "${a}" resolves to "x" and "b" resolves to "b",
               // becomes {"x", "b"}.
               abd.setDependsOn(newDependsOn.toArray(new String[newDependsOn.size()]));
            }
         }

         // The base visit runs after the rewrite; because resolveStringValue returns its input,
         // the base pass leaves the already-resolved class name as it is.
         super.visitBeanDefinition(beanDefinition);
      }

      @Override
      protected Object resolveValue(Object value)
      {
         // Plain strings, such as list or map entries, are resolved directly and may come back as
         // any object.
         if(value instanceof String)
         {
            return _placeholderResolver.resolveProperty((String) value);
         }
         else if(value instanceof TypedStringValue)
         {
            TypedStringValue typedStringValue = (TypedStringValue) value;
            if(typedStringValue.getValue() != null)
            {
               // The resolved object is returned in place of the TypedStringValue itself.
               return _placeholderResolver.resolveProperty(typedStringValue.getValue());
            }
            else
            {
               // A typed string that holds null resolves to null.
               return null;
            }
         }
         else if(value instanceof RuntimeBeanReference)
         {
            RuntimeBeanReference rbr = (RuntimeBeanReference) value;
            Object bean = _placeholderResolver.resolveProperty(rbr.getBeanName());
            // This is an identity test: a reference is replaced only when the resolver returns a
            // different object than the name it was given. For example, a ref "${db}" that
            // resolves to an object puts that object in place of the reference, while an unchanged
            // name falls through to the base handling.
            if(bean != rbr.getBeanName())
            {
               return bean;
            }
         }

         return super.resolveValue(value);
      }

      /**
       * Does nothing; placeholders are resolved in resolveValue instead.
       */
      protected String resolveStringValue(String strVal) throws BeansException
      {
         return strVal;
      }
   }

}
