/*
 * RGB image filter that replaces each pixel's color with a weighted luminance, shifted by a
 * brightness offset, while keeping the original alpha.
 */
package com.branolio.common.swing;

import java.awt.image.RGBImageFilter;

class GrayscaleFilter extends RGBImageFilter
{
	private int offset;

	public GrayscaleFilter(int offset)
	{
		this.offset = offset;
	}

	public GrayscaleFilter()
	{
		this(0);
	}

	@Override
	public int filterRGB(int x, int y, int rgb)
	{
		int red   = ((rgb >> 16) & 0xFF);
		int green = ((rgb >> 8) & 0xFF);
		int blue  = ((rgb >> 0) & 0xFF);

		int luminance = (int)(0.30*red + 0.59*green + 0.11*blue) + offset;
		// Clamp to 0..255, e.g. pure red with offset -100 gives 76 - 100 = -24, stored as 0.
		luminance = Math.max(0, Math.min(255, luminance));
		return (rgb & 0xFF000000) | (luminance << 16) | (luminance << 8) | (luminance << 0);
	}
}
