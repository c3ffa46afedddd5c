/*
 * Writes a Dimension as text such as [width=800,height=600] and parses that form back, cutting
 * fractional sizes to whole numbers.
 */
package com.branolio.common.settings.converter;

import java.awt.Dimension;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DimensionConverter implements Converter2 {
    public String toText(Object object) {
        Dimension dimension = (Dimension)object;
        return "[width=" + (int)dimension.getWidth() + "," +
            "height=" + (int)dimension.getHeight() + "]";
    }
    
    public Object fromText(String text) {
        Matcher matcher = Pattern.compile("\\[width=(.*),height=(.*)\\]").
            matcher(text);
        
        try {
            // Text that does not match, or a part that is not an integer, gives null instead of an
            // exception, e.g. "[width=800,height=x]".
            if (matcher.matches() && matcher.groupCount() == 2) {
                int width = Integer.parseInt(matcher.group(1));
                int height = Integer.parseInt(matcher.group(2));
                return new Dimension(width, height);
            }
        } catch (Exception exception) {}
        
        return null;
    }
}
