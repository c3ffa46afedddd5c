/*
 * Reads a locale from underscore-separated language, country and variant text, the form
 * Locale.toString writes, and writes it back with toString.
 */
package com.branolio.common.settings.converter;

import java.util.Locale;

public class LocaleConverter implements Converter2 {
    public LocaleConverter() {}
    
    public String toText(Object object) {
        return object.toString();
    }
    
    public Object fromText(String text) {
        String language = "", country = "", variant = "";
        
        int count = 0;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '_') {
                count++;
            }
        }
        
        // Pad so the text always has language, country and variant parts
        if (count == 0) {
            text = text + "__";
        } else if (count == 1) {
            text = text + "_";
        }
        
        // With padding there are always two underscores: "de" becomes "de__" (country and variant
        // empty), and "en_US" becomes "en_US_". Text with more underscores keeps them in the
        // variant, e.g. "a_b_c_d" gives variant "c_d".
        int i1 = text.indexOf('_');
        int i2 = text.indexOf('_', i1 + 1);
        
        language = text.substring(0, i1);
        country = text.substring(i1 + 1, i2);
        variant = text.substring(i2 + 1);
        
        return new Locale(language, country, variant);
    }
}
