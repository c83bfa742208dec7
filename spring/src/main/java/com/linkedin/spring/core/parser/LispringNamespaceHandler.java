package com.linkedin.spring.core.parser;

import com.linkedin.spring.log.LiSpringLog;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;
import org.xeril.log.Log;

/**
 * Maps element and attribute names of this namespace to their parsers and decorators. Spring calls
 * init once before any element is parsed.
 */
public class LispringNamespaceHandler extends NamespaceHandlerSupport
{
	
	/** Qualified class name of this class used by logger names */
    public static final String MODULE = LispringNamespaceHandler.class.getName();

    /** Internal logger */
    public static final Log log = LiSpringLog.getLog(MODULE);
  
	public void init() 
	{
		// Bean definition parsers
		registerBeanDefinitionParser("bean", new BeanBeanDefinitionParser());
		registerBeanDefinitionParser("component", new ComponentBeanDefinitionParser());
		registerBeanDefinitionParser("componentsList", new ComponentsListBeanDefinitionParser());
		registerBeanDefinitionParser(InstanceDescriptorsBeanDefinitionParser.INSTANCE_DESCRIPTORS_TAG, new InstanceDescriptorsBeanDefinitionParser());
		
		// Bean definition decorators
		registerBeanDefinitionDecorator("config", new ConfigBeanDefinitionParser());
		// dynAlias and componentExport are registered as element parsers, the same way as the
		// elements above.
		registerBeanDefinitionParser("dynAlias", new DynAliasBeanDefinitionParser());
		registerBeanDefinitionParser("componentExport", new ComponentExportBeanDefinitionParser());
		
		
		// Bean definition decorators for attributes
		registerBeanDefinitionDecoratorForAttribute("global", new GlobalBeanDefinitionDecorator());
	}

}
