/*
 * Reads typed values out of parsed property-list dictionaries, returning a fallback (false, 0,
 * BigDecimal.ZERO or null) when a key is absent or holds another type. getDictionary and getArray
 * cast without checking, so there a value of another type throws ClassCastException.
 * parsePropertyListFile retries a failed XML parse after removeInvalidXMLCharacters strips the
 * characters XML 1.0 forbids.
 */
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
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXParseException;

public class PListUtils {

	public static boolean getBoolean( NSDictionary dict, String key ) {
		NSObject value = dict.objectForKey( key );
		if ( value instanceof NSNumber ) {
			NSNumber number = (NSNumber) value;
			if ( number.type() == NSNumber.BOOLEAN ) {
				return number.boolValue();
			}
		}

		return false;
	}

	public static Date getDate( NSDictionary dict, String key ) {
		NSObject value = dict.objectForKey( key );
		if ( value instanceof NSDate ) {
			return ( (NSDate) value ).getDate();
		}

		return null;
	}

	/**
	 * Only INTEGER numbers count; a REAL such as 2.5 yields 0, not 2.
	 */
	public static int getInteger( NSDictionary dict, String key ) {
		NSObject value = dict.objectForKey( key );
		if ( value instanceof NSNumber ) {
			NSNumber number = (NSNumber) value;
			if ( number.type() == NSNumber.INTEGER ) {
				return number.intValue();
			}
		}

		return 0;
	}

	/**
	 * INTEGER and REAL both convert, and valueOf(double) goes through Double.toString, so 0.1
	 * becomes 0.1 rather than its binary expansion. Booleans and other types give ZERO.
	 */
	public static BigDecimal getBigDecimal( NSDictionary dict, String key ) {
		NSObject value = dict.objectForKey( key );
		if ( value instanceof NSNumber ) {
			NSNumber number = (NSNumber) value;
			if ( number.type() == NSNumber.INTEGER ) {
				return BigDecimal.valueOf( number.intValue() );
			} else if ( number.type() == NSNumber.REAL ) {
				return BigDecimal.valueOf( number.doubleValue() );
			}
		}

		return BigDecimal.ZERO;
	}

	public static NSDictionary getDictionary( NSDictionary dict, String key ) {
		return (NSDictionary) dict.objectForKey( key );
	}

	public static String getString( NSDictionary dict, String key ) {
		NSObject value = dict.objectForKey( key );
		if ( value != null ) {
			return value.toString();
		}

		return null;
	}

	/**
	 * The value is trimmed before the prefix check, and a malformed remainder makes
	 * UUID.fromString throw IllegalArgumentException.
	 */
	public static UUID getUuid( NSDictionary dict, String key ) {
		NSObject value = dict.objectForKey( key );
		if ( value != null ) {
			String strValue = value.toString().trim();

			/*
			 * UUIDs may be prefixed with the namespace
			 * com.apple.syncservices. Remove this part to be valid UUID.
			 */
			if ( strValue.startsWith( "com.apple.syncservices:" ) ) {
				strValue = strValue.substring( "com.apple.syncservices:".length() );
			}

			return UUID.fromString( strValue );
		}

		return null;
	}

	public static NSObject[] getArray( NSDictionary dict, String key ) {
		NSObject value = dict.objectForKey( key );
		if ( value != null ) {
			return ( (NSArray) value ).getArray();
		}

		return null;
	}

	/**
	 * Only a SAXParseException triggers the retry, which reads the file as UTF-8, filters it and
	 * parses the bytes again. Other exceptions, and a second failure, reach the caller.
	 */
	public static NSObject parsePropertyListFile( File propertyListFile ) throws Exception {
		try {
			return com.dd.plist.PropertyListParser.parse( propertyListFile );
		} catch ( SAXParseException e ) {
			String contents = FileUtils.readFileToString( propertyListFile, "UTF-8" );
			contents = removeInvalidXMLCharacters( contents );
			return com.dd.plist.PropertyListParser.parse( new ByteArrayInputStream( contents.getBytes( "UTF-8" ) ) );
		}
	}
	
	/*
	 * Keeps only the code points allowed in XML 1.0 documents.
	 */
	public static String removeInvalidXMLCharacters( String value ) {
		StringBuilder sb = new StringBuilder();

		int cp;
		// Advancing by charCount keeps a surrogate pair together, so U+1F600 (two chars) is copied
		// whole. A lone surrogate is read as its own value in D800 to DFFF and dropped.
		for ( int i = 0; i < value.length(); i += Character.charCount( cp ) ) {
			cp = value.codePointAt( i );

			if ( (cp == 0x9)
			|| (cp == 0xA)
			|| (cp == 0xD)
			|| ( (cp >= 0x20) && (cp <= 0xD7FF) )
			|| ( (cp >= 0xE000) && (cp <= 0xFFFD) )
			|| ( (cp >= 0x10000) && (cp <= 0x10FFFF) ) ) {
				sb.append( Character.toChars( cp ) );
			}
		}
		return sb.toString();
	}
}
