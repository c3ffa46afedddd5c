/*
 * Turns each pixel gray by weighting red, green and blue 0.3, 0.59 and 0.11, then adds a
 * brightness offset and clamps to 0..255, keeping the original alpha.
 */
package com.branolio.common.swing;

import java.awt.image.RGBImageFilter;

class GrayscaleFilter extends RGBImageFilter {
	private int offset;
	
	public GrayscaleFilter(int offset) {
		super();
		this.offset = offset;
	}
	
	public GrayscaleFilter() {
		this(0);
	}

	@Override
	public int filterRGB(int x, int y, int rgb) {
		int gray = (int) ((0.3 * ((rgb >> 16) & 0xff) + 
					  0.59 * ((rgb >>  8) & 0xff) + 
					  0.11 * ((rgb >>  0) & 0xff)));
		gray += offset;
		// Example: pure red 255 gives 76 after truncation; an offset of 200 makes 276, which
		// clamps to 255.
		gray = Math.max(0, Math.min(255, gray));
		return (rgb & 0xff000000) | (gray << 16) | (gray << 8) | (gray << 0);
	}
}
