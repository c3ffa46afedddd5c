package com.branolio.ui.timeentry;

/**
 * Methods to add new time entries.
 * 
 */
public class AddTimeMethod {

    /**
     * Values 0 to 2 are what fromString reads from the stored property string.
     */
    public static final AddTimeMethod DEFAULT = new AddTimeMethod(new Integer(0));
    public static final AddTimeMethod DURATION = new AddTimeMethod(new Integer(1));
    public static final AddTimeMethod RANGE = new AddTimeMethod(new Integer(2));

    public static final AddTimeMethod[] VALUES = { DEFAULT, DURATION, RANGE };

    /**
     * Returned for any text that is not a number or matches no known value.
     */
    private static AddTimeMethod fallback = DEFAULT;

    private Integer value;

    /**
     * Constructor.
     * 
     * @param value value
     */
    public AddTimeMethod(Integer value) {
        this.value = value;
    }

    /**
     * @return Returns the value.
     */
    public Integer getValue() {
        return value;
    }

    /**
     * Parses the property value and returns a reference to the corresponding add time method.
     * 
     * @param value property value
     * @return add time method reference
     */
    public static AddTimeMethod fromString(String value) {
        // Null or non-numeric text makes Integer.valueOf throw, which selects the fallback; "1"
        // gives DURATION, "7" and "abc" both give DEFAULT.
        Integer index = null;
        try {
            index = Integer.valueOf(value);
        } catch (Exception e) {
            index = fallback.getValue();
        }

        for (int i = 0; i < VALUES.length; i++) {
            AddTimeMethod method = VALUES[i];
            if (method.getValue().equals(index)) {
                return method;
            }
        }

        return fallback;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (!(object instanceof AddTimeMethod)) {
            return false;
        }

        AddTimeMethod method = (AddTimeMethod) object;
        // Instances are equal when their values are equal, so a method made with new
        // AddTimeMethod(1) matches DURATION.
        return getValue().equals(method.getValue());
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return value.toString();
    }
}
