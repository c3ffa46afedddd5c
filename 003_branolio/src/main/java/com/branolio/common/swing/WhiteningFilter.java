package com.branolio.common.swing;

import java.awt.image.RGBImageFilter;

/**
 * Convert a color image in a white image. This class is a custom <b>RGBImageFilter</b> as required by
 * <b>ImageProducer</b>.
 * <p>
 */
public class WhiteningFilter extends RGBImageFilter {
	/**
	 * 0x80123456 becomes 0x80ffffff. Fully transparent pixels stay transparent. The & is applied
	 * before the |.
	 */
	public int filterRGB(int x, int y, int rgb) {
		// keep the alpha channel, set all color channels to white
		return rgb & 0xff000000 | 0x00ffffff;
	}
}
