/*
 * Draws a tab-like outline around a component. Three stacked horizontal lines run across the top,
 * with a light line along the bottom. Both sides get vertical lines and 20-pixel quarter arcs,
 * stroked 2 pixels wide with a vertical gradient. The small square outside each arc is then filled
 * with the parent's background to round the corners. All graphics settings it changes are restored
 * before returning.
 */
package com.branolio.common.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class TabBorder implements Border
{
	/**
	 * Each arc is reset in full on every paint, so its starting values do not matter. Being
	 * instance fields, they are shared by every component painted with this border.
	 */
	private Arc2D.Double		arcTopLeft				= new Arc2D.Double(0,0,20,20,90,90,Arc2D.OPEN);
	private Arc2D.Double		arcBottomLeft			= new Arc2D.Double(0,0,20,20,90,90,Arc2D.OPEN);
	private Arc2D.Double		arcTopRight				= new Arc2D.Double(0,0,20,20,90,90,Arc2D.OPEN);
	private Arc2D.Double		arcBottomRight			= new Arc2D.Double(0,0,20,20,90,90,Arc2D.OPEN);

	/**
	 * Read once when the class loads; it is used only for components without a parent.
	 */
	private static final Color	panelColor				= UIManager.getColor("control");
	private static final Color	darkColor				= new Color(0x68, 0x68, 0x68);
	private static final Color	shadowColor				= new Color(0xB2, 0xB2, 0xB2);
	private static final Color	lightColor				= new Color(0xE4, 0xE4, 0xE4);
	private static final Color	bottomColor				= new Color(0xE3, 0xE3, 0xE3);

	/**
	 * setRenderingHints replaces all current hints with these three, and the saved hints are put
	 * back at the end.
	 */
	private static Map<RenderingHints.Key,Object>	renderHints	= new HashMap<RenderingHints.Key,Object>();

	static
	{
		renderHints.put(RenderingHints.KEY_RENDERING,
		RenderingHints.VALUE_RENDER_QUALITY);
		renderHints.put(RenderingHints.KEY_ANTIALIASING,
		RenderingHints.VALUE_ANTIALIAS_ON);
		renderHints.put(RenderingHints.KEY_FRACTIONALMETRICS,
		RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		Graphics2D g2 = (Graphics2D)g;
		RenderingHints oldHints=g2.getRenderingHints();
		Color oldColor=g.getColor();
		Stroke oldStroke=g2.getStroke();
		Paint oldPaint=g2.getPaint();
		g2.setRenderingHints(renderHints);
		// l and r sit 10 pixels in from the sides, the radius of the corner arcs. b is the last
		// pixel row. For x=0, y=0, w=100, h=30 this gives l=10, r=90, b=29.
		int l = x + 10;
		int b = y + h - 1;
		int r = x + w - 10;
		int t = y;
		Color fillColor=panelColor;
		Component parent=c.getParent();
		if (parent!=null)
			fillColor=parent.getBackground();
			
		g.setColor(darkColor);
		// Each lower top line is a little wider than the one above. With the numbers above they
		// span 10 to 91, 9 to 92 and 7 to 94, and the bottom line spans 8 to 94 on row 29.
		g2.draw(new Line2D.Double(l, t, r + 1, t));
		g.setColor(shadowColor);
		g2.draw(new Line2D.Double(l - 1, t + 1, r + 2, t + 1));
		g.setColor(lightColor);
		g2.draw(new Line2D.Double(l - 3, t + 2, r + 4, t + 2));
		g2.setColor(bottomColor);
		g2.draw(new Line2D.Double(l - 2, b, r + 4, b));
		g2.setStroke(new BasicStroke(2.0F));
		// The gradient runs from dark at 0 to the bottom colour at h along the vertical axis, so
		// stroke colour depends only on height.
		g2.setPaint(new GradientPaint(0.0F, 0.0F, darkColor, 0.0F,
		h - 0.0F, bottomColor));
		//Top Left Corner
		arcTopLeft.setArcType(Arc2D.OPEN);
		arcTopLeft.x=x;
		arcTopLeft.y=y;
		arcTopLeft.width=20;
		arcTopLeft.height=20;
		// Angles run counter-clockwise from three o'clock, so 90 to 180 degrees is the upper-left
		// quarter of the circle centred at (x+10, y+10).
		arcTopLeft.start=90;
		arcTopLeft.extent=90;
		g2.draw(arcTopLeft);
		Rectangle2D.Double topLeft=new Rectangle2D.Double(0,0,10,10);
		topLeft.x=x;
		topLeft.y=y;
		topLeft.width=10;
		topLeft.height=10;
		// As a pie, the arc covers the quarter disc. Subtracting it from the 10 by 10 corner
		// square leaves only the sliver outside the curve, which is filled at the end.
		arcTopLeft.setArcType(Arc2D.PIE);
		Area topLeftArea=new Area(topLeft);
		topLeftArea.subtract(new Area(arcTopLeft));
		// The test holds only when h is greater than 20. Shorter borders get arcs without a
		// straight side. For h=30, the side runs from y+10 to y+20.
		if (y+10<y+h-10)
			g2.draw(new Line2D.Double(x,y+10,x,y+h-10));
		//Bottom Left Corner
		arcBottomLeft.setArcType(Arc2D.OPEN);
		arcBottomLeft.x=x;
		arcBottomLeft.y=y+h-20;
		arcBottomLeft.width=20;
		arcBottomLeft.height=20;
		// 180 to 270 degrees is the lower-left quarter.
		arcBottomLeft.start=180;
		arcBottomLeft.extent=90;
		g2.draw(arcBottomLeft);
		Rectangle2D.Double bottomLeft=new Rectangle2D.Double(0,0,10,10);
		bottomLeft.x=x;
		bottomLeft.y=y+h-10;
		bottomLeft.width=10;
		bottomLeft.height=10;
		arcBottomLeft.setArcType(Arc2D.PIE);
		Area bottomLeftArea=new Area(bottomLeft);
		bottomLeftArea.subtract(new Area(arcBottomLeft));
		//Gradient for right hand corner arcs
		g2.setPaint(new GradientPaint(w-20, 0.0F, darkColor, w-20,
		h - 0.0F, bottomColor));
		//Top Right Corner
		arcTopRight.setArcType(Arc2D.OPEN);
		// The right-hand arcs sit in the last 20 pixels, and their corner squares start at r. The
		// start angle 360 equals 0, so this sweep covers the upper-right quarter.
		arcTopRight.x=x+w-20;
		arcTopRight.y=y;
		arcTopRight.width=20;
		arcTopRight.height=20;
		arcTopRight.start=360;
		arcTopRight.extent=90;
		g2.draw(arcTopRight);
		Rectangle2D.Double topRight=new Rectangle2D.Double(0,0,10,10);
		topRight.x=r;
		topRight.y=y;
		topRight.width=10;
		topRight.height=10;
		arcTopRight.setArcType(Arc2D.PIE);
		Area topRightArea=new Area(topRight);
		topRightArea.subtract(new Area(arcTopRight));
		if (y+10<y+h-10)
			g2.draw(new Line2D.Double(x + w,y+10,x + w,y+h-10));
		//Bottom Right Corner
		arcBottomRight.setArcType(Arc2D.OPEN);
		arcBottomRight.x=x+w-20;
		arcBottomRight.y=y+h-20;
		arcBottomRight.width=20;
		arcBottomRight.height=20;
		// 270 to 360 degrees is the lower-right quarter.
		arcBottomRight.start=270;
		arcBottomRight.extent=90;
		g2.draw(arcBottomRight);
		Rectangle2D.Double bottomRight=new Rectangle2D.Double(0,0,10,10);
		bottomRight.x=r;
		bottomRight.y=y+h-10;
		bottomRight.width=10;
		bottomRight.height=10;
		arcBottomRight.setArcType(Arc2D.PIE);
		Area bottomRightArea=new Area(bottomRight);
		bottomRightArea.subtract(new Area(arcBottomRight));
		//Fill the last pixel areas
		g2.setPaint(fillColor);
		//Top Left
		g2.fill(topLeftArea);
		//Bottom Left
		g2.fill(bottomLeftArea);
		//Top Right
		g2.fill(topRightArea);
		//Bottom Right
		g2.fill(bottomRightArea);
		// The saved state is restored so later painting with this Graphics is unaffected.
		g2.setRenderingHints(oldHints);
		g2.setColor(oldColor);
		g2.setPaint(oldPaint);
		g2.setStroke(oldStroke);
	}

	public Insets getBorderInsets(Component c)
	{
		// Only the left and right edges reserve space; nothing is reserved at the top or bottom.
		return new Insets(0, 2, 0, 4);
	}

	public boolean isBorderOpaque()
	{
		// Not opaque, since this border leaves pixels unpainted.
		return false;
	}
}
