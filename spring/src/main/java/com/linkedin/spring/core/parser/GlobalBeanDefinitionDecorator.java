package com.linkedin.spring.core.parser;

import com.linkedin.spring.core.GlobalBeans;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.xml.BeanDefinitionDecorator;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.xeril.util.Utils;

/**
 * Decorates beans with the 'global' attribute.  Beans whose 'global' attribute is "true" are added to the
 * globalBeans definition under their own bean name.
 */
public
class GlobalBeanDefinitionDecorator
	implements BeanDefinitionDecorator
{

	public static final String GLOBAL_ATTRIBUTE_NAME = "global";

	/**
	 * Handles the global attribute. Only the exact, case-sensitive value "true" adds the bean.
	 */
	public
	BeanDefinitionHolder decorate(
		Node node,
		BeanDefinitionHolder definition,
		ParserContext parserContext)
	{
		Attr attribute = (Attr) node;
		if (attribute.getValue()
					 .equals("true"))
		{
			// Ensure that the globalBeans exists
			BeanDefinition gbDefinition = GlobalBeans.getOrCreateBeanDefinition(parserContext.getRegistry());

			// Append this bean to the globalBeans property
			PropertyValue propertyValue = gbDefinition.getPropertyValues()
													  .getPropertyValue("globalBeans");
			GlobalBeans.GlobalBean[] globalBeans = (GlobalBeans.GlobalBean[]) propertyValue
				.getValue();
			globalBeans = (GlobalBeans.GlobalBean[]) Utils.expandArray(globalBeans, globalBeans.length);

			// The new entry goes into the last slot of the array that expandArray returns. It is
			// keyed by the bean's own name and refers to that name.
			globalBeans[globalBeans.length - 1] =
				new GlobalBeans.GlobalBean(
					definition.getBeanName(),
					new RuntimeBeanReference(definition.getBeanName()));

			// need to re-add the new value.
			gbDefinition.getPropertyValues()
						.addPropertyValue(
							new PropertyValue("globalBeans", globalBeans));
		}

		return definition;
	}

}
