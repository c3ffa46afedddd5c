/*
 * Turns every pixel white while keeping its alpha, so 0x80123456 becomes 0x80FFFFFF.
 */
package com.branolio.common.swing;

import java.awt.image.RGBImageFilter;

public class WhiteImageFilter extends RGBImageFilter
{
	@Override
	public int filterRGB(int x, int y, int rgb)
	{
		return  (rgb & 0xFF000000) | 0x00FFFFFF;
	}
}
