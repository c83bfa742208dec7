package com.linkedin.spring.core;

import com.linkedin.spring.log.LiSpringLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.xeril.log.Log;
import org.xeril.util.Utils;
import org.xeril.util.data.DataAccessor;
import org.xeril.util.data.MissingDataException;

/**
 * Handles placeholders. The default placeholders <code>${}</code>
 * ({@link #DEFAULT_PLACEHOLDER_PREFIX} and {@link #DEFAULT_PLACEHOLDER_SUFFIX})
 * can be replaced by passing a prefix and suffix to the constructor.
 * <p>
 * Each placeholder key is looked up in the data accessor. String values are
 * resolved again for placeholders, and lists, maps and sets have their string
 * elements resolved as well.
 * <p>
 * If the whole string is a single placeholder resolving to a non-string
 * object, that object is returned; otherwise the value is inserted as text.
 * <p>
 * A placeholder that refers to itself, directly or indirectly, is reported
 * as infinite recursion.
 *
 * 
 */
public class PlaceholderResolverImpl implements PlaceholderResolver {

	public static final String MODULE = PlaceholderResolver.class.getName();

	public static final Log log = LiSpringLog.getLog(MODULE);

	/**
	 * Data accessor from where data will be looked up
	 */
	private final DataAccessor _propertyAccessor;

	private final String _placeholderPreffix;

	private final String _placeholderSuffix;

	/**
	 * Leaves a trace of the keys being resolved
	 */
	private final Map<String, Object> _infiniteLoopDetector = new HashMap<String, Object>();

	/**
	 * Stored for a key while it is being resolved. Meeting it again for the same key means the key
	 * depends on itself.
	 */
	private static final Object IN_PROGRESS = new Object();

	public static final String DEFAULT_PLACEHOLDER_PREFIX = "${";

	public static final String DEFAULT_PLACEHOLDER_SUFFIX = "}";


	public PlaceholderResolverImpl(DataAccessor propertyAccessor, String placeholderPreffix, String placeholderSuffix) {
		_placeholderPreffix = placeholderPreffix;
		_placeholderSuffix = placeholderSuffix;
		_propertyAccessor = propertyAccessor;
	}

	public PlaceholderResolverImpl(DataAccessor propertyAccessor) {
		this(propertyAccessor, DEFAULT_PLACEHOLDER_PREFIX, DEFAULT_PLACEHOLDER_SUFFIX);
	}


	public Object resolveProperty(String propertyName) {
		// Within one top-level call, the detector also caches finished keys. Clearing it
		// afterwards, even when the call fails, makes the next call read values from the accessor
		// again.
		Object property;
		try {
			//search for nested properties. For instance, kk=${ll}, kk's value can depend on the value of ll
			property = doGetProperty(propertyName,propertyName);
		}
		finally {
			_infiniteLoopDetector.clear();
		}

		if (log.isDebugEnabled()) {

			if (property instanceof String) log.debug("Resolved " + propertyName + " to property " + property);
			else log.debug("Resolved " + propertyName + " to object " + Utils.identityString(property));

		}

		return property;
	}

	/**
	 * Tries to resolve a string property, replacing placeholders until
	 * none is left
	 *
	 * @param originalProperty
	 * @return
	 */
	private Object doGetProperty(String originalProperty, String propertyName) {
		//try to resolve ${} property
      // property will ultimately have the fully resolved value
      String resolvedProperty = propertyName;
      // A null input, including a null value from the accessor, yields null.
      if (resolvedProperty == null) return null;

      Object res = resolvedProperty;
		int idx = resolvedProperty.indexOf(_placeholderPreffix);

		// Rescans from the start after each substitution. Inserted values are already fully
		// resolved. E.g. "${host}:${port}" with host="h", port=80 becomes "h:${port}", then
		// "h:80".
		while (idx != -1) {

			int start = idx + _placeholderPreffix.length();
			int endIdx = resolvedProperty.indexOf(_placeholderSuffix, start);
			// A prefix with no closing suffix is an error, not literal text.
			if (endIdx == -1) {
				throw new BeanDefinitionStoreException("malformed placholder=" + resolvedProperty + ". Original property=" + originalProperty);
			}
			String key = resolvedProperty.substring(start, endIdx);
			Object property = doGetSimpleProperty(originalProperty, key);
			// Any placeholder that resolves to null makes the whole result null, even with text
			// around it.
			if (property == null) {
				return null;
			}
			else {
				// A non-string value is returned as is only when the placeholder spans the whole
				// string. E.g. "${list}" returns the List itself, while "x${list}" inserts its
				// toString().
				if (!(property instanceof String)) {
					//if the whole property is a placeholder, if it resolves to an object,
					//return the object
					if (idx != 0 || endIdx + _placeholderSuffix.length() != resolvedProperty.length()) {
						//the property is resolving to a string, insert and continue to resolve through this loop
						property = property.toString();
					}
					else {
						return property;
					}
				}
				StringBuilder sb = new StringBuilder(resolvedProperty.substring(0, idx));
				sb.append(property);
				sb.append(resolvedProperty.substring(endIdx + _placeholderSuffix.length(), resolvedProperty.length()));
				resolvedProperty = sb.toString();
				res = resolvedProperty;
				idx = resolvedProperty.indexOf(_placeholderPreffix);
			}

		}

		return res;

	}

