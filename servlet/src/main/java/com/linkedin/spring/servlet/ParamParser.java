/*
 * Parses exported bean lists and expands constant references in them. parse accepts a JSON array,
 * wrapping bare text in brackets first. Each entry is either a plain string mapped to itself or a
 * two-key object pairing a servlet-context name with a Spring-context name. Each side then goes
 * through getExpandedValue. That method replaces a value shaped like "%{pkg.Class.FIELD}" with the
 * string form of that public static field, read by reflection, and passes other values through
 * unchanged.
 */
package com.linkedin.spring.servlet;

import com.linkedin.spring.log.LiSpringLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.xeril.log.Log;
import org.xeril.util.reflect.ReflectUtils;

public class ParamParser
{
  public static final Log _log = LiSpringLog.getLog(ParamParser.class.getName());

  public static Map<String, String> parse(String text)
  {
    Map<String, String> res = new HashMap<String, String>();

    String key = null;
    String value = null;

    // For example, "a", "b" becomes ["a", "b"], while text already in brackets is parsed as it is.
    if (!text.trim().startsWith("[") || !text.trim().endsWith("]")) {
      text = "[" + text + "]";
    }

    Object obj = JSONValue.parse(text);

    // JSONValue.parse returns null on text it cannot parse, which is reported here as a malformed
    // list.
    if (obj == null)
    {
      throw new RuntimeException("Exported beans list malformed: " + text);
    }

    JSONArray array = (JSONArray)obj;

    for (Object entry : array)
    {
      if (entry instanceof JSONObject)
      {
        // found an entry of the format '{ "ctxName": "foo", "beanName": "bar" }'
        JSONObject e = (JSONObject)entry;
        // Only the two context keys are allowed, so an extra or a missing key rejects the whole
        // list.
        if (e.size() != 2 || !e.containsKey(ComponentsContextLoaderListener.SERVLET_CONTEXT_KEY) || !e.containsKey(ComponentsContextLoaderListener.SPRING_CONTEXT_KEY))
        {
          throw new RuntimeException("Entry \"" + entry + "\" is malformed " +
                                     "in exported beans list: " + text);
        }

        key = (String)e.get(ComponentsContextLoaderListener.SERVLET_CONTEXT_KEY);
        value = (String)e.get(ComponentsContextLoaderListener.SPRING_CONTEXT_KEY);
      }
      else
      {
        // found an entry of the format '"foo"', so same key and value
        key = (String)entry;
        value = key;
      }

      // When two entries share a key, the later one overwrites the earlier one in the map.
      res.put(getExpandedValue(key), getExpandedValue(value));
    }

    return res;
  }

  public static String getExpandedValue(String value)
  {
    // The closing brace stays in the substring, and getFieldValue drops it.
    if (value.startsWith("%{") && value.endsWith("}"))
    {
      value = getFieldValue(value.substring(2, value.length()));
    }

    return value;
  }

  private static String getFieldValue(String constant)
  {
    // Trace for "%{com.foo.Names.MAIN}": the argument is "com.foo.Names.MAIN}", so the class is
    // "com.foo.Names" and the field, after dropping the last character, is "MAIN".
    String clazz = constant.substring(0, constant.lastIndexOf('.'));
    constant = constant.substring(constant.lastIndexOf('.') + 1, constant.length() - 1);

    try
    {
      Class target = ReflectUtils.forName(clazz);
      // getField finds only public fields, including inherited ones.
      Field field = target.getField(constant);
      if (! isValidConstant(field))
      {
        throw new RuntimeException("Field " + constant
                                   + " on class " + clazz + " exists, but it is not convertible" +
                                   " to a string");
      }

      // The field is read with a null receiver as a static field, and enum constants yield their
      // toString form.
      return field.get(null).toString();
    }
    catch (SecurityException e)
    {
      _log.error(e);
      throw new RuntimeException(e);
    }
    catch (NoSuchFieldException e)
    {
      _log.error("Field " + constant + " not found in " + clazz, e);
      throw new RuntimeException(e);
    }
    catch (ClassNotFoundException e)
    {
      _log.error("Class " + clazz + " not found", e);
      throw new RuntimeException(e);
    }
    catch (IllegalArgumentException e)
    {
      _log.error("Error while getting field " + constant + " on class " + clazz, e);
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      _log.error("Error while getting field " + constant + " on class " + clazz, e);
      throw new RuntimeException(e);
    }
  }

  /**
   * A null receiver makes reading an instance field throw, which the catch turns into false. So
   * only static fields holding a String, and enum constants, pass this check.
   */
  private static boolean isValidConstant(Field field)
  {
    try {
      if (field.get(null) instanceof String)
      {
        return true;
      }
  
      if (field.isEnumConstant())
      {
        return true;
      }
  
      return false;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
