/*
 * Two-way mapping between a setting value and its stored text.
 */
package com.branolio.common.settings.converter;

public interface Converter2 {
    public String toText(Object object);
    public Object fromText(String text);
}
