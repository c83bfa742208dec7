/*
 * Plugs the custom XML namespace into Spring. init registers each handler under the element or
 * attribute name constant from its own class, and NamespaceHandlerSupport then dispatches each
 * element it meets to the handler registered for that local name.
 */
package com.linkedin.spring.core.parser;

import com.linkedin.spring.log.LiSpringLog;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;
import org.xeril.log.Log;

public class LispringNamespaceHandler extends NamespaceHandlerSupport
{
	
	/** Qualified class name of this class used by logger names */
    public static final String MODULE = LispringNamespaceHandler.class.getName();

    /** Internal logger */
    public static final Log log = LiSpringLog.getLog(MODULE);
  
	/**
	 * Spring calls this before parsing any element of the namespace, so an element whose handler
	 * is not registered here cannot be parsed.
	 */
	public void init() 
	{
		// Bean definition parsers
		registerBeanDefinitionParser(BeanBeanDefinitionParser.BEAN_ELEMENT, new BeanBeanDefinitionParser());
		registerBeanDefinitionParser(ComponentBeanDefinitionParser.COMPONENT_ELEMENT, new ComponentBeanDefinitionParser());
		registerBeanDefinitionParser(ComponentsListBeanDefinitionParser.COMPONENTS_LIST_ELEMENT, new ComponentsListBeanDefinitionParser());
		// instanceDescriptors elements yield ComponentsDescriptor definitions.
		registerBeanDefinitionParser(InstanceDescriptorsBeanDefinitionParser.INSTANCE_DESCRIPTORS_TAG, new InstanceDescriptorsBeanDefinitionParser());
		
		// Bean definition decorators
		registerBeanDefinitionDecorator(ConfigBeanDefinitionParser.CONFIG_ELEMENT, new ConfigBeanDefinitionParser());
		registerBeanDefinitionParser(DynAliasBeanDefinitionParser.DYN_ALIAS_ELEMENT, new DynAliasBeanDefinitionParser());
		registerBeanDefinitionParser(ComponentExportBeanDefinitionParser.COMPONENT_EXPORT_ELEMENT, new ComponentExportBeanDefinitionParser());
		
		
		// Bean definition decorators for attributes
		registerBeanDefinitionDecoratorForAttribute(GlobalBeanDefinitionDecorator.GLOBAL_ATTRIBUTE_NAME, new GlobalBeanDefinitionDecorator());
	}

}
