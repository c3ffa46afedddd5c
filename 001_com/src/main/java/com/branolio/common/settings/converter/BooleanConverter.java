/*
 * Maps booleans to text and back; fromText yields true only for "true", in any case.
 */
package com.branolio.common.settings.converter;

public class BooleanConverter implements Converter2 {
    public String toText(Object object) {
        return object.toString();
    }
    
    public Object fromText(String text) {
        return Boolean.valueOf(text);
    }
}
