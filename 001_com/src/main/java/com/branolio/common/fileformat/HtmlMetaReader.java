package com.branolio.common.fileformat;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility class to read meta tags from HTML documents and custom meta data.
 * A uniform format for all meta data is used ("key:value" pairs separated by comma).
 * 
 */
class HtmlMetaReader {

	/**
	 * Extract meta tags from HTML DOM into Properties.
	 * 
	 * @param document The HTML DOM.
	 * @return Properties with meta tags.
	 */
	public static Properties extractMetaTags(Document document) {

		Properties metadata = new Properties();

		// Only the first head element is read. With no head the result is empty.
		Element head = (Element) document.getDocumentElement()
				.getElementsByTagName("head").item(0);
		if(head != null) {
			
			NodeList list = head.getElementsByTagName("meta");

			for (int i = 0; i < list.getLength(); i++) {
				Element tag = (Element) list.item(i);
				// getAttribute returns "" for a missing attribute, so tags lacking name or content
				// are skipped. A later duplicate name overwrites an earlier one.
				String key = tag.getAttribute("name");
				String value = tag.getAttribute("content");
				if (key.length() != 0 && value.length() != 0) {
					metadata.setProperty(key, value);
				}
			}
		}
		
		return metadata;
	}
		

	/**
	 * Parse custom meta data into key/value pairs.
	 * 
	 * @param data "key:value" pairs separated by comma
	 * @return a map with key/value pairs of meta data
	 */
	public static Map<String, String> parseKeyValues(String data) {
		
		if (data == null) {
			return null;
		}
		
		Map<String, String> result = new HashMap<String, String>();
		
		// Splits on commas that are not escaped with a backslash. "a:1,b:x\,y" gives a=1 and
		// b="x,y". Only the first colon splits, and pairs with no colon are dropped.
		String[] keyValues = data.split("(?<!\\\\),");
		for (String pair : keyValues) {
			int idx = pair.indexOf(":");
			if (idx == -1) {
				continue;
			}
			String key = pair.substring(0, idx).trim();
			String value = pair.substring(idx + 1).trim().replace("\\,", ",");
			result.put(key, value);
		}
		
		return result;
	}

	/**
	 * The text of the first title element, or null when there is none.
	 */
	public static String getTitle(Document document) {
		NodeList list = document.getElementsByTagName("title");
		return list.getLength() > 0 ? list.item(0).getTextContent().trim() : null;
	}

	/**
	 * The font encoding a meta tag named charset gives (for example Cp1252), or null when there is
	 * none.
	 */
	public static String getCharset(Document document) {
		String charset = extractMetaTags(document).getProperty("charset");
		return charset == null || charset.trim().length() == 0 ? null : charset.trim();
	}

	/**
	 * The href of the first stylesheet link that points to a PDF, which is laid under every page,
	 * or null when there is none.
	 */
	public static String getStylesheetHref(Document document) {
		NodeList list = document.getElementsByTagName("link");
		for (int i = 0; i < list.getLength(); i++) {
			Element link = (Element) list.item(i);
			String href = link.getAttribute("href");
			if ("stylesheet".equalsIgnoreCase(link.getAttribute("rel")) && href.toLowerCase().endsWith(".pdf")) {
				return href;
			}
		}
		return null;
	}
}
