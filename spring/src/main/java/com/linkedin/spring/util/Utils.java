/*
 * Offers two static helpers: token substitution in strings, and gathering of application metadata
 * into a map. expandTokens rewrites "<key>" markers using a map of values. getAppMetadata reads
 * named entries from a DataAccessor, falls back to system properties or defaults for some of them,
 * and leaves others out when they are missing. Neither method keeps state between calls.
 */
package com.linkedin.spring.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.xeril.util.data.DataAccessor;
import org.xeril.util.data.MissingDataException;

public class Utils
{
  public static final String TOKEN_START = "<";
  public static final String TOKEN_END = ">";

  /**
   * Entries are applied one at a time in the map's iteration order, and each replaceAll works on
   * the previous result, so a value that itself contains a "<key>" marker may be expanded by a
   * later entry. An empty map returns the input unchanged.
   */
  public static String expandTokens(String string, Map<String, String> tokenMap)
  {
    for(Map.Entry<String, String> entry : tokenMap.entrySet())
    {
      // replaceAll treats "<key>" as a regex, so regex characters in a key are interpreted; the
      // value is copied as it is, "$" and "\" included. For example, key "env" replaces every
      // "<env>". A null value fails only when its token is present.
      string = string.replaceAll(TOKEN_START + entry.getKey() + TOKEN_END,
                                 entry.getValue() == null ? null : Matcher.quoteReplacement(entry.getValue()));
    }

    return string;
  }

  /**
   * Returns a fresh mutable map. App name ("" when missing), container name and local host are put
   * on every normal return. Version, qualifier, strict, env, machine and instance appear only when
   * the accessor has them, and container port only when its system property is set.
   */
  public static Map<String, String> getAppMetadata(DataAccessor data)
    throws MissingDataException
  {
    Map<String, String> metadata = new HashMap<String, String>();
    try {
      metadata.put("com.linkedin.app.name", (String)data.getData("com.linkedin.app.name"));
    } catch (MissingDataException e) {
      metadata.put("com.linkedin.app.name", "");
    }
    try
    {
      String containerName = (String) data.getData("com.linkedin.container.name");
      // A value still in "${" form is treated like a missing entry: "${x}" becomes the
      // container.name system property, else the app.name system property, else "". The accessor's
      // app name is not consulted here.
      if (containerName.startsWith("${"))
      {
        containerName =  System.getProperty("com.linkedin.container.name", System.getProperty("com.linkedin.app.name", ""));
      }
      metadata.put("com.linkedin.container.name", containerName);
    }
    catch (MissingDataException e)
    {
      metadata.put("com.linkedin.container.name", System.getProperty("com.linkedin.container.name", System.getProperty("com.linkedin.app.name", "")));
    }
    try {
      metadata.put("com.linkedin.app.version", (String)data.getData("com.linkedin.app.version"));
    } catch(MissingDataException e) {}

    try {
      metadata.put("com.linkedin.app.version.qualifier", (String)data.getData("com.linkedin.app.version.qualifier"));
    } catch(MissingDataException e) {}

    try {
      metadata.put("com.linkedin.app.version.strict", (String)data.getData("com.linkedin.app.version.strict"));
    } catch(MissingDataException e) {}

    try {
      metadata.put("com.linkedin.app.env", (String)data.getData("com.linkedin.app.env"));
    } catch(MissingDataException e) {}

    try {
      metadata.put("com.linkedin.app.machine", (String)data.getData("com.linkedin.app.machine"));
    } catch(MissingDataException e) {}

    try {
      metadata.put("com.linkedin.app.instance", (String)data.getData("com.linkedin.app.instance"));
    } catch(MissingDataException e) {}

    try
    {
      // Stores the canonical name of the local host; if the host cannot be resolved, the literal
      // "localhost" is stored instead.
      metadata.put("com.linkedin.app.localhost", InetAddress.getLocalHost().getCanonicalHostName());
    }
    catch (UnknownHostException uhe)
    {
      metadata.put("com.linkedin.app.localhost", "localhost");
    }

    // Read only from system properties, never from the accessor.
    String containerPort = System.getProperty("com.linkedin.container.port");
    if(containerPort != null)
    {
      metadata.put("com.linkedin.container.port", containerPort);
    }

    return metadata;
  }
}
