/*
 * Gives the project tab pane a flat look: tabs sit in a single run, each is filled as a plain
 * rectangle, and only the selected one gets an outline. The content area shows just a top line.
 * That line is broken beneath the selected tab and painted there in the control colour, so the tab
 * looks joined to its content. installDefaults sets up the colours and insets that the paint
 * methods share. It also replaces darkShadow with the shared border colour so tab and content
 * lines match.
 */
package com.branolio.ui.project;

import com.branolio.common.swing.SolidBorder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

 class FlatTabbedPaneUI extends BasicTabbedPaneUI {

	/**
	 * Top content insets per look-and-feel, picked in getContentBorderInsets. Windows gets -1,
	 * which moves content up one pixel, while the others leave 1 or 2 pixels above it.
	 */
	private static final Insets defaultContentInsets = new Insets(1, 0, 0, 0);
	private static final Insets aquaContentInsets = new Insets(2, 0, 0, 0);
	private static final Insets windowsContentInsets = new Insets(-1, 0, 0, 0);

	private Color controlColor;
	private Color tabBackground;
	private boolean tabsOverlapBorder;

	public static ComponentUI createUI(JComponent c) {
		return new FlatTabbedPaneUI();
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();
		// The left tab-area inset is a quarter of the tab height plus 5, with the font size rather
		// than its pixel height passed in. For size 12: 12 + 4 = 16, made odd gives 17, 17 / 4 =
		// 4, plus 5 gives 9.
		tabAreaInsets.left = calculateTabHeight(0, 0, tabPane.getFont().getSize()) / 4 + 5;
		selectedTabPadInsets = new Insets(0, 0, 0, 0);
		tabsOverlapBorder = UIManager.getBoolean("TabbedPane.tabsOverlapBorder");
		controlColor = UIManager.getColor("control");
		// A non-opaque pane gets a fully transparent tab colour, so unselected tabs let what is
		// behind them show through.
		tabBackground = tabPane.isOpaque() ? tabPane.getBackground() : new Color(0, 0, 0, 0);
		darkShadow = SolidBorder.getBorderColor();
	}

	@Override
	public int getTabRunCount(JTabbedPane pane) {
		// There is always exactly one run, so tabs never wrap into rows. paintContentBorder relies
		// on this too.
		return 1;
	}

	@Override
	protected Insets getContentBorderInsets(int tabPlacement) {
		String id = UIManager.getLookAndFeel().getClass().getCanonicalName();
		if ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel".equals(id))
			return windowsContentInsets;
		if ("com.apple.laf.AquaLookAndFeel".equals(id))
			return aquaContentInsets;
		return defaultContentInsets;
	}

	@Override
	protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
		// Adds four pixels of padding to the font height, then rounds up to an odd number: 13
		// gives 17, and 12 gives 16, then 17.
		int height = fontHeight + 4;
		if (height % 2 == 0)
			height++;
		return height;
	}

	@Override
	protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
		// Adds one line height of horizontal padding to the default tab width.
		return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + metrics.getHeight();
	}

	@Override
	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
			boolean isSelected) {
		Polygon shape = new Polygon();
		shape.addPoint(x, y + h);
		shape.addPoint(x, y);
		shape.addPoint(x + w, y);

		// Selected tabs use the control colour and all others use the tab background. Both
		// branches fill the same rectangle from x to x+w and y to y+h.
		if (isSelected || tabIndex == rects.length - 1) {
			if (isSelected)
				g.setColor(controlColor);
			else
				g.setColor(tabBackground);
			shape.addPoint(x + w, y + h);
		} else {
			g.setColor(tabBackground);
			shape.addPoint(x + w, y);
			shape.addPoint(x + w, y + h);
		}

		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.fillPolygon(shape);
	}

	@Override
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
			boolean isSelected) {
		// Only the selected tab is outlined, on its left, top and right. The bottom stays open so
		// the tab meets the content area.
		if (isSelected) {
			g.setColor(darkShadow);
			g.drawLine(x, y + h, x, y);
			g.drawLine(x, y, x + w, y);
			g.drawLine(x + w, y, x + w, y + h);
		}
	}

	/**
	 * Paints the content border edges around the area left beside the tab area.
	 */
	@Override
	protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
		int width = tabPane.getWidth();
		int height = tabPane.getHeight();
		Insets insets = tabPane.getInsets();
		Insets tabAreaInsets = getTabAreaInsets(tabPlacement);

		// multi-line not supported
		int x = insets.left;
		int y = insets.top;
		int w = width - insets.right - insets.left;
		int h = height - insets.top - insets.bottom;

		// Shrinks the pane area by the tab area on the side where the tabs sit. When tabs overlap
		// the border, the facing tab-area inset is given back.
		switch (tabPlacement) {
		case LEFT:
			x += calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
			if (tabsOverlapBorder)
				x -= tabAreaInsets.right;
			w -= (x - insets.left);
			break;
		case RIGHT:
			w -= calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
			if (tabsOverlapBorder)
				w += tabAreaInsets.left;
			break;
		case BOTTOM:
			h -= calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
			if (tabsOverlapBorder)
				h += tabAreaInsets.top;
			break;
		case TOP:
		default:
			y += calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
			if (tabsOverlapBorder)
				y -= tabAreaInsets.bottom;
			h -= (y - insets.top);
		}

		// paint the border
		paintContentBorderTopEdge(g, tabPlacement, selectedIndex, x, y, w, h);
		paintContentBorderLeftEdge(g, tabPlacement, selectedIndex, x, y, w, h);
		paintContentBorderBottomEdge(g, tabPlacement, selectedIndex, x, y, w, h);
		paintContentBorderRightEdge(g, tabPlacement, selectedIndex, x, y, w, h);
	}

	@Override
	protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
			int h) {
		// A selectedIndex of -1 means no selection and gives one unbroken line. Otherwise
		// getTabBounds fills the shared calcRect with the selected tab's bounds.
		Rectangle selectedRect = selectedIndex < 0 ? null : getTabBounds(selectedIndex, calcRect);
		g.setColor(darkShadow);
		if (selectedRect == null) {
			// no selected tab: plain line across the whole width
			g.drawLine(x, y, x + w, y);
			return;
		}
		// Draws a dark line on either side of the selected tab, then a control-coloured segment
		// under it, so the tab seems to open into the content.
		g.drawLine(x, y, selectedRect.x, y);
		g.drawLine(selectedRect.x + selectedRect.width, y, x + w, y);
		// line under selected tab
		g.setColor(controlColor);
		g.drawLine(selectedRect.x, y, selectedRect.x + selectedRect.width, y);
	}

	@Override
	protected void paintContentBorderRightEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
			int h) {
		// empty
	}

	@Override
	protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
			int h) {
		// empty
	}

	@Override
	protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w,
			int h) {
		// empty
	}

	/**
	 * Selected tab labels are not shifted vertically.
	 */
	@Override
	protected int getTabLabelShiftY(int tabPlacement, int tabIndex, boolean isSelected) {
		// none
		return 0;
	}

	@Override
	protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
			Rectangle iconRect, Rectangle textRect, boolean isSelected) {
		// no focus indicator
	}

}
