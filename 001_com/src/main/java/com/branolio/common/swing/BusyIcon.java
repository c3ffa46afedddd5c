/*
 * Draws a ring of dots as a busy indicator; each advance call while animated moves the opacity
 * pattern one dot around the ring, and a non-animated icon paints every dot at half opacity.
 */
package com.branolio.common.swing;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

public class BusyIcon extends ColoredIcon {

	private boolean animated;
	private final Shape[] dots;
	private int frame;

	public BusyIcon() {
		this( 2, 8);
	}
	
	public BusyIcon(int dotSeedSize, int dotCount) {
		// The side is eight times the seed: the default seed 2 gives a 16 by 16 icon, and eight
		// dots are spaced i * 360 / 8 = 45 degrees apart by integer division.
		super(dotSeedSize * 2 * 4, dotSeedSize * 2 * 4);
		
		dots = new Shape[dotCount];
		
		Shape seed = new Ellipse2D.Double(width / 2, height / 2, 2 * dotSeedSize, 2 * dotSeedSize);
		
		for (int i = 0; i < dots.length; i++) {
			AffineTransform tx = AffineTransform.getRotateInstance(Math.toRadians(i * 360 / dots.length), width / 2, height / 2);
			tx.translate(dotSeedSize, dotSeedSize);
			dots[i] = tx.createTransformedShape(seed);
		}
	}

	@Override
	public void paintIcon(Component co, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.translate(x, y);
		g2.setPaint(getColor());
		
		for (int i = 0; i < dots.length; ++i) {
			// Animated dots get alpha i / (n - 1), rising from 0 to 1, and the frame offset picks
			// which dot receives each level.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,animated ? (float) i / (dots.length - 1) : 0.5f));
			
			int column = (i + frame) % dots.length;
			
			g2.fill(dots[column]);
		}
		
		g2.translate(-x, -y);
		g2.dispose();
	}
	
	public void advance() {
		if (animated) {
			frame = (frame + 1) % dots.length;
		}
	}
	
	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

}
