/*
 * Parses a bean element with Spring's standard delegate and then looks for a companion
 * configuration class. The class name comes from the config-class attribute, or else is the bean
 * class name plus "$Config". If that class loads, every property value of the parsed bean moves
 * onto a new root definition of the config class, and that definition becomes the bean's
 * constructor argument at index 0. If it does not load, the bean keeps its properties and is used
 * as the delegate produced it. A nested element returns its definition to the enclosing parser,
 * while a top-level one is registered here and null is returned.
 */
package com.linkedin.spring.core.parser;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.parsing.BeanComponentDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.BeanDefinitionParserDelegate;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.beans.factory.xml.XmlReaderContext;
import org.springframework.util.ClassUtils;
import org.w3c.dom.Element;

public class BeanBeanDefinitionParser implements BeanDefinitionParser {

    public static final String BEAN_ELEMENT = "bean";
    public static final String CONFIG_CLASS_ATTRIBUTE = "config-class";

    public BeanDefinition parse(Element element, ParserContext parserContext) {

        BeanDefinitionParserDelegate delegate = parserContext.getDelegate();
        BeanDefinitionHolder beanBDH =
                delegate.parseBeanDefinitionElement(element);

        // A null holder means the delegate produced no definition for this element, so there is
        // nothing to decorate or register.
        if (beanBDH != null) {
            beanBDH = delegate.decorateBeanDefinitionIfRequired(element, beanBDH);
        } else {
            return null;
        }
        String beanClassName = element.getAttribute(BeanDefinitionParserDelegate.CLASS_ATTRIBUTE);

        try {
            String configClassName;
            if (element.hasAttribute(CONFIG_CLASS_ATTRIBUTE)) {
                configClassName = element.getAttribute(CONFIG_CLASS_ATTRIBUTE);
            } else {
                // For example, class="com.x.Foo" gives "com.x.Foo$Config", which is the binary
                // name of a nested class Foo.Config.
                configClassName = beanClassName + "$Config";
            }

            Class<?> configClass = ClassUtils.forName(configClassName);

            BeanDefinitionBuilder configBDB =
                    BeanDefinitionBuilder.rootBeanDefinition(configClass);

            // Copy all property elements from original definition onto the config
            // TODO: To support '*-ref' elements, look at BeanDefinitionReader.parseSubElement
            MutablePropertyValues propertyValues = beanBDH.getBeanDefinition().getPropertyValues();
            // The properties are added to the config definition before the original list is
            // emptied below, so these two steps must stay in this order or the config would
            // receive nothing.
            configBDB.getRawBeanDefinition().getPropertyValues().addPropertyValues(propertyValues);

            // And now clear those propertyValues from the original
            propertyValues.getPropertyValueList().clear();

            // Now add the config its constructor argument
            ConstructorArgumentValues cargs = new ConstructorArgumentValues();
            // The config definition is passed as an inner bean, and its class name is the type
            // hint for matching the bean's one-argument constructor.
            cargs.addIndexedArgumentValue(0, configBDB.getBeanDefinition(), configClass.getName());

            // and add those CVAs to the original bean
            beanBDH.getBeanDefinition().getConstructorArgumentValues().addArgumentValues(cargs);
        } catch (ClassNotFoundException ce) {
            // ignore, no config class for this bean
        }

        // A nested bean has no name of its own in the registry, so the enclosing parser takes the
        // definition instead.
        if (parserContext.isNested()) {
            // Return inner bean definition.
            return beanBDH.getBeanDefinition();
        } else {
            // Register the bean definition.
            XmlReaderContext readerContext = parserContext.getReaderContext();
            BeanDefinitionReaderUtils.registerBeanDefinition(beanBDH, readerContext.getRegistry());
            // Registration under the holder's name and aliases comes first, and then the component
            // event is fired.
            readerContext.fireComponentRegistered(new BeanComponentDefinition(beanBDH));
            return null;
        }
    }
}
