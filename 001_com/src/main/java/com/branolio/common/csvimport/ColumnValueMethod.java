/*
 * FreeMarker method that returns a named column's value from one CSV row, given parallel arrays of
 * header names and row values.
 */
package com.branolio.common.csvimport;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

class ColumnValueMethod implements TemplateMethodModel {
    private String[] keys;
    private String[] values;

    public ColumnValueMethod(String[] keys, String[] values) {
        this.keys = keys;
        this.values = values;
    }

    /**
     * Uses the first argument's text as the column name and ignores any further arguments.
     */
    public Object exec(List args) throws TemplateModelException {
        return lookupValue(args.get(0).toString(), keys, values);
    }

    /**
     * Returns the value at the index of the first header equal to key, so duplicate headers
     * resolve to the leftmost column. With keys Name, Km and values Ann, 12, the key Km gives 12.
     * An unknown name raises a TemplateModelException.
     */
    private static String lookupValue(String key, String[] keys, String[] values) throws TemplateModelException {
        int index = -1;
        for (int i = 0; i < keys.length; i++) {
            if (key.equals(keys[i])) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            throw new TemplateModelException("Unable to find column " + key);
        }

        return values[index];
    }
}
