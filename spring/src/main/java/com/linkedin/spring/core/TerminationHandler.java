/*
 * Collects Terminable objects and, when runTermination is called directly or Spring destroys this
 * bean, shuts each one down and then destroys it. Registration goes by identity: registering the
 * same instance again only raises its count and adds no second entry. For each entry, a
 * Shutdownable is shut down and waited on, then a Destroyable is destroyed. A failure is logged
 * and the sequence moves on to the next entry. The list is never cleared, so a second
 * runTermination repeats the whole sequence.
 */
package com.linkedin.spring.core;

import com.linkedin.spring.log.LiSpringLog;

import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.DisposableBean;
import org.xeril.log.Log;
import org.xeril.util.Destroyable;
import org.xeril.util.Shutdownable;
import org.xeril.util.Terminable;
import org.xeril.util.Utils;

/**
 * Shuts down and destroys the registered terminables, in reverse order of registration.
 */
public class TerminationHandler implements DisposableBean
{
   public static final String    MODULE = TerminationHandler.class.getName();
   public static final Log       log    = LiSpringLog.getLog(MODULE);

   /**
    * The head holds the most recently registered terminable.
    */
   private final List<Terminable> _terminable = new LinkedList<Terminable>();
   /**
    * A value of zero or less (zero by default) means the wait has no timeout.
    */
   private long                _terminationTimeout;
   /**
    * Keyed by identity rather than equals, so two equal but distinct objects are both registered.
    */
   private final IdentityHashMap<Object, Integer> _registeredForTermination = new IdentityHashMap<Object, Integer>();

   public TerminationHandler()
   {
      if(log.isDebugEnabled())
      {
         log.debug("creating termination handler " + Utils.shortIdentityString(this));
      }
   }

   /**
    * Returns true only the first time an instance is seen; later calls only increase its count.
    */
   private boolean registerBean(Object bean)
   {
      Integer count = _registeredForTermination.get(bean);
      if(count == null)
      {
         _registeredForTermination.put(bean, 1);
         return true;
      }
      else
      {
         _registeredForTermination.put(bean, count + 1);
         return false;
      }
   }

   public void destroy() throws Exception
   {
      // used when this class is used in a spring beans file
      runTermination();
   }

   public void registerTerminable(Terminable terminable)
   {
      if(registerBean(terminable))
      {
         if(log.isDebugEnabled())
         {
            log.debug(Utils.shortIdentityString(this) + " => registering " + Utils.identityString(terminable));
         }
         // Inserting at the head makes the loop in runTermination visit the newest registration
         // first.
         _terminable.add(0, terminable);
      }
      else
      {
         if(log.isDebugEnabled())
         {
            log.debug(Utils.shortIdentityString(this) + " => already registered " + Utils.identityString(terminable));
         }
      }
   }

   public void runTermination()
   {
      if(log.isDebugEnabled())
      {
         log.debug("Starting termination sequence");
      }

      // An object that is both Shutdownable and Destroyable is shut down and waited on before it
      // is destroyed.
      for(Terminable terminable : _terminable)
      {
         if(terminable instanceof Shutdownable)
         {
            shutdown((Shutdownable) terminable);
         }

         if(terminable instanceof Destroyable)
         {
            destroy((Destroyable) terminable);
         }
      }

      if(log.isDebugEnabled())
      {
         log.debug("Termination sequence completed");
      }
   }

   private void shutdown(Shutdownable shutdownable)
   {
      try
      {
         if(log.isDebugEnabled())
         {
            log.debug(Utils.shortIdentityString(this) + " => Shutting down " + Utils.identityString(shutdownable));
         }

         shutdownable.shutdown();

         // A positive timeout uses the bounded wait; otherwise the wait has no limit.
         if(_terminationTimeout > 0L)
         {
            shutdownable.waitForShutdown(_terminationTimeout);
         }
         else
         {
            shutdownable.waitForShutdown();
         }

         if(log.isDebugEnabled())
         {
            log.debug(Utils.shortIdentityString(this) + " => Shutdown complete: " + Utils.identityString(shutdownable));
         }
      }
      catch(Throwable th)
      {
         // Catching Throwable lets the remaining terminables still be processed when one of them
         // fails.
         log.error("Exception while shutting down " + Utils.identityString(shutdownable), th);
      }
   }

   private void destroy(Destroyable destroyable)
   {
      try
      {
         if(log.isDebugEnabled())
         {
            log.debug(Utils.shortIdentityString(this) + " => Destroying " + Utils.identityString(destroyable));
         }

         destroyable.destroy();

         if(log.isDebugEnabled())
         {
            log.debug(Utils.shortIdentityString(this) + " => Destroy complete: " + Utils.identityString(destroyable));
         }
      }
      catch(Throwable th)
      {
         // Destroy failures are handled the same way as shutdown failures: they are logged and the
         // loop continues.
         log.error("Exception while destroying " + Utils.identityString(destroyable), th);
      }
   }

   public long getTerminationTimeout()
   {
      return _terminationTimeout;
   }

   public void setTerminationTimeout(long terminationTimeout)
   {
      _terminationTimeout = terminationTimeout;
   }

}
