/*
 * Decorates a bean with a nested config element. It builds a root definition of the config class
 * from the config element's property children and makes that definition the bean's only
 * constructor argument, at index 0. The class comes from the class attribute, or else from the
 * bean class name plus "$Config". Unlike BeanBeanDefinitionParser, a class that cannot be loaded
 * here is an error rather than being skipped.
 */
package com.linkedin.spring.core.parser;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.BeanDefinitionDecorator;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.ClassUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConfigBeanDefinitionParser implements BeanDefinitionDecorator {
    public static final String CONFIG_ELEMENT = "config";
    public static final String CLASS_ATTRIBUTE = "class";

    @Override
    public BeanDefinitionHolder decorate(Node node, BeanDefinitionHolder definition, ParserContext parserContext) {
        Element element = (Element) node;

        String configClassName;
        if (element.hasAttribute(CLASS_ATTRIBUTE)) {
            configClassName = element.getAttribute(CLASS_ATTRIBUTE);
        } else {
            // For example, a bean of class com.x.Foo looks for the nested class com.x.Foo$Config.
            configClassName = definition.getBeanDefinition().getBeanClassName() + "$Config";
        }

        Class<?> configClass;
        try {
            configClass = ClassUtils.forName(configClassName);
        } catch (ClassNotFoundException e) {
            // The failure is reported under the decorated bean's name, which stops the loading of
            // definitions.
            throw new BeanDefinitionStoreException(definition.getBeanName(), e);
        }
        
        AbstractBeanDefinition abd = (AbstractBeanDefinition) definition.getBeanDefinition();
        BeanDefinitionBuilder bd =
                BeanDefinitionBuilder.rootBeanDefinition(configClass);
        ConstructorArgumentValues cargs = new ConstructorArgumentValues();
        // The property children of the config element are set on the config definition, not on the
        // decorated bean.
        parserContext.getDelegate().parsePropertyElements(element, bd.getBeanDefinition());
        cargs.addIndexedArgumentValue(0, bd.getBeanDefinition(), configClassName);        
        // This replaces the bean's constructor argument values as a whole, so any constructor-arg
        // given on the bean element is dropped.
        abd.setConstructorArgumentValues(cargs);
        return definition;
    }
}
