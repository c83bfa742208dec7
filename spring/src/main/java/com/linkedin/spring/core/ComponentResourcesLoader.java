/*
 * Lists the spring files and the property files found under one location resource and returns them
 * in a fixed order, sorted by file name and then by URI. The constructor fails at once with
 * ResourceNotFoundException when the location does not exist. An optional set of URIs is excluded
 * from the spring files only, and property files are never filtered by it.
 */
package com.linkedin.spring.core;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

import org.xeril.util.Utils;
import org.xeril.util.io.resource.FilenameEndsWithResourceFilter;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceFilter;
import org.xeril.util.io.resource.ResourceNotFoundException;

public class ComponentResourcesLoader
{

  private static final class ResourceComparator implements Comparator<Resource>
  {
    public final static ResourceComparator INSTANCE = new ResourceComparator();

    public static ResourceComparator instance()
    {
      return INSTANCE;
    }

    /**
     * Equal file names fall back to the full URI, so two "a.spring" files in different directories
     * still get a fixed order.
     */
    public int compare(Resource o1, Resource o2)
    {
      int res = Utils.compare(o1.getFilename(), o2.getFilename());
      if (res == 0)
      {
        res = Utils.compare(o1.toURI(), o2.toURI());
      }
      return res;
    }
  }

  private final Resource _location;

  public final static ResourceFilter SPRING_FILE_RF  = new FilenameEndsWithResourceFilter(ComponentConstants.SPRING_FILE_SUFFIX);
  public final static ResourceFilter PROPERTIES_FILE_RF  = new FilenameEndsWithResourceFilter(ComponentConstants.PROPERTIES_FILE_SUFFIX);
  public final static ResourceFilter SPRING_CONFIG_FILE_RF  = new FilenameEndsWithResourceFilter(ComponentConstants.SPRING_CONFIG_FILE_SUFFIX);

  private final ResourceFilter _springFileResourceFilter;

  public ComponentResourcesLoader(final Resource location) throws IOException
  {
    this(location, null);
  }

  /**
   * With null excludedResources the shared SPRING_FILE_RF filter is used, and otherwise an
   * anonymous filter also rejects any resource whose URI is in the set.
   */
  public ComponentResourcesLoader(final Resource location, final Set<URI> excludedResources) throws IOException
  {
    if(!location.exists()) throw new ResourceNotFoundException(location.toURI());
    _location = location;
    if (excludedResources == null)
    {
      _springFileResourceFilter = SPRING_FILE_RF;
    }
    else
    {
      _springFileResourceFilter = new FilenameEndsWithResourceFilter(ComponentConstants.SPRING_FILE_SUFFIX)
                                  {
                                    @Override
                                    public boolean accept(final Resource resource)
                                    {
                                      return (super.accept(resource) && !excludedResources.contains(resource.toURI()));
                                    }

      };
    }
  }

  /**
   * Unlike getPropertyResources, this passes a null listing through instead of turning it into an
   * empty array.
   */
  public Resource[] getSpringResources() throws IOException
  {
    final Resource[] springResources = _location.list(_springFileResourceFilter);
    return ((springResources != null) ? sort(springResources) : null);
  }

  /**
   * Returns the sorted .springconfig resources followed by the sorted .properties resources.
   */
  public Resource[] getPropertyResources() throws IOException
  {
    // getResources turns a null listing into an empty array, so the length arithmetic below holds
    // when either kind is absent.
    Resource[] springConfigResources = getResources(SPRING_CONFIG_FILE_RF);
    Resource[] propertiesResources   = getResources(PROPERTIES_FILE_RF);

    Resource[] allResources = new Resource[springConfigResources.length + propertiesResources.length];
    System.arraycopy(sort(springConfigResources), 0, allResources, 0, springConfigResources.length);
    System.arraycopy(sort(propertiesResources)  , 0, allResources, springConfigResources.length, propertiesResources.length);
    return allResources;
  }

  private Resource[] getResources(final ResourceFilter resourceFilter) throws IOException
  {
    final Resource[] resources = _location.list(resourceFilter);
    return resources != null ? resources : new Resource[0];
  }

  /**
   * Sorts a copy, so the array returned by list keeps its order.
   */
  private Resource[] sort(Resource[] resources)
  {
    Resource[] temp = new Resource[resources.length];

    System.arraycopy(resources, 0, temp, 0, resources.length);

    Arrays.sort(temp, ResourceComparator.instance());
    return temp;
  }
}
