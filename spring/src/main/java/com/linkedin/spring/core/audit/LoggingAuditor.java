package com.linkedin.spring.core.audit;

import org.xeril.log.Log;

/**
 * Implementation of the auditor that logs the results of config overriding and masking.
 */
public
class LoggingAuditor
	implements ConfigurationWiringAuditor
{

	/**
	 * The log category is the interface's name, so every auditor implementation logging there
	 * shares one category.
	 */
	private static final Log logger = Log.getLog(ConfigurationWiringAuditor.class.getName());

	/**
	 * Records where a value came from after all resolution and injection is complete.
	 *
	 * @param key   The configuration key.
	 * @param value The original value.
	 * @param scope The resource where this configuration value data came from, maybe the file name or
	 *              'java command line'.
	 */
	public
	void reportUsing(String key, Object value, String scope)
	{
		// The level check avoids building the message and running the sanitizer when info output
		// is off.
		if (logger.isInfoEnabled())
		{
			logger.info("Using: " + key + "=" + cleanSensitiveData(key, value) +
						" from:" + scope);
		}
	}

	/**
	 * Reports a legacy property at warn level. The value is sanitized the same way as in the other
	 * reports.
	 */
	public
	void reportLegacy(String key, Object value, String scope, String descriptionWhy)
	{
		if (logger.isWarnEnabled())
		{
			logger.warn("Legacy: " +
					key + "=" + cleanSensitiveData(key, value) +
					" [" + scope + "]" +
					" ('" + descriptionWhy + "')");
		}
	}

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
	public
	void reportMasking(String key,
		Object value,
		String scope,
		Object maskedValue,
		String maskedScope)
	{
		if (logger.isWarnEnabled())
		{
			// Both the old and the new value are sanitized against the same key, so a masked
			// password stays hidden on both sides.
			logger.warn("Masking: " +
				key + "=" + cleanSensitiveData(key, value) +
				" [" + scope + "]" +
				" masks =" + cleanSensitiveData(key, maskedValue) +
				" [" + maskedScope + "]");
		}
	}

	/**
	 * Returns null for a null value. Any other value comes back as a string. Whole-value redaction
	 * by key name takes precedence over pattern redaction inside the value.
	 */
	private
	Object cleanSensitiveData(String key, Object value)
	{

		if (value == null)
		{
			return null;
		}
		final String valueString = value.toString();
		try
		{
			// Want to redact passwords
			if (key != null)
			{
				// The match is case-insensitive and on a substring, so "dbPassword" and
				// "CLIENT_SECRET" are both fully hidden behind a fixed-length mask.
				if (key.toLowerCase()
						.contains("password"))
				{
					return "**********";
				}
				else if (key.toLowerCase()
						.contains("secret"))
				{
					return "**********";
				}
			}

			if (valueString == null)
			{
				return valueString;
			}

			if (valueString.toLowerCase()
					.contains("password="))
			{
				// For example, "user=a;password=ab!c1;x" becomes "user=a;password=********;x": the
				// mask runs to the next ';' or '&'.
				return valueString.replaceAll("(?i)password=[^;&]*", "password=********");
			}

			else if (valueString.toLowerCase()
					.contains("jdbc:oracle"))
			{
				return valueString.replaceAll("\\w*/[^@]*", "********/********");
			}

			return valueString;
		}
		catch (Exception e)
		{
			logger.error("Unable to process configuration sanitization.  Giving up.", e);
			return valueString;
		}
	}


}
