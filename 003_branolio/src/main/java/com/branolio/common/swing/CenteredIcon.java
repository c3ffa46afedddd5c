package com.branolio.common.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Centered icon.
 */
public class CenteredIcon implements Icon {

  private Icon icon;

  private int height;

  private int width;

  /**
   * Constructor, sets the base icon.
   * 
   * @param icon
   *          the icon to center.
   * @param width
   *          the width of this icon.
   * @param height
   *          the height of this icon.
   */
  public CenteredIcon(final Icon icon, final int width, final int height) {
    this.icon = icon;
    this.height = height;
    this.width = width;
  }

  /**
   * Get the height of the decorated icon.
   */
  @Override
  public int getIconHeight() {
    return height;
  }

  /**
   * Get the width of the decorated icon.
   */
  @Override
  public int getIconWidth() {
    return width;
  }

  /**
   * Paint the base icon centered.
   */
  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // Integer division rounds toward zero, so an odd difference leaves the extra pixel on the
    // right or bottom; a base icon larger than the box gets a negative offset and overflows it.
    int dx = (width - icon.getIconWidth()) / 2;
    int dy = (height - icon.getIconHeight()) / 2;
    icon.paintIcon(c, g, x + dx, y + dy);
  }

}
