// Stand-in for the outside library com.linkedin.cfg.impl.ap: only the members this project calls.
package com.linkedin.cfg.impl.ap;

import com.linkedin.cfg.model.AvailableProperty;
import com.linkedin.cfg.model.ConfigProperty;
import com.linkedin.cfg.model.ConfigValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xeril.util.io.resource.Resource;

/**
 * Reads .cfg files in a plain "name=value" form, UTF-8, one property a line: name and value are
 * trimmed and the value is everything after the first '='. Blank lines and lines starting with
 * '#' are skipped.
 */
public class CfgReader
{
    /**
     * Returns one {@link AvailableProperty} per property line, in file order (a repeated name
     * appears once per line).
     *
     * @throws IOException when the resource cannot be read, or a line has no '=' or an empty name
     */
    public List<ConfigProperty> load(Resource resource) throws IOException
    {
        List<ConfigProperty> properties = new ArrayList<ConfigProperty>();
        InputStream in = resource.getInputStream();
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null)
            {
                lineNumber++;
                String trimmed = line.trim();
                if (trimmed.length() == 0 || trimmed.startsWith("#"))
                {
                    continue;
                }
                int eqIndex = trimmed.indexOf('=');
                String name = eqIndex < 0 ? "" : trimmed.substring(0, eqIndex).trim();
                if (name.length() == 0)
                {
                    throw new IOException("invalid line " + lineNumber + " in " + resource + ": " + line);
                }
                String value = trimmed.substring(eqIndex + 1).trim();
                properties.add(new AvailableProperty(name, new ConfigValue(value)));
            }
        }
        finally
        {
            in.close();
        }
        return properties;
    }
}
