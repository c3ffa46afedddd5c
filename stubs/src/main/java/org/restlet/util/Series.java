// Stand-in for the unserved Restlet library, written from the program's calls: an ordered list of named
// values, where a name may repeat.
package org.restlet.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Series {

    private final List<String[]> entries = new ArrayList<String[]>();

    public void add(String name, String value) {
        entries.add(new String[] { name, value });
    }

    /** Replaces the values of the name by this one. */
    public void set(String name, String value) {
        entries.removeIf(entry -> entry[0].equals(name));
        add(name, value);
    }

    public String getFirstValue(String name) {
        for (String[] entry : entries) {
            if (entry[0].equals(name)) {
                return entry[1];
            }
        }
        return null;
    }

    /** Each name with its first value. */
    public Map<String, String> getValuesMap() {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (String[] entry : entries) {
            result.putIfAbsent(entry[0], entry[1]);
        }
        return result;
    }

    protected List<String[]> getEntries() {
        return entries;
    }
}
