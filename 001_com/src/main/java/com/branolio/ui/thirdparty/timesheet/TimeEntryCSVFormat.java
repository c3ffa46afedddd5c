/*
 * Holds one named CSV layout as a plain mutable bean: two characters that control how a row is
 * split, and one string for each time entry field. The no-argument constructor and the getter and
 * setter pairs follow the JavaBeans pattern. The full constructor sets all twelve fields in the
 * order they are declared.
 */
package com.branolio.ui.thirdparty.timesheet;

/**
 * The time entry CSV layout of the 3.x line: separator, quote and one FreeMarker expression per
 * time entry field, evaluated by {@link TimeEntryCSVParser}. Settings of that line hold these objects;
 * the start converts them to {@link com.branolio.common.csvimport.CSVFormat}.
 */
public class TimeEntryCSVFormat {
    private String name;
    private char separator;
    private char delimiter;
    /**
     * The String fields from here through tags start as null under the no-argument constructor and
     * stay null until their setter runs.
     */
    private String client;
    private String project;
    private String service;
    private String billable;
    private String date;
    private String start;
    private String time;
    private String description;
    private String tags;

    public TimeEntryCSVFormat() {
    }

    /**
     * Arguments go into the fields in declaration order. Because separator and delimiter are both
     * char, passing them the other way round still compiles, so the order must be checked by eye.
     */
    public TimeEntryCSVFormat(String name, char separator, char delimiter, String client, String project, String service, String billable, String date, String start, String time, String description, String tags) {
        this.name = name;
        this.separator = separator;
        this.delimiter = delimiter;
        this.client = client;
        this.project = project;
        this.service = service;
        this.billable = billable;
        this.date = date;
        this.start = start;
        this.time = time;
        this.description = description;
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    /**
     * None of the setters check their value. Any string, including null, is stored as given.
     */
    public void setName(String name) {
        this.name = name;
    }

    public char getSeparator() {
        return separator;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    public char getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getBillable() {
        return billable;
    }

    public void setBillable(String billable) {
        this.billable = billable;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

}
