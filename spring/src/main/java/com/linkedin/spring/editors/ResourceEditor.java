/*
 * Converts between text and Resource for Spring property binding. Text is resolved through the
 * ResourceLoader given at construction, and getAsText renders the stored Resource back as its URI
 * string.
 */
package com.linkedin.spring.editors;

import com.linkedin.spring.log.LiSpringLog;

import java.beans.PropertyEditorSupport;

import org.xeril.log.Log;
import org.xeril.util.io.resource.Resource;
import org.xeril.util.io.resource.ResourceLoader;

public class ResourceEditor extends PropertyEditorSupport
{
    
    /** Qualified class name of this class used by logger names */
    public static final String MODULE = ResourceEditor.class.getName();

    /** Internal logger */
    public static final Log log = LiSpringLog.getLog(MODULE);
	
	private final ResourceLoader _resourceLoader;
		
	public ResourceEditor(ResourceLoader resourceLoader)
	{
		_resourceLoader = resourceLoader;
	}
	
	@Override
	public void setAsText(String text)
		throws IllegalArgumentException
	{
	    Resource resource = _resourceLoader.getResource(text).chroot(".");
	    // The guard means the message string is built only when debug logging is on.
	    if (log.isDebugEnabled())
	    {
	        log.debug("Resolved " + text + " as " + resource);
	    }
	    setValue(resource);
	}
	
	@Override
	public String getAsText()
	{
		return ((Resource) getValue()).toURI().toString();
	}
}
