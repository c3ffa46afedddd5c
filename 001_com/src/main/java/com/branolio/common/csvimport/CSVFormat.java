/*
 * Holds a named CSV import format: the separator and text delimiter characters, plus an ordered
 * list of mappings from field name to expression. Mappings are looked up by field name, and each
 * instance keeps its own list.
 */
package com.branolio.common.csvimport;

import java.util.ArrayList;
import java.util.List;

public class CSVFormat {
    private String name;
    private char separator;
    private char textDelimiter;

    private List<CSVFieldMapping> mappings;

    public CSVFormat(String name, char separator, char textDelimiter) {
        this(name, separator, textDelimiter, new ArrayList<CSVFieldMapping>());
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach this format.
     */
    public CSVFormat(String name, char separator, char textDelimiter, List<CSVFieldMapping> mappings) {
        this.name = name;
        this.separator = separator;
        this.textDelimiter = textDelimiter;
        this.mappings = new ArrayList<CSVFieldMapping>(mappings);
    }

    /**
     * The copy gets its own list but shares the CSVFieldMapping objects with the original.
     */
    public CSVFormat makeCopy() {
        CSVFormat copy = new CSVFormat(name, separator, textDelimiter);
        copy.mappings = new ArrayList<CSVFieldMapping>(mappings);

        return copy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public char getSeparator() {
        return separator;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    public char getTextDelimiter() {
        return textDelimiter;
    }

    public void setTextDelimiter(char textDelimiter) {
        this.textDelimiter = textDelimiter;
    }

    /**
     * Appends without checking for an existing entry. With duplicates, getMapping returns the
     * earliest one.
     */
    public void addMapping(String field, String mapping) {
        mappings.add(new CSVFieldMapping(field, mapping));
    }

    /**
     * Returns the expression of the first mapping whose name equals field, or null when none
     * matches.
     */
    public String getMapping(String field) {
        for (CSVFieldMapping mapping : mappings) {
            if (mapping.getName().equals(field)) {
                return mapping.getMapping();
            }
        }

        return null;
    }

    public void removeAllMappings() {
        mappings.clear();
    }


}
