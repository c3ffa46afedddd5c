/*
 * Strings pass through unchanged; other values are written with toString.
 */
package com.branolio.common.settings.converter;

public class StringConverter implements Converter2 {
    public String toText(Object object) {
        return object.toString();
    }
    
    public Object fromText(String text) {
        return text;
    }
}
