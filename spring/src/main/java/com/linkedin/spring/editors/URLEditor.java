/*
 * Lets Spring bind text properties as URLBuilder values created from the given URL text.
 */
package com.linkedin.spring.editors;

import java.beans.PropertyEditorSupport;
import java.net.URISyntaxException;

import org.xeril.util.url.URLBuilder;

public class URLEditor extends PropertyEditorSupport
{
	@Override
	public void setAsText(String text)
		throws IllegalArgumentException
	{
		try
		{
			setValue(URLBuilder.createFromURL(text));
		}
		catch (URISyntaxException e)
		{
			// setAsText cannot throw the checked syntax exception, so it is wrapped as the cause
			// of IllegalArgumentException, the exception the PropertyEditor contract uses for bad
			// text.
			throw new IllegalArgumentException(e);
		}
	}
}
