package com.branolio.common.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * A one pixel line border in two colors, one for the highlight and one for the
 * shadow.
 */
public class TwoToneLineBorder extends AbstractBorder {

  /**
   * This one Insets object is returned to every caller, so it must not be modified.
   */
  private static final Insets insets = new Insets(1, 1, 1, 1);

  private Color highlight;

  private Color shadow;

  /**
   * The shared instance reads controlLtHighlight when the class loads, so later look-and-feel
   * changes do not reach it.
   */
  private static TwoToneLineBorder INSTANCE = new TwoToneLineBorder();

  /**
   * @return the singleton instance.
   */
  public static TwoToneLineBorder getInstance() {
    return INSTANCE;
  }

  /**
   * Private main constructor. Uses default colors.
   */
  private TwoToneLineBorder() {
    this(UIManager.getColor("controlLtHighlight"), Color.GRAY);
  }

  /**
   * Main constructor.
   * 
   * @param highlight
   *          the color of the border highlight.
   * @param shadow
   *          the color of the border shadow.
   */
  public TwoToneLineBorder(final Color highlight, final Color shadow) {
    this.highlight = highlight;
    this.shadow = shadow;
  }

  /**
   * Get the insets.
   */
  @Override
  public Insets getBorderInsets(final Component c) {
    return insets;
  }

  /**
   * Paint the border.
   */
  @Override
  public void paintBorder(final Component c, final Graphics g, final int x, final int y,
      final int width, final int height) {
    Color oldColor = g.getColor();
    g.translate(x, y);

    // Highlight covers top and left, shadow bottom and right; shadow is painted second, so it owns
    // the top-right and bottom-left corner pixels.
    g.setColor(highlight);
    g.fillRect(0, 0, width, 1);
    g.fillRect(0, 1, 1, height - 1);

    g.setColor(shadow);
    g.fillRect(0, height - 1, width, 1);
    g.fillRect(width - 1, 0, 1, height);

    g.translate(-x, -y);
    g.setColor(oldColor);
  }

}
