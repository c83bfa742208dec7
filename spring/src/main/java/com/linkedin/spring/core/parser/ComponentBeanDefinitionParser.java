/*
 * Turns a component element into a root definition of ComponentFactoryBean. It first walks the
 * child elements. Wire children fill two name-keyed maps, one of bean references and one of
 * literal property values. Each import child is registered at once as its own ExportedBean
 * definition that depends on the component. The maps, the location, the return name, the parent of
 * the current resource and a reference to "lispring:globalBeans" then become property values of
 * the factory definition. Depends-on entries come from the attribute and from the target of each
 * wired bean reference, and the scope is copied when it is given.
 */
package com.linkedin.spring.core.parser;

import com.linkedin.spring.core.ComponentFactoryBean;
import com.linkedin.spring.core.ExportedBean;
import com.linkedin.spring.core.LinToSpringResourceAdapter;
import com.linkedin.spring.log.LiSpringLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.config.BeanDefinitionHolder;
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
import org.xeril.log.Log;

/**
 * Parser for &lt;lin:component&gt;.
 */
public
class ComponentBeanDefinitionParser
	extends AbstractBeanDefinitionParser
{
	public static final String MODULE = ComponentBeanDefinitionParser.class.getName();
	public static final Log log = LiSpringLog.getLog(MODULE);

	public static final String COMPONENT_ELEMENT = "component";

	public static final String LOCATION_ATTRIBUTE = "location";

	public static final String WIRE_ELEMENT = "wire";

	public static final String IMPORT_ELEMENT = "import";

	public static final String BEAN_ATTRIBUTE = "bean";

	public static final String NEW_BEAN_ATTRIBUTE = "new-bean";

	public static final String BEAN_NAME_ATTRIBUTE = "bean-name";

	public static final String BEAN_VALUE_ATTRIBUTE = "bean-value";

	public static final String PROPERTY_NAME_ATTRIBUTE = "property-name";

	public static final String PROPERTY_VALUE_ATTRIBUTE = "property-value";

	public static final String RETURN_ATTRIBUTE = "return";

	protected
	AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext)
	{
		String locationName = element.getAttribute(LOCATION_ATTRIBUTE);
		String componentName = element.getAttribute("id");

		// parseComponent fills both maps, and the same map objects then become property values, so
		// their entries end up on the factory definition.
		Map<String, RuntimeBeanReference> wiredBeans = new HashMap<String, RuntimeBeanReference>();
		Map<String, Object> wiredProperties = new HashMap<String, Object>();

		parseComponent(element, parserContext, componentName, wiredBeans, wiredProperties);

		// "__main__" is the same fixed id that ComponentExportBeanDefinitionParser gives to its
		// alias definition.
		String returnName =
			element.hasAttribute(RETURN_ATTRIBUTE) ? element.getAttribute(RETURN_ATTRIBUTE) : "__main__";

		BeanDefinitionBuilder bd = BeanDefinitionBuilder.rootBeanDefinition(ComponentFactoryBean.class);
		bd.addPropertyValue("beanName", componentName);
		bd.addPropertyValue("location", locationName);
		bd.addPropertyValue("returnName", returnName);
		bd.addPropertyValue("wiredBeans", wiredBeans);
		bd.addPropertyValue("wiredProperties", wiredProperties);
		// This cast requires the XML to have been loaded through a LinToSpringResourceAdapter; any
		// other resource type fails here with a ClassCastException.
		LinToSpringResourceAdapter resource =
			(LinToSpringResourceAdapter) parserContext.getReaderContext().getResource();
		bd.addPropertyValue("parentLocation", resource.getLinResource().getParentResource());
		bd.addPropertyReference("globalBeans", "lispring:globalBeans");

		// Check for possible "dependsOn" attributes
		if (element.hasAttribute(BeanDefinitionParserDelegate.DEPENDS_ON_ATTRIBUTE))
		{
			String dependsOn = element.getAttribute(BeanDefinitionParserDelegate.DEPENDS_ON_ATTRIBUTE);
			// The names are split on Spring's bean-name delimiters (comma, semicolon, space) and
			// trimmed, so depends-on="a, b;c" adds a, b and c.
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
		for (RuntimeBeanReference ref : wiredBeans.values())
		{
			// Each wired reference also becomes a dependency. For example, a wire with
			// bean-name="db" and bean-value="mainDb" makes the component depend on "mainDb".
			bd.addDependsOn(ref.getBeanName());
		}

		return bd.getBeanDefinition();
	}

	private
	void parseComponent(
		Element beanEle,
		ParserContext parserContext,
		String componentName,
		Map<String, RuntimeBeanReference> wiredBeans,
		Map<String, Object> wiredProperties)
	{
		NodeList nl = beanEle.getChildNodes();
		// Only element children are examined. Text, comments and elements other than wire and
		// import are skipped, and document order decides which duplicate wire is kept.
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);
			if (node instanceof Element)
			{
				if (WIRE_ELEMENT.equals(node.getLocalName()))
				{
					parseWireElement((Element) node, parserContext, componentName, wiredBeans, wiredProperties);
				}
				else if (IMPORT_ELEMENT.equals(node.getLocalName()))
				{
					// Import children are handled by parseExportElement, which registers them
					// immediately instead of adding to the maps.
					parseExportElement((Element) node, parserContext, componentName);
				}
			}
		}
	}

	private
	void parseExportElement(Element element, ParserContext parserContext, String componentName)
	{
		String beanName = element.getAttribute(BEAN_ATTRIBUTE);

		// Without new-bean the exported definition is registered under the same name as the bean
		// attribute.
		String newBeanName = beanName;
		if (element.hasAttribute(NEW_BEAN_ATTRIBUTE))
		{
			newBeanName = element.getAttribute(NEW_BEAN_ATTRIBUTE);
		}

		// For example, bean="svc" with new-bean="mySvc" registers "mySvc" as an ExportedBean that
		// holds componentName and beanName "svc".
		BeanDefinitionBuilder bd = BeanDefinitionBuilder.rootBeanDefinition(ExportedBean.class);
		bd.addPropertyValue("componentName", componentName);
		bd.addPropertyValue("beanName", beanName);
		// The dependency on the component makes the container create the component before this
		// exported bean.
		bd.addDependsOn(componentName);

		// This goes straight into the registry while parsing, apart from the definition that
		// parseInternal returns for the component itself.
		registerBeanDefinition(
			new BeanDefinitionHolder(bd.getBeanDefinition(), newBeanName),
			parserContext.getRegistry());
	}

	private
	void parseWireElement(
		Element ele,
		ParserContext parserContext,
		String componentName,
		Map<String, RuntimeBeanReference> wiredBeans,
		Map<String, Object> wiredProperties)
	{
		// The presence of bean-name selects bean wiring. Any other wire element is treated as a
		// property wire.
		if (ele.hasAttribute(BEAN_NAME_ATTRIBUTE))
		{
			String beanNameAttr = ele.getAttribute(BEAN_NAME_ATTRIBUTE);
			String beanValueAttr = ele.getAttribute(BEAN_VALUE_ATTRIBUTE);

			// A duplicate only logs a warning. The put below replaces the earlier entry, so the
			// last wire with that name is kept.
			if (wiredBeans.containsKey(beanNameAttr))
			{
				logWarning(parserContext, "Duplicate wired bean " + beanNameAttr + " in component " + componentName);
			}

			// The value is wrapped as a reference so that it names a bean to look up. Property
			// wires below store their value as a plain String.
			wiredBeans.put(beanNameAttr, new RuntimeBeanReference(beanValueAttr));
		}
		else
		{
			String propertyNameAttr = ele.getAttribute(PROPERTY_NAME_ATTRIBUTE);
			String propertyValueAttr = ele.getAttribute(PROPERTY_VALUE_ATTRIBUTE);

			if (wiredProperties.containsKey(propertyNameAttr))
			{
				logWarning(
					parserContext,
					"Duplicate wired property " + propertyNameAttr + " in component " + componentName);
			}

			wiredProperties.put(propertyNameAttr, propertyValueAttr);
		}
	}

	private
	void logWarning(ParserContext parserContext, String message)
	{
		try
		{
			// Getting the URI can throw IOException. In that case only the exception is logged and
			// this message is lost.
			log.warn(message + " in file " + parserContext.getReaderContext().getResource().getURI());
		}
		catch (IOException exc)
		{
			log.warn("Exception accessing xml source: ", exc);
		}
	}
}
