/*
 * Describes one target field of a CSV import: the name it is shown and mapped under, its
 * FieldType, whether it is mandatory, and an optional maximum length. Each static factory fixes
 * the type, and only the text factories can carry a maximum length.
 */
package com.branolio.common.csvimport;

public class CSVField {
    private String name;
    private FieldType type;
    private boolean mandatory;

    /**
     * Null when no limit was given. The int overload of text boxes its argument into this field.
     */
    private Integer maximumLength;

    public CSVField(String name, FieldType type, boolean mandatory, Integer maximumLength) {
        this.name = name;
        this.type = type;
        this.mandatory = mandatory;
        this.maximumLength = maximumLength;
    }

    /**
     * Shorthand for a field without a maximum length.
     */
    public CSVField(String name, FieldType type, boolean mandatory) {
        this(name, type, mandatory, null);
    }

    /**
     * Of the factories, only the second text overload sets a maximum length; all the others leave
     * it null.
     */
    public static CSVField text(String name, boolean mandatory) {
        return new CSVField(name, FieldType.TEXT, mandatory, null);
    }

    public static CSVField text(String name, boolean mandatory, int maximumLength) {
        return new CSVField(name, FieldType.TEXT, mandatory, maximumLength);
    }

    public static CSVField date(String name, boolean mandatory) {
        return new CSVField(name, FieldType.DATE, mandatory);
    }

    public static CSVField time(String name, boolean mandatory) {
        return new CSVField(name, FieldType.TIME, mandatory);
    }

    public static CSVField datetime(String name, boolean mandatory) {
        return new CSVField(name, FieldType.DATETIME, mandatory);
    }

    public static CSVField duration(String name, boolean mandatory) {
        return new CSVField(name, FieldType.DURATION, mandatory);
    }

    public static CSVField bool(String name, boolean mandatory) {
        return new CSVField(name, FieldType.BOOLEAN, mandatory);
    }

    public static CSVField money(String name, boolean mandatory) {
        return new CSVField(name, FieldType.MONEY, mandatory);
    }

    public static CSVField distance(String name, boolean mandatory) {
        return new CSVField(name, FieldType.DISTANCE, mandatory);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public Integer getMaximumLength() {
        return maximumLength;
    }

    public void setMaximumLength(Integer maximumLength) {
        this.maximumLength = maximumLength;
    }

}
