package com.branolio.ui.thirdparty.ibiz;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXParseException;

/**
 * Utility methods used to simplify reading of a PList.
 */
public class PListUtils {

/**
	 * Returns the boolean value specified by <b>key</b> in the given
	 * <b>dict</b>. If the value wasn't found or isn't a boolean,
	 * <code>false</code> is returned.
	 * @param dict
	 *            dictionary of XML tags
	 * @param key
	 *            key name to find value
	 * @return boolean value of the XML tag
	 */

    public static boolean getBoolean(NSDictionary dict, String key) {
        // A number stored as an integer or a real, even 0 or 1, does not count as a boolean here.
        // Only a true boolean entry returns its value.
        NSObject obj = dict.objectForKey(key);

        if (obj instanceof NSNumber) {
            NSNumber number = (NSNumber) obj;

            if (number.type() == NSNumber.BOOLEAN) {
                return number.boolValue();
            }
        }

        return false;
    }

/**
	 * Returns the Date value specified by <b>key</b> in the given
	 * <b>dict</b>. If the value wasn't found or isn't a date,
	 * <code>null</code> is returned.
	 * @param dict
	 *            dictionary of XML tags
	 * @param key
	 *            key name to find value
	 * @return Date value of the XML tag
	 */

    public static Date getDate(NSDictionary dict, String key) {
        NSObject obj = dict.objectForKey(key);

        if (obj instanceof NSDate) {
            return ((NSDate) obj).getDate();
        }

        return null;
    }

 /**
	 * Returns the integer value specified by <b>key</b> in the given
	 * <b>dict</b>. If the value wasn't found or isn't an integer,
	 * 0 is returned.
	 * @param dict
	 *            dictionary of XML tags
	 * @param key
	 *            key name to find value
	 * @return integer value of the XML tag
	 */

    public static int getInteger(NSDictionary dict, String key) {
        NSObject obj = dict.objectForKey(key);
        
        if (obj instanceof NSNumber) {
            NSNumber number = (NSNumber) obj;
            
            // A real such as 2.5 is rejected and gives 0, not 2. A missing key also gives 0, so
            // callers cannot tell the two cases apart.
            if (number.type() == NSNumber.INTEGER) {
                return number.intValue();
            }
        }

        return 0;
    }

/**
	 * Returns the numeric value specified by <b>key</b> in the given
	 * <b>dict</b>. If the value wasn't found or isn't an integer or a real,
	 * zero is returned.
	 * @param dict
	 *            dictionary of XML tags
	 * @param key
	 *            key name to find value
	 * @return BigDecimal value of the XML tag
	 */

    public static BigDecimal getBigDecimal(NSDictionary dict, String key) {
        NSObject obj = dict.objectForKey(key);
        
        if (obj instanceof NSNumber) {
            NSNumber number = (NSNumber) obj;
            
            if (number.type() == NSNumber.INTEGER) {
                return new BigDecimal(number.longValue());
            } else if (number.type() == NSNumber.REAL) {
                // The double is converted exactly, so a stored 0.1 becomes
                // 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
                return new BigDecimal(number.doubleValue());
            }
        }
        
        return new BigDecimal(0);
    }

 /**
	 * Returns the Dictionary value specified by <b>key</b> in the given
	 * <b>dict</b>. If the value wasn't found, <code>null</code> is returned.
	 * @param dict
	 *            dictionary of XML tags
	 * @param key
	 *            key name to find value
	 * @return Dictionary value of the XML tag
	 */
    
    public static NSDictionary getDictionary(NSDictionary dict, String key) {
        NSObject obj = dict.objectForKey(key);
        // The cast has no type check, so the key must be absent or hold a dictionary. Any other
        // type throws ClassCastException.
        return (NSDictionary) obj;
    }

 /**
	 * Returns the String value specified by <b>key</b> in the given
	 * <b>dict</b>. If the value wasn't found, <code>null</code> is returned.
	 * @param dict
	 *            dictionary of XML tags
	 * @param key
	 *            key name to find value
	 * @return String value of the XML tag
	 */

    public static String getString(NSDictionary dict, String key) {
        NSObject obj = dict.objectForKey(key);
        
        if (obj != null) {
            // Any present value is turned into text with toString, so numbers and dates come back
            // as strings rather than null.
            return obj.toString();
        }
        
        return null;
    }

    /**
	 * Returns the lower-cased String value specified by <b>key</b> in the
	 * given <b>dict</b>. If the value wasn't found, <code>null</code> is
	 * returned.
	 * @param dict
	 *            dictionary of XML tags
	 * @param key
	 *            key name to find value
	 * @return lower-cased String value of the XML tag
	 */
    public static String getUuid(NSDictionary dict, String key) {
        String uuid = getString(dict, key);

        if (uuid != null) {
            // Lower-casing lets identifiers that differ only in case compare equal.
            return uuid.toLowerCase();
        }

        return null;
    }

 /**
	 * Returns the elements of the array specified by <b>key</b> in the
	 * given <b>dict</b>.
	 * @param dict
	 *            dictionary of XML tags
	 * @param key
	 *            key name to find value
	 * @return elements of the array
	 */
    public static NSObject[] getArray(NSDictionary dict, String key) {
        // The key must exist and hold an array. A missing key leaves array null, and the next line
        // throws NullPointerException.
        NSArray array = (NSArray) dict.objectForKey(key);
        return array.getArray();
    }

    /**
	 * Parses the given property list file. If the XML cannot be parsed, the
	 * file is parsed again with invalid XML characters removed.
	 * @param propertyListFile
	 *            the property list file
	 * @return the root object of the property list
	 */
    public static NSObject parsePropertyListFile(File propertyListFile) throws Exception {
        // Only an XML parse error triggers the second attempt. I/O errors and any failure of the
        // retry reach the caller.
        try {
            return PropertyListParser.parse(propertyListFile);
        } catch (SAXParseException ex) {
            String property = FileUtils.readFileToString(propertyListFile, "UTF-8");
            property = removeInvalidXMLCharacters(property);
            return PropertyListParser.parse(new ByteArrayInputStream(property.getBytes("UTF-8")));
        }
    }

    /**
	 * Removes the characters that are not allowed in XML from the given
	 * string.
	 * @param value
	 *            the string to clean
	 * @return the string without invalid XML characters
	 */
    public static String removeInvalidXMLCharacters(String value) {
        StringBuilder output = new StringBuilder();

        int c;
        // The loop steps by code point, advancing two chars over a surrogate pair, so characters
        // above 0xFFFF are kept whole.
        for (int i = 0; i < value.length(); i += Character.charCount(c)) {
            c = value.codePointAt(i);

            // Tab, LF, CR and the XML 1.0 character ranges are kept. Other control characters,
            // lone surrogates, 0xFFFE and 0xFFFF are dropped, so a, U+0001, b becomes ab.
            if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF)) {
                output.append(Character.toChars(c));
            }
        }

        return output.toString();
    }
}
