/*
 * An XML application context that loads its bean definitions from the given resources. Each time
 * Spring asks for its configuration resources, it builds a new array that wraps every resource in
 * a LinToSpringResourceAdapter, in the order they were passed.
 */
package com.linkedin.spring.core;

import org.springframework.context.support.AbstractXmlApplicationContext;
import org.xeril.util.io.resource.Resource;

public class ResourceXmlApplicationContext extends AbstractXmlApplicationContext
{
   private final Resource[] _resources;

   public ResourceXmlApplicationContext(Resource... resources)
   {
      _resources = resources;
   }

   protected org.springframework.core.io.Resource[] getConfigResources()
   {
      org.springframework.core.io.Resource[] resources = new org.springframework.core.io.Resource[_resources.length];

      for(int i = 0; i < _resources.length; i++)
      {
         resources[i] = new LinToSpringResourceAdapter(_resources[i]);
      }

      return resources;
   }
}
