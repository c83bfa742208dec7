/*
 * Lets Spring bind text properties as Timespan values, parsed by Timespan.parseTimespan.
 */
package com.linkedin.spring.editors;

import java.beans.PropertyEditorSupport;

import org.xeril.util.clock.Timespan;

public class TimespanEditor extends PropertyEditorSupport
{
	@Override
	public void setAsText(String text)
		throws IllegalArgumentException
	{
		setValue(Timespan.parseTimespan(text));
	}
}
