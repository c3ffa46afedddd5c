/*
 * Provides a template method that maps a column title to the value at the same position in a
 * parallel values array, so a template can read the current row by column name.
 */
package com.branolio.ui.thirdparty.timesheet;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

class ColumnLookupMethod implements TemplateMethodModel {
    private String[] columnNames;
    private String[] columnValues;

    public ColumnLookupMethod(String[] columnNames, String[] columnValues) {
        this.columnNames = columnNames;
        this.columnValues = columnValues;
    }

    @Override
    public Object exec(List arguments) throws TemplateModelException {
        // Only the first argument is used, and an empty argument list makes get(0) throw
        // IndexOutOfBoundsException.
        return findColumnValue(arguments.get(0).toString(), columnNames, columnValues);
    }
    
    private static String findColumnValue(String title, String[] titles, String[] values) throws TemplateModelException {
        int index = -1;
        // This is a linear search in which the first of any duplicate titles wins. For example,
        // with titles {Date, Hours} and values {2, 5}, the title Hours stops at index 1 and
        // returns 5.
        for (int i = 0; i < titles.length; i++) {
            if (title.equals(titles[i])) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            return values[index];
        }
        else {
            // An unknown title fails the template run instead of producing an empty value.
            throw new TemplateModelException("Unable to find column " + title);
        }
    }
}
