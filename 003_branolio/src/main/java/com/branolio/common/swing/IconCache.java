/*
 * Caches ImageIcons by resource URL in one shared instance, and has static helpers that turn icons
 * into images. loadIcon creates each icon on its first request and returns the stored one
 * afterwards. toImage hands back an ImageIcon's own image and paints any other icon into a new
 * translucent image.
 */
package com.branolio.common.swing;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon caching class.
 * <p>
 */
public class IconCache {
    /**
     * Created on the first call to getInstance and reused by every later call.
     */
    private static IconCache instance = null;

    private Map<URL, Icon> cache = new HashMap<URL, Icon>();

    private IconCache() {
    }

    public static IconCache getInstance() {
        if (instance == null) {
            instance = new IconCache();
        }

        return instance;
    }

    public ImageIcon loadIcon(String name) {
        // Looks the name up through the system class loader. A name with no resource gives a null
        // URL, so the method returns null.
        return loadIcon(URLClassLoader.getSystemResource(name));
    }

    public ImageIcon loadIcon(URL resource) {
        if (resource == null) {
            return null;
        }

        // A URL seen before returns the same ImageIcon object.
        ImageIcon icon = (ImageIcon) cache.get(resource);
        if (icon == null) {
            icon = new ImageIcon(resource);
            cache.put(resource, icon);
        }

        return icon;
    }

    /**
     * Convert an <b>Icon</b> to an <b>Image</b>.
     * 
     * @param icon the <b>Icon</b> to convert
     * @return the <b>Image</b>
     */
    public static Image toImage(Icon icon) {
        if (icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        }

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();

        // Needs a screen device; in a headless environment getDefaultScreenDevice throws
        // HeadlessException.
        BufferedImage image = gc.createCompatibleImage(icon.getIconWidth(), icon.getIconHeight(), Transparency.TRANSLUCENT);
        Graphics2D g = image.createGraphics();
        // The component argument is null, so the icon must paint without reading anything from a
        // component.
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }
    
    public static Image rotateImage(Image src, boolean right) {
		// The filter gets 90 when right is true and 0 otherwise. The returned image is produced
		// from the filtered source by the toolkit.
		GrayscaleFilter filter = new GrayscaleFilter(right ? 90 : 0);
		ImageProducer mp = new FilteredImageSource(src.getSource(), filter);
		return Toolkit.getDefaultToolkit().createImage(mp);
    }    
}
