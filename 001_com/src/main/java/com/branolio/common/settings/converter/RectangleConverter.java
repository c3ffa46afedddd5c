package com.branolio.common.settings.converter;

import java.awt.Rectangle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also serves the 3.1 settings store, which calls the same two conversions format and parse.
 */
public class RectangleConverter implements Converter2, com.branolio.common.settings.convert.Converter2 {
    /**
     * Writes text such as "[x=10,y=20,width=800,height=600]", which fromText reads back.
     */
    public String toText(Object object) {
        Rectangle rectangle = (Rectangle)object;
        return "[x=" + rectangle.x + ",y=" + rectangle.y + ",width=" + rectangle.width + "," +
            "height=" + rectangle.height + "]";
    }
    
    /**
     * Returns null when the text doesn't match or a number fails to parse.
     */
    public Object fromText(String text) {
        Matcher matcher = Pattern.compile("\\[x=(.*),y=(.*),width=(.*),height=(.*)\\]").
            matcher(text);
        
        try {
            if (matcher.matches()) {
                return new Rectangle(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)));
            }
        } catch (Exception exception) {}
        
        return null;
    }

    public String format(Object object) {
        return toText(object);
    }

    public Object parse(String text) {
        return fromText(text);
    }
}
