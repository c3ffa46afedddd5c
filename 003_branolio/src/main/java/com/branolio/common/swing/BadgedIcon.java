package com.branolio.common.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;

import org.apache.commons.lang.StringUtils;

/**
 * Decorator icon that paints a badge in the top right corner of the base
 * icon with the badge letters centered.
 */
public class BadgedIcon implements Icon {

  private Icon icon;

  private String text;

  private Color badgeColor;

  private Color textColor;

  /**
   * Constructor, sets the base icon and the badge text.
   * 
   * @param icon
   *          the icon to decorate with the badge.
   * @param text
   *          the text drawn as badge.
   * @param badgeColor
   *          the color of the badge.
   * @param textColor
   *          the color of the text inside the badge.
   */
  public BadgedIcon(Icon icon, final String text, final Color badgeColor, final Color textColor) {
    this.icon = icon;
    this.text = text;
    this.badgeColor = badgeColor;
    this.textColor = textColor;
  }

  /**
   * Constructor, sets the base icon and the badge text. Uses default colors.
   * 
   * @param icon
   *          the icon to decorate with the badge.
   * @param text
   *          the badge text.
   */
  public BadgedIcon(Icon icon, String text) {
    // The default badge colour has alpha 160 of 255, so the base icon shows through the badge.
    this(icon, text, new Color(68, 161, 03, 160), Color.WHITE);
  }

  /**
   * Get the height of the decorated icon.
   */
  @Override
  public int getIconHeight() {
    return icon.getIconHeight();
  }

  /**
   * Get the width of the decorated icon.
   */
  @Override
  public int getIconWidth() {
    return icon.getIconWidth();
  }

  /**
   * Paint the base icon and the badge with the necessary text. The badge is
   * painted at the top right corner of the icon.
   */
  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // The base icon is painted at the caller's coordinates, before the translate below moves the
    // origin to this icon's corner.
    icon.paintIcon(c, g, x, y);
    Graphics2D g2d = (Graphics2D) g;
    g.translate(x, y);
    Color oldColor = g.getColor();
    Font oldFont = g.getFont();
    Object antialiasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    FontRenderContext frc = g2d.getFontRenderContext();
    Font font = new Font("Arial", Font.BOLD, 11);
    // Sizing measures a string of zeros as long as the text, so the badge size depends only on the
    // character count, not on which glyphs are shown.
    TextLayout layout = new TextLayout(StringUtils.repeat("0", text.length()), font, frc);
    Rectangle bounds = new Rectangle((int) layout.getBounds().getWidth(),
        (int) layout.getBounds().getHeight());
    // The badge is a circle with 2 pixels of padding on each side; text bounds of 13 by 8 give a
    // 17 pixel circle.
    int size = (int) Math.max(bounds.getWidth(), bounds.getHeight()) + 4;
    g.setColor(badgeColor);
    g.fillOval(getIconWidth() - size, 0, size, size);
    layout = new TextLayout(text, font, frc);
    AffineTransform t = new AffineTransform();
    // Centres the measured box in the circle; subtracting the real layout's bounds origin, whose y
    // is negative above the baseline, positions the glyph tops rather than the baseline.
    t.translate(getIconWidth() - size + (size - bounds.getWidth()) / 2.0 - layout.getBounds().getX(),
        (size - bounds.getHeight()) / 2.0 - layout.getBounds().getY());
    Shape textShape = layout.getOutline(t);
    g.setColor(textColor);
    g2d.fill(textShape);
    g.translate(-x, -y);
    g.setColor(oldColor);
    g.setFont(oldFont);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
  }

}
