package com.linkedin.spring.core.audit;

/**
 * Interface to call out to an auditor and note where config came from and what overrode the current value.
 * TODO: Track where some value came from, figure out if there a spot to even record that.
 */
public
interface ConfigurationWiringAuditor
{

	/**
	 * Records where some value came from. This is mostly for configurations like system.args.property and
	 * systemfile.property, but also could be useful for '#{xyz.abc}' references.
	 *
	 * @param key   The configuration key.
	 * @param value The original value.
	 * @param scope The resource where this configuration value data came from, maybe the file name or
	 *              'java command line'.
	 */
	void reportUsing(String key, Object value, String scope);

	/**
	 * Records what was overridden.
	 *
	 * @param key         The configuration key
	 * @param value       The original value.
	 * @param scope       The resource where this configuration value data came from, maybe the file name or
	 *                    'java command line'.
	 * @param maskedValue The new masked value
	 * @param maskedScope The resource where this new configuration value data came from.
	 */
	void reportMasking(String key, Object value, String scope, Object maskedValue, String maskedScope);

	/**
	 * Reports the use of legacy property
	 * @param key     The name of the legacy property
	 * @param value   The value of the legacy property
	 * @param scope   The resource where legacy property is defined
	 * @param descriptionWhy	String describing why this property is legacy
	 */
	void reportLegacy(String key, Object value, String scope, String descriptionWhy);
}
