/*
 * Builds a bean definition for ComponentsDescriptor from an instanceDescriptors XML element. Each
 * direct child element named instance is parsed as a Spring map through the parser delegate, and
 * its keys are reduced to plain Strings. The resulting maps, in document order, become the list
 * set as the descriptor's instances property.
 */
package com.linkedin.spring.core.parser;

import com.linkedin.spring.util.ComponentsDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InstanceDescriptorsBeanDefinitionParser extends AbstractBeanDefinitionParser
{

    public static final String INSTANCE_DESCRIPTORS_TAG = "instanceDescriptors";

    public static final String INSTANCE_TAG = "instance";
    
    @Override
    protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext)
    {
        List<Map<String, Object>> instances = new ArrayList<Map<String, Object>>();
        // This root definition is the one returned; the collected list is attached to it only
        // after the loop.
        BeanDefinitionBuilder bd = BeanDefinitionBuilder.rootBeanDefinition(ComponentsDescriptor.class);
        
        NodeList nl = element.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
        {
            Node node = nl.item(i);
            // Text, comment and whitespace nodes between tags are skipped, and only direct
            // children are examined, so nested instance elements are never reached.
            if (node instanceof Element) 
            {
                if (INSTANCE_TAG.equals(node.getLocalName())) 
                {
                    // This throwaway definition only satisfies the containing-bean argument of
                    // parseMapElement; it is never registered or returned.
                    BeanDefinitionBuilder ibd = BeanDefinitionBuilder.genericBeanDefinition();
                    @SuppressWarnings("unchecked")
                    Map<Object, Object> map = parserContext.getDelegate().parseMapElement((Element) node,ibd.getBeanDefinition());
                    Map<String, Object> filteredMap = new HashMap<String, Object>();
                    for (Map.Entry<Object, Object> entry : map.entrySet())
                    {
                        String key;
						// Keys arrive either as plain Strings or as TypedStringValue wrappers, and
						// both collapse to the same String, so key "a" gives "a" either way; any
						// other key type aborts the whole parse.
						if (entry.getKey() instanceof String)
                        {
                            key = (String) entry.getKey();
                        }
						else if (entry.getKey() instanceof TypedStringValue)
						{
							key = ((TypedStringValue) entry.getKey()).getValue();
						}
                        else
                        {
                            throw new IllegalArgumentException("Keys in instance descriptors must be strings."+
                                                               "["+entry.getKey().toString() +"] is not a valid key.");
                        }
                        // If two keys collapse to the same String, the later one in the map's
                        // iteration order replaces the earlier value; values are stored as parsed.
                        filteredMap.put(key, entry.getValue());
                    }
                    instances.add(filteredMap);
                }
            }
        }
        
        // With no instance children this is an empty list.
        bd.addPropertyValue("instances", instances);
        return bd.getBeanDefinition();
    }
}
