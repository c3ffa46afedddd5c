package com.branolio.common.svg;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Fills a single SVG path, scaled from its viewBox to the icon size.
 */
public class SvgIcon extends ScaledShapeIcon {

	protected static Logger LOG = LoggerFactory.getLogger(SvgIcon.class.getName());

	protected Path2D path;

	/**
	 * Initalizes a new instance of {@link SvgIcon} class.
	 * 
	 * @param path       Path of the icon.
	 * @param viewWidth  Width of the shape to be painted.
	 * @param viewHeight Height of the shape to be painted.
	 * @param width      Width of the icon.
	 * @param height     Height of the icon.
	 * @param color      Color of the shape.
	 * @param darkColor  Dark color of the shape.
	 * @param opacity    Opacity of the shape.
	 */
	public SvgIcon(Path2D path, int viewWidth, int viewHeight, int width, int height, Color color, Color darkColor,
			Float opacity) {
		super(viewWidth, viewHeight, width, height, color, darkColor, opacity);

		this.path = path;
	}

	@Override
	protected void paintShape(Graphics2D g2d) {
		// The color is set on every paint. ScaledShapeIcon restores the caller's color afterwards.
		g2d.setColor(getColor());

		g2d.fill(path);
	}

	/**
	 * Loads the SVG vector graphics from an URL.
	 * 
	 * @param url       SVG file URL.
	 * @param width     Icon width in pixels.
	 * @param height    Icon height in pixels.
	 * @param color     Icon color.
	 * @param darkColor Icon dark color.
	 * @param opacity   Icon opacity.
	 * @return Loaded icon.
	 */
	public static SvgIcon load(URL url, int width, int height, Color color, Color darkColor, Float opacity) {
		// Any failure is logged and yields null, so callers must handle null. This includes a
		// missing viewBox or path element and a parser feature the reader does not recognize.
		try {
			SvgHandler handler = new SvgHandler();
			XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

			// Keeps external entities and DTDs from being resolved:
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			xmlReader.setContentHandler(handler);
			xmlReader.parse(new InputSource(url.openStream()));

			// The viewBox width and height become the view size, and the last path's data becomes
			// the shape.
			return new SvgIcon(new PathBuilder().parsePath(handler.pathData), handler.viewWidth, handler.viewHeight,
					width, height, color, darkColor, opacity);
		} catch (Exception ex) {
			LOG.error("Failed to load SVG icon from " + url, ex);
			return null;
		}
	}

}
