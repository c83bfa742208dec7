/*
 * Creates one editor each for URL, Timespan, MemorySize, Resource and IDMultiRange, and puts the
 * same instances into every registry Spring passes to registerCustomEditors. The Resource editor
 * exists only when a ResourceManager is supplied, so without one Resource properties get no editor
 * from this registrar. Registration goes through a helper that picks shared registration when the
 * registry supports it.
 */
package com.linkedin.spring.core;

import com.linkedin.spring.editors.IDMultiRangeEditor;
import com.linkedin.spring.editors.MemorySizeEditor;
import com.linkedin.spring.editors.ResourceEditor;
import com.linkedin.spring.editors.TimespanEditor;
import com.linkedin.spring.editors.URLEditor;
import com.linkedin.util.partitions.IDMultiRange;

import java.beans.PropertyEditor;

import org.springframework.beans.PropertyEditorRegistrar;
import org.springframework.beans.PropertyEditorRegistry;
import org.springframework.beans.PropertyEditorRegistrySupport;
import org.xeril.util.MemorySize;
import org.xeril.util.clock.Timespan;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceManager;
import org.xeril.util.url.URL;
import org.xeril.util.url.URLBuilder;

public class ComponentPropertyEditorRegistrar implements PropertyEditorRegistrar
{


  private final PropertyEditor _urlEditor;
  private final PropertyEditor _timespanEditor;
  private final PropertyEditor _memorySizeEditor;
  private final PropertyEditor _resourceEditor;
  private final PropertyEditor _idMultiRangeEditor;


  /**
   * resourceManager may be null, and then _resourceEditor stays null and Resource registration is
   * skipped.
   */
  public ComponentPropertyEditorRegistrar(ResourceManager resourceManager)
  {
    _urlEditor        = new URLEditor();
    _timespanEditor   = new TimespanEditor();
    _memorySizeEditor = new MemorySizeEditor();

    if (resourceManager != null)
    {
      _resourceEditor = new ResourceEditor(resourceManager);
    }
    else
    {
      _resourceEditor = null;
    }
    _idMultiRangeEditor = new IDMultiRangeEditor();
  }

  @SuppressWarnings("unchecked")
  public void registerCustomEditors(PropertyEditorRegistry propertyEditorRegistry)
  {
    registerCustomEditor(propertyEditorRegistry, URL.class, _urlEditor);
    // URL and URLBuilder share one editor instance. Every editor is the same object for each
    // registry this registrar fills, so each is registered as shared: Spring then converts with it
    // under its lock, and beans built on several threads don't race on its value.
    registerCustomEditor(propertyEditorRegistry, URLBuilder.class, _urlEditor);
    registerCustomEditor(propertyEditorRegistry, Timespan.class, _timespanEditor);
    registerCustomEditor(propertyEditorRegistry, MemorySize.class, _memorySizeEditor);
    registerCustomEditor(propertyEditorRegistry, Resource.class, _resourceEditor);
    registerCustomEditor(propertyEditorRegistry, IDMultiRange.class, _idMultiRangeEditor);
  }

  /**
   * A null editor is skipped silently, which covers the missing Resource editor. Registries
   * extending PropertyEditorRegistrySupport get shared registration.
   */
  private void registerCustomEditor(PropertyEditorRegistry propertyEditorRegistry,
                                    @SuppressWarnings("rawtypes") Class customEditorClass,
                                    PropertyEditor propertyEditor)
  {
    if (propertyEditor != null)
    {
      if (propertyEditorRegistry instanceof PropertyEditorRegistrySupport)
      {
        ((PropertyEditorRegistrySupport) propertyEditorRegistry).registerSharedEditor(customEditorClass, propertyEditor);
      }
      else
      {
        // Registries without shared-editor support get the same instance as an ordinary custom
        // editor.
        propertyEditorRegistry.registerCustomEditor(customEditorClass, propertyEditor);
      }
    }
  }
}
