/*
 * Copies a date into a new plain java.util.Date for the same instant; null passes through.
 */
package com.branolio.data;

import java.util.Date;

public class ObjectUtil {
    public static Date getPureUtilDate(Date date) {
        if (date == null) {
            return null;
        } else {
            return new Date(date.getTime());
        }
    }
}
