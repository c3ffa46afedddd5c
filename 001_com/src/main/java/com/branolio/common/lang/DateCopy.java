/*
 * A Date subclass holding a copy of another Date's milliseconds; copyOf returns null for null
 * input.
 */
package com.branolio.common.lang;

import java.util.Date;

public class DateCopy extends Date {

    public DateCopy() {
        this(new java.util.Date());
    }

    private DateCopy(java.util.Date d) {
        super(d.getTime());
    }

    public static DateCopy copyOf(java.util.Date date) {
        return date != null ? new DateCopy(date) : null;
    }

}
