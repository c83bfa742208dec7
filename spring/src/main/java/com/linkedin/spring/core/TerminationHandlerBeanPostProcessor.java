/*
 * A BeanPostProcessor that passes each bean implementing Terminable to a TerminationHandler before
 * the bean's initialization callbacks, and returns every bean unchanged. The timeout accessors
 * delegate to the handler, so a handler must be set first; the no-argument constructor leaves it
 * null.
 */
package com.linkedin.spring.core;

import com.linkedin.spring.log.LiSpringLog;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.xeril.log.Log;
import org.xeril.util.Terminable;

public class TerminationHandlerBeanPostProcessor implements BeanPostProcessor
{   
   public static final String MODULE = TerminationHandlerBeanPostProcessor.class.getName();
   public static final Log log = LiSpringLog.getLog(MODULE);

   private TerminationHandler _terminationHandler;
   
   public TerminationHandlerBeanPostProcessor()
   {   
   }
   
   public TerminationHandlerBeanPostProcessor(TerminationHandler terminationHandler)
   {
      _terminationHandler = terminationHandler;
   }
   
   public long getTerminationTimeout()
   {
      return _terminationHandler.getTerminationTimeout();
   }
   
   public void setTerminationTimeout(long terminationTimeout)
   {
      _terminationHandler.setTerminationTimeout(terminationTimeout);
   }

   public Object postProcessBeforeInitialization(Object bean, String name) throws BeansException
   {
      if(bean instanceof Terminable)
      {
         // Registration happens before initialization, so a bean whose init callback later fails
         // has already been registered. The handler ignores a repeat registration of the same
         // instance.
         _terminationHandler.registerTerminable((Terminable)bean);
      }
      return bean;
   }

   public Object postProcessAfterInitialization(Object bean, String name) throws BeansException
   {
      // Nothing is done after initialization.
      return bean;     
   }

   public TerminationHandler getTerminationHandler()
   {
      return _terminationHandler;
   }

   public void setTerminationHandler(TerminationHandler terminationHandler)
   {
      _terminationHandler = terminationHandler;
   }
}
