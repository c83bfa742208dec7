package com.linkedin.spring.core;

/**
 * Simple interface abstracting the resolution of strings
 * with placeholders.
 *
 */
public interface PlaceholderResolver {

	/**
	 * Interface constants are implicitly public static final. PlaceholderResolverImpl declares
	 * equal values under the same names, which hide these there.
	 */
	String DEFAULT_PLACEHOLDER_PREFIX = "${";

	String DEFAULT_PLACEHOLDER_SUFFIX = "}";



	/**
	 * Resolves a string with placeholders. The findings are
	 * delegated to a properties object.
     *
	 * @param originalProperty Property to be resolved
     *
	 * @return resolved property with placeholders replaced by values from
	 * properties, the resolved object if the whole string is a single placeholder
	 * resolving to a non-string value, or null if it resolves to null
	 */
	Object resolveProperty(String originalProperty);

}
