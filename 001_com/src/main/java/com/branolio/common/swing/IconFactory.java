/*
 * Supplies icons from classpath resource names. Four known timer and sync file names are answered
 * with shape icons drawn in code. Any other name is loaded as SVG through SvgIcon. A separate path
 * loads raster images as ImageIcons and caches them by URL. Static helpers turn any icon into an
 * Image and run an image through a filter.
 */
package com.branolio.common.swing;

import com.branolio.common.svg.SvgIcon;
import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGElement;
import com.kitfox.svg.SVGUniverse;
import com.kitfox.svg.animation.AnimationElement;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconFactory
{
	private static Logger logger = LoggerFactory.getLogger(IconFactory.class
			.getName());

	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static IconFactory instance = null;

	/**
	 * Filled only by loadCachedIcon, and nothing in this class removes entries.
	 */
	private Map<URL, Icon> cache = new HashMap<URL, Icon>();	

	private IconFactory()
	{
	}

	/**
	 * Singleton getter
	 */
	public static IconFactory getInstance()
	{
		if (instance == null)
		{
			instance = new IconFactory();
		}
		return instance;
	}
	
	public Icon loadIcon(String name, int size)
	{
		return loadIconFull(name, size, null, null, null);
	}
	
	public Icon loadIconWithOpacity(String name, int size, Float opacity)
	{
		return loadIconFull(name, size, null, null, opacity);
	}
	
	public Icon loadIconColored(String name, int size, Color color)
	{
		// A single colour is used for both light and dark mode.
		return loadIconFull(name, size, color, color, null);
	}
	
	public Icon loadIconColors(String name, int size, Color color, Color darkColor)
	{
		return loadIconFull(name, size, color, darkColor, null);
	}
	
	public Icon loadIconColoredWithOpacity(String name, int size, Color color, Float opacity)
	{
		return loadIconFull(name, size, color, color, opacity);
	}
	
	public Icon loadIconFull(String name, int size, Color color, Color darkColor, Float opacity)
	{
		// Every public load method ends here, and each call builds a new icon instead of using the
		// cache.
		return createIcon(name, size, color, darkColor, opacity);
	}

	private Icon createIcon(String name, int size, Color color, Color darkColor,
			Float opacity)
	{
		// Names are matched by substring, so any path ending in one of these file names picks the
		// drawn icon. Width and height both come from size.
		if (name.contains("branolio-icons-timer-stop-32dp.svg"))
			return new StopIcon(size, size, color, darkColor, opacity);
		else if (name.contains("branolio-icons-timer-pause-32dp.svg"))
			return new PauseIcon(size, size, color, darkColor, opacity);
		else if (name.contains("branolio-icons-timer-play-32dp.svg"))
			return new PlayIcon(size, size, color, darkColor, opacity);
		else if (name.contains("branolio-icons-sync-error-32dp.svg"))
			return new SyncErrorIcon(size, size, color, darkColor, opacity);
		else 
			return SvgIcon.load(URLClassLoader.getSystemResource(name), size, size, color, darkColor, opacity);
	}

	/**
	 * Load an icon from a vector image and set its colors.
	 * 
	 * @param name the icon file's name.
	 * @param size the expected icon's size.
	 * @param color the preferred color.
	 * @return the icon.
	 */
	private Icon buildSvgIcon(String name, int size, Color color, Color darkColor, Float opacity, Map<String, String> elementsStyle)
	{
		// The SVG is stretched to a square of size pixels.
		SVGIcon icon = new SVGIcon();
		icon.setSvgUniverse(new SVGUniverse());
		icon.setAntiAlias(true);
		icon.setAutosize(SVGIcon.AUTOSIZE_STRETCH);
		icon.setPreferredSize(new Dimension(size, size));
		try
		{
			// If the resource is not found, the null URL throws here. The exception is caught
			// below, and an icon without an SVG source is returned.
			URI uri = URLClassLoader.getSystemResource(name).toURI();
			icon.setSvgURI(uri);
			
			SVGDiagram diagram = icon.getSvgUniverse().getDiagram(uri);
			// The root fill depends on dark mode. A null colour for that mode falls back to the
			// ColoredIcon default.
			if (ColoredIcon.isDarkMode())
			{
				setSvgAttribute(diagram.getRoot(), "fill",
						colorToString(darkColor != null ? darkColor : ColoredIcon.DEFAULT_DARK_COLOR),
							AnimationElement.AT_XML);
			}
			else
			{
				setSvgAttribute(diagram.getRoot(), "fill",
						colorToString(color != null ? color : ColoredIcon.DEFAULT_COLOR),
							AnimationElement.AT_XML);
				
			}
			// The opacity is written as the Float's text, for example 0.5 becomes "0.5".
			if (opacity != null)
			{
				setSvgAttribute(diagram.getRoot(), "fill-opacity", opacity.toString(),
						AnimationElement.AT_XML);
			}
			
			// Each map value is a CSS-like string such as "fill:red; stroke:blue". It is split on
			// semicolons, then each part on the first colon into a trimmed key and value. A part
			// without a colon throws, and the outer catch then skips all remaining styles.
			if (elementsStyle != null)
			{
				Set<String> elementsId = elementsStyle.keySet();
				for (String elementId : elementsId)
				{
					SVGElement element = diagram.getElement(elementId);
					if (element != null)
					{
						String[] styles = elementsStyle.get(elementId).split(";");
						for (String attribute : styles)
						{
							String key = attribute.split(":")[0].trim();
							String value = attribute.split(":")[1].trim();
							setSvgAttribute(element, key, value, AnimationElement.AT_CSS);
						}							
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.warn("Failed to create an icon for '" + name + "'", e);
		}
		return icon;
	}

	private static void setSvgAttribute(SVGElement element, String key,
			String value, int type)
	{
		try
		{
			// An existing attribute is overwritten, a missing one is added. Any exception from
			// either call is ignored, leaving that attribute unchanged.
			if (element.hasAttribute(key, type))
				element.setAttribute(key, type, value);
			else
				element.addAttribute(key, type, value);
		}
		catch (Exception e1)
		{
			
		}
	}

	private static String colorToString(Color color)
	{
		String format = "rgb(%d,%d,%d)";
		// For example, Color(255, 128, 0) gives "rgb(255,128,0)". Alpha is not written.
		return String.format(format, color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Load an icon from an image in the classpath.
	 * 
	 * @param name the image's file name including file extension.
	 * @return the icon.
	 */
	public ImageIcon loadImageIcon(String name)
	{
		return loadCachedIcon(URLClassLoader.getSystemResource(name));
	}

	/**
	 * Load a cached icon.
	 * 
	 * @param url the image's location.
	 * @return the icon or <code>null</code> if the location is <code>null</code>.
	 */
	public ImageIcon loadCachedIcon(URL url)
	{
		if (url == null)
		{
			// This is reached when loadImageIcon names a resource that does not exist.
			return null;
		}

		ImageIcon icon = (ImageIcon)cache.get(url);
		if (icon == null)
		{
			// The first request for a URL creates and stores the icon. Later requests for the same
			// URL return that same instance.
			icon = new ImageIcon(url);
			cache.put(url, icon);
		}
		return icon;
	}

	/**
	 * Convert an icon to an image.
	 * 
	 * @param icon source icon.
	 * @return an image.
	 */
	public static Image toImage(Icon icon)
	{
		if (icon instanceof ImageIcon)
		{
			return ((ImageIcon) icon).getImage();
		}

		// Other icon types are painted into a translucent image of the icon's size, with a null
		// component. This needs a screen device, so it fails in a headless environment.
		BufferedImage img = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDefaultConfiguration()
				.createCompatibleImage(icon.getIconWidth(),
						icon.getIconHeight(), Transparency.TRANSLUCENT);

		Graphics2D g2d = img.createGraphics();
		icon.paintIcon(null, g2d, 0, 0);
		g2d.dispose();

		return img;
	}

	public static Image rotateImage(Image source, boolean flip)
	{
	    Image rotatedImage = null;
	    // The filter gets 90 when flip is set and 0 otherwise. The result is built from the
	    // filtered producer.
	    ImageFilter filter = new GrayscaleFilter((flip ? 90 : 0));
	    ImageProducer producer = new FilteredImageSource(source.getSource(), filter);
	    rotatedImage = Toolkit.getDefaultToolkit().createImage(producer);

	    return rotatedImage;
	}

}
