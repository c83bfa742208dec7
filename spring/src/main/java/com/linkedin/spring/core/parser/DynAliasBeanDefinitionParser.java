/*
 * Parses a dynAlias element into a DynamicAlias definition. Its currentBean comes from the
 * current-bean attribute. The definition is registered under the new-bean attribute instead of the
 * element's id.
 */
package com.linkedin.spring.core.parser;

import com.linkedin.spring.core.DynamicAlias;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Parser for &lt;lin:dynAlias&gt;.
 */
public
class DynAliasBeanDefinitionParser
	extends AbstractBeanDefinitionParser
{
	public static final String DYN_ALIAS_ELEMENT = "dynAlias";

	public static final String CURRENT_BEAN_ATTRIBUTE = "current-bean";

	public static final String NEW_BEAN_ATTRIBUTE = "new-bean";

	protected
	AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext)
	{
		String currentBean = element.getAttribute(CURRENT_BEAN_ATTRIBUTE);

		BeanDefinitionBuilder bd = BeanDefinitionBuilder.rootBeanDefinition(DynamicAlias.class);
		bd.addPropertyValue("currentBean", currentBean);

		return bd.getBeanDefinition();
	}

	protected
	String resolveId(
		Element element,
		AbstractBeanDefinition definition,
		ParserContext parserContext)
	{
		// This overrides the usual id lookup. For example, current-bean="a" with new-bean="b"
		// registers the alias definition under "b".
		return element.getAttribute(NEW_BEAN_ATTRIBUTE);
	}
}
