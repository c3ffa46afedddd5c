package com.branolio.common.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An empty icon non visible.
 */
public class BlankIcon implements Icon {

  private int width;

  private int height;

  /**
   * Constructor.
   */
  public BlankIcon() {
    // Without sizes the icon takes 16 by 16 pixels; it reserves that space in a layout while
    // paintIcon draws nothing.
    this(16, 16);
  }

  /**
   * Constructor.
   * 
   * @param width
   *          of the icon.
   * @param height
   *          of the icon.
   */
  public BlankIcon(final int width, final int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Get the height of the icon.
   * 
   * @return the icon height.
   */
  @Override
  public int getIconHeight() {
    return height;
  }

  /**
   * Get the width of the icon.
   * 
   * @return the icon width.
   */
  @Override
  public int getIconWidth() {
    return width;
  }

  /**
   * No-op paint method.
   */
  @Override
  public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
  }

}
