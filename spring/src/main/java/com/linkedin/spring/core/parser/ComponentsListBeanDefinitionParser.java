/*
 * Turns a componentsList element into a ComponentsListFactoryBean definition. parseInternal walks
 * the element's children and passes each common child to parseCommonElement, which hands its wire
 * children to parseWireElement. Both fill the two maps that parseInternal creates and later sets
 * as commonWiredBeans and commonWiredProperties. The remaining bean properties come from the
 * element's attributes and from the reader's current resource. Depends-on names, the scope and
 * every common wired bean are then added to the definition.
 */
package com.linkedin.spring.core.parser;

import com.linkedin.spring.core.ComponentsListFactoryBean;
import com.linkedin.spring.core.LinToSpringResourceAdapter;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.BeanDefinitionParserDelegate;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser for &lt;lin:componentsList&gt;.
 */
public
class ComponentsListBeanDefinitionParser
	extends AbstractBeanDefinitionParser
{
	public static final String COMPONENTS_LIST_ELEMENT = "componentsList";

	public static final String COMMON_ELEMENT = "common";

	public static final String DESCRIPTORS_REF_ATTRIBUTE = "descriptors-ref";

	public static final String LOCATION_ATTRIBUTE = "location";

	public static final String WIRE_ELEMENT = "wire";

	public static final String RETURN_ATTRIBUTE = "return";

	public static final String BEAN_NAME_ATTRIBUTE = "bean-name";

	public static final String BEAN_VALUE_ATTRIBUTE = "bean-value";

	public static final String PROPERTY_NAME_ATTRIBUTE = "property-name";

	public static final String PROPERTY_VALUE_ATTRIBUTE = "property-value";

	/**
	 * Like the component parser, but only common children are read. Their wires become defaults
	 * passed to ComponentsListFactoryBean.
	 */
	protected
	AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext)
	{
		String locationName = element.getAttribute(LOCATION_ATTRIBUTE);
		String componentName = element.getAttribute("id");

		// The definition holds these two maps themselves, so every entry must be added before
		// parseInternal returns.
		Map<String, RuntimeBeanReference> commonWiredBeans = new HashMap<String, RuntimeBeanReference>();
		Map<String, Object> commonWiredProperties = new HashMap<String, Object>();

		// The cast runs before any child is parsed, so a reader whose resource is not a
		// LinToSpringResourceAdapter fails here with a ClassCastException.
		LinToSpringResourceAdapter resource =
			(LinToSpringResourceAdapter) parserContext.getReaderContext().getResource();

		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);
			if (node instanceof Element)
			{
				// Several common children may appear. Each one adds to the same two maps, so a
				// name that is repeated in a later common block replaces the earlier entry.
				if (COMMON_ELEMENT.equals(node.getLocalName()))
				{
					parseCommonElement((Element) node, commonWiredBeans, commonWiredProperties);
				}
			}
		}

		// The "__main__" default matches the id used by componentExport.
		String returnName =
			element.hasAttribute(RETURN_ATTRIBUTE) ? element.getAttribute(RETURN_ATTRIBUTE) : "__main__";

		// descriptors-ref is the only source for the descriptors reference. When the attribute is
		// absent the name is null.
		String descriptorsRef =
			element.hasAttribute(DESCRIPTORS_REF_ATTRIBUTE) ? element.getAttribute(DESCRIPTORS_REF_ATTRIBUTE) : null;

		BeanDefinitionBuilder bd = BeanDefinitionBuilder.rootBeanDefinition(ComponentsListFactoryBean.class);
		bd.addPropertyValue("beanName", componentName);
		bd.addPropertyValue("location", locationName);
		bd.addPropertyValue("returnName", returnName);
		bd.addPropertyValue("commonWiredBeans", commonWiredBeans);
		bd.addPropertyValue("commonWiredProperties", commonWiredProperties);
		// The parent of the file being read is passed on, so the factory bean can resolve its
		// location relative to that file.
		bd.addPropertyValue("parentLocation", resource.getLinResource().getParentResource());
		// The descriptors property is set as a reference by name, which the container resolves,
		// rather than as a bean object built here.
		bd.addPropertyValue("descriptors", new RuntimeBeanReference(descriptorsRef));
		bd.addPropertyReference("globalBeans", "lispring:globalBeans");

		// Check for possible "dependsOn" attributes
		if (element.hasAttribute(BeanDefinitionParserDelegate.DEPENDS_ON_ATTRIBUTE))
		{
			String dependsOn = element.getAttribute(BeanDefinitionParserDelegate.DEPENDS_ON_ATTRIBUTE);
			// The attribute is split on Spring's bean name delimiters and the pieces are trimmed,
			// so "db, cache" yields the two names "db" and "cache".
			for (String beanName : StringUtils.tokenizeToStringArray(dependsOn, BeanDefinitionParserDelegate.BEAN_NAME_DELIMITERS))
			{
				bd.addDependsOn(beanName);
			}
		}

		// Check for possible "scope" attributes
		if (element.hasAttribute(BeanDefinitionParserDelegate.SCOPE_ATTRIBUTE))
		{
			bd.setScope(element.getAttribute(BeanDefinitionParserDelegate.SCOPE_ATTRIBUTE));
		}

		// And add all of the wired beans
		for (RuntimeBeanReference ref : commonWiredBeans.values())
		{
			// Common wired beans become dependencies, so they are created before the list.
			bd.addDependsOn(ref.getBeanName());
		}

		return bd.getBeanDefinition();
	}

	private
	void parseCommonElement(
		Element commonEle,
		Map<String, RuntimeBeanReference> defaultWiredBeans,
		Map<String, Object> defaultWiredProperties)
	{
		// Only wire children of common are read. Anything else is ignored.
		NodeList nl = commonEle.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);
			if (node instanceof Element && WIRE_ELEMENT.equals(node.getLocalName()))
			{
				parseWireElement((Element) node, defaultWiredBeans, defaultWiredProperties);
			}
		}
	}

	/**
	 * Duplicate names overwrite silently, with the last one winning and no warning, unlike the
	 * component parser.
	 */
	protected
	void parseWireElement(
		Element ele,
		Map<String, RuntimeBeanReference> wiredBeans,
		Map<String, Object> wiredProperties)
	{
		// Only the presence of bean-name decides the kind of wire. An element that has both bean
		// and property attributes becomes a bean wire, and its property attributes are ignored.
		if (ele.hasAttribute(BEAN_NAME_ATTRIBUTE))
		{
			String beanNameAttr = ele.getAttribute(BEAN_NAME_ATTRIBUTE);
			String beanValueAttr = ele.getAttribute(BEAN_VALUE_ATTRIBUTE);

			// A bean wire stores a reference to the bean named by bean-value, so the target object
			// comes from the container and is not created here.
			wiredBeans.put(beanNameAttr, new RuntimeBeanReference(beanValueAttr));
		}
		else
		{
			String propertyNameAttr = ele.getAttribute(PROPERTY_NAME_ATTRIBUTE);
			String propertyValueAttr = ele.getAttribute(PROPERTY_VALUE_ATTRIBUTE);

			// A property wire keeps property-value as the raw attribute string, with no conversion
			// or reference lookup.
			wiredProperties.put(propertyNameAttr, propertyValueAttr);
		}
	}

}
