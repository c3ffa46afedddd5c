package com.branolio.common.svg;

import com.branolio.common.swing.ColoredIcon;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

/**
 * Paints a shape designed in a viewWidth x viewHeight coordinate space, scaled to the icon's width
 * x height. Subclasses draw in view coordinates only.
 */
public abstract class ScaledShapeIcon extends ColoredIcon {

	protected int viewWidth;
	protected int viewHeight;
	protected Float opacity;

	/**
	 * Initalizes a new instance of {@link ScaledShapeIcon} class.
	 * 
	 * @param viewWidth  Width of the shape to be painted.
	 * @param viewHeight Height of the shape to be painted.
	 * @param width      Width of the icon.
	 * @param height     Height of the icon.
	 * @param color      Color of the shape.
	 * @param opacity    Opacity of the shape.
	 */
	public ScaledShapeIcon(int viewWidth, int viewHeight, int width, int height, Color color, Float opacity) {
		this(viewWidth, viewHeight, width, height, color, color, opacity);
	}

	/**
	 * Initalizes a new instance of {@link ScaledShapeIcon} class.
	 * 
	 * @param viewWidth  Width of the shape to be painted.
	 * @param viewHeight Height of the shape to be painted.
	 * @param width      Width of the icon.
	 * @param height     Height of the icon.
	 * @param color      Color of the shape.
	 * @param darkColor  Dark color of the shape.
	 * @param opacity    Opacity of the shape (applied to both regular and dark
	 *                   colors).
	 */
	public ScaledShapeIcon(int viewWidth, int viewHeight, int width, int height, Color color, Color darkColor,
			Float opacity) {
		super(width, height, color, darkColor);

		this.viewHeight = viewHeight;
		this.viewWidth = viewWidth;
		this.opacity = opacity;
	}

	@Override
	public void paintIcon(Component component, Graphics graphics, int x, int y) {
		// Any Graphics that is not a Graphics2D fails here with ClassCastException. Every state
		// change below is undone before returning, because the caller keeps using the same
		// Graphics.
		Graphics2D g2d = (Graphics2D) graphics;

		// Translates to the position:
		graphics.translate(x, y);

		// Saves the previous configs:
		Color oldColor = graphics.getColor();
		// View sizes must be non-zero because the scale below divides by them. For example, a
		// 24x24 view drawn at 16x16 scales by 0.667 and is undone by the inverse 1.5.
		Object oldRendering = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Stroke oldStroke = g2d.getStroke();
		// These are captured before paintShape runs, which may change color and stroke freely.
		Composite oldComposite = g2d.getComposite();

		// Turns on anti-aliasing:
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Scale to the target size:
		g2d.scale((double) width / getViewWidth(), (double) height / getViewHeight());

		// Set opacity if defined:
		if (opacity != null) {
			// Alpha must lie within 0..1 or getInstance throws. The composite is restored right
			// after paintShape, so it only affects this icon's own drawing.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		}

		// Paints the shape:
		paintShape(g2d);

		// Restores the previous composite:
		g2d.setComposite(oldComposite);

		// Restores scale to original:
		g2d.scale((double) getViewWidth() / width, (double) getViewHeight() / height);

		// Restores the previous configs:
		graphics.setColor(oldColor);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRendering);
		g2d.setStroke(oldStroke);

		// Untranslates:
		graphics.translate(-x, -y);
	}

	/**
	 * Paints the closed shape.
	 * 
	 * @param g2d Graphics used to paint the shape.
	 */
	protected abstract void paintShape(Graphics2D g2d);

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

}
