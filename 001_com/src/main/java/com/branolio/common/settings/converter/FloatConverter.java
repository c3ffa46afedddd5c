/*
 * Floats as toString text; bad text throws NumberFormatException on reading.
 */
package com.branolio.common.settings.converter;

public class FloatConverter implements Converter2 {
    public String toText(Object object) {
        return object.toString();
    }
    
    public Object fromText(String text) {
        return Float.valueOf(text);
    }
}