	private Object doGetSimpleProperty(String originalProperty, String propertyName) {
		Object property;
		Object res;
        // A key already finished in this call returns its cached result. One still IN_PROGRESS
        // refers back to itself, e.g. a=${b}, b=${a}.
        if (_infiniteLoopDetector.containsKey(propertyName)) {

			res = _infiniteLoopDetector.get(propertyName);
			if (res == IN_PROGRESS) {
				throw new BeanDefinitionStoreException("infinite recursion detected in property " + originalProperty);
			}

			return res;
		}
		else {
			_infiniteLoopDetector.put(propertyName, IN_PROGRESS);
		}


      try {
         // A missing key is an error. The whole text between prefix and suffix is the key; no
         // default value is parsed from it.
         property = _propertyAccessor.getData(propertyName);
      } catch (MissingDataException e) {
         throw new BeanDefinitionStoreException("Could not resolve property '" + propertyName + "'. Original property=" + originalProperty,e);
      }

      if (property instanceof String) {
         // String values resolve recursively and keep originalProperty, so errors name the
         // top-level string.
         res = doGetProperty(originalProperty, (String) property);

      }
      else if ((property instanceof Collection) || (property instanceof Map)) {
         // Collections and maps are resolved in place, so the object returned by the accessor is
         // itself modified.
         expandCollection(originalProperty, res = property);
      }
      else {
         res = property;
      }

		// Replaces IN_PROGRESS with the result, so later references to this key in the same call
		// reuse it.
		_infiniteLoopDetector.put(propertyName, res);
		return res;
	}


	//looks up for each element in the collection to resolve placholders for
	//each individual element
	// beware of infinite recursion

	public void expandCollection(String originalProperty, Object c) {
		// Lists change by index and map values through setValue. Nested collections are expanded
		// recursively, and non-string leaves are left as they are. Map keys are never resolved.
		if (c instanceof List) {
			List l = (List) c;
			for (int i = 0; i < l.size(); i++) {
				Object v = l.get(i);
				if ((v instanceof Collection) || (v instanceof Map)) {
					expandCollection(originalProperty, v);
				}
				else {
					if (v instanceof String) {
						l.set(i, doGetProperty(originalProperty, (String) v));
					}
				}
			}
		}
		else if (c instanceof Map) {
			Map<Object, Object> map = (Map) c;
			for (Map.Entry<Object, Object> entry : map.entrySet()) {
				Object v = entry.getValue();
				if ((v instanceof Collection) || (v instanceof Map)) {
					expandCollection(originalProperty, v);
				}
				else {
					if (v instanceof String) {
						entry.setValue(doGetProperty(originalProperty, (String) v));
					}
				}
			}

		}
		else if (c instanceof Set) { //we are modifying a set during iteration
			// First we replace all of the properties -
			// keeping a set of elements to be removed
			// and a set of elements to be added
			Set<Object> tempSet = new HashSet<Object>();
			// String elements are removed through the iterator, and their resolved values are
			// added after the loop. Two strings that resolve to equal values collapse into one
			// element.
			Set originalSet = (Set)c;
			for(Iterator it=originalSet.iterator();it.hasNext();) {
				Object v=it.next();
				if ((v instanceof Collection) || (v instanceof Map)) {
					expandCollection(originalProperty, v);
				}
				else {
					if (v instanceof String) {
						tempSet.add(doGetProperty(originalProperty, (String) v));
						it.remove();
					}
				}
			}
			// Now we can add all our new elements to our origional set
			originalSet.addAll(tempSet);
		}
	}
}
