/*
 * Handles the componentExport element, which is allowed at most once per registry. It registers a
 * DynamicAlias definition under the fixed id "__main__" whose currentBean is the main attribute.
 * Before that definition is returned, it registers a singleton "lispring:exportableBeans" holding
 * the set of bean names taken from the beanExport children. A second componentExport against the
 * same registry finds "__main__" already defined and throws.
 */
package com.linkedin.spring.core.parser;

import com.linkedin.spring.core.DynamicAlias;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.SingletonBeanRegistry;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse componentExport element.
 */
public
class ComponentExportBeanDefinitionParser
	extends AbstractBeanDefinitionParser
{
	public static final String COMPONENT_EXPORT_ELEMENT = "componentExport";

	public static final String MAIN_ATTRIBUTE = "main";

	public static final String BEAN_EXPORT_ELEMENT = "beanExport";

	public static final String BEAN_ATTRIBUTE = "bean";

	protected
	AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext)
	{
		// This check runs before anything is registered, so a duplicate fails without adding the
		// exportable-beans singleton.
		if (parserContext.getRegistry().containsBeanDefinition("__main__"))
		{
			BeanDefinition b = parserContext.getRegistry().getBeanDefinition("__main__");
			throw new BeanDefinitionStoreException(
				"'main' component already defined as " + b + " while processing " + element + " registry is " + Arrays
					.asList(parserContext.getRegistry().getBeanDefinitionNames()));
		}

		String mainBean = element.getAttribute(MAIN_ATTRIBUTE);

		BeanDefinitionBuilder bd = BeanDefinitionBuilder.rootBeanDefinition(DynamicAlias.class);
		bd.addPropertyValue("currentBean", mainBean);

		// The registry must also be a SingletonBeanRegistry, as Spring's
		// DefaultListableBeanFactory is, or this cast fails.
		SingletonBeanRegistry sbr = (SingletonBeanRegistry) parserContext.getRegistry();
		sbr.registerSingleton("lispring:exportableBeans", parseSubElement(element));

		return bd.getBeanDefinition();
	}

	private
	Set<String> parseSubElement(Element element)
	{
		// A set is used, so a bean named by several beanExport children appears once.
		Set<String> exportableBeans = new HashSet<String>();
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);
			// Only direct beanExport element children count; nested or other elements are ignored.
			if (node instanceof Element && BEAN_EXPORT_ELEMENT.equals(node.getLocalName()))
			{
				Element child = (Element) node;
				exportableBeans.add(child.getAttribute(BEAN_ATTRIBUTE));
			}
		}

		return exportableBeans;
	}

	protected
	String resolveId(
		Element element,
		AbstractBeanDefinition definition,
		ParserContext parserContext)
	{
		// The fixed id ignores any id attribute, and it is this name that the duplicate check in
		// parseInternal looks for.
		return "__main__";
	}
}
