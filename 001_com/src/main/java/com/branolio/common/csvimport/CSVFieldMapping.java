package com.branolio.common.csvimport;

/**
 * One entry of a {@link CSVFormat}: the field name and the expression that gives its value.
 */
public class CSVFieldMapping {
    private String name;
    private String mapping;

    public CSVFieldMapping(String name, String mapping) {
        this.name = name;
        this.mapping = mapping;
    }

    public String getName() {
        return name;
    }

    public String getMapping() {
        return mapping;
    }
}
