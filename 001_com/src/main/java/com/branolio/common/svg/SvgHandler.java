/*
 * Captures an SVG's size and shape during SAX parsing: width and height come from the third and
 * fourth viewBox numbers, e.g. "0 0 24 24" gives 24 by 24, and only the last path's d attribute is
 * kept.
 */
package com.branolio.common.svg;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler for SAX {@link org.xml.sax.XMLReader} to be used with SVG icon.
 */
class SvgHandler extends DefaultHandler {

	int viewWidth, viewHeight;
	String pathData;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("svg")) {
			String[] viewBox = attributes.getValue("viewBox").split("[\\s,]");

			viewWidth = Integer.parseInt(viewBox[2]);
			viewHeight = Integer.parseInt(viewBox[3]);
		} else if (qName.equals("path")) {
			pathData = attributes.getValue("d");
		}
	}

}
