/*
 * Lets Spring bind text properties as MemorySize values, parsed by MemorySize.parseMemorySize.
 */
package com.linkedin.spring.editors;

import java.beans.PropertyEditorSupport;

import org.xeril.util.MemorySize;

public class MemorySizeEditor extends PropertyEditorSupport
{
	@Override
	public void setAsText(String text)
		throws IllegalArgumentException
	{
		setValue(MemorySize.parseMemorySize(text));
	}
}
