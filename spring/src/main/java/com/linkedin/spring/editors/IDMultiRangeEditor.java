/*
 * Lets Spring bind text properties to IDMultiRange values by delegating to IDMultiRange.parse.
 */
package com.linkedin.spring.editors;

import com.linkedin.util.partitions.IDMultiRange;

import java.beans.PropertyEditorSupport;

/**
 * Property editor to set IDMultiRange type properties.
 */
public class IDMultiRangeEditor extends PropertyEditorSupport
{
    @Override
    public void setAsText(String text) throws IllegalArgumentException
    {
        setValue(IDMultiRange.parse(text));
    }
}
