/*
 * Paints a fixed 22 by 22 stop watch glyph: a dial with a filled quarter, plus a pause or play
 * mark chosen by the state given at construction. The paint method changes color, origin,
 * antialiasing and stroke on the caller's Graphics and restores each one before returning.
 */
package com.branolio.common.swing;

import com.branolio.timing.StopWatch;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.Icon;

/**
 * An icon for a stop watch.
 */
public class StopWatchIcon implements Icon {

  private static final int SIZE = 22;

  private StopWatch.State state;

  /**
   * Constructor, sets the initial stop watch state.
   * 
   * @param state
   *          the stop watch state to show.
   */
  public StopWatchIcon(final StopWatch.State state) {
    this.state = state;
  }

  /**
   * Get the height.
   */
  @Override
  public int getIconHeight() {
    return SIZE;
  }

  /**
   * Get the width.
   */
  @Override
  public int getIconWidth() {
    return SIZE;
  }

  /**
   * Paint the icon according the current state.
   */
  @Override
  public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
    Graphics2D g2d = (Graphics2D) g;
    Color oldColor = g.getColor();
    // Shifts the origin so all coordinates below are relative to the icon's corner; undone after
    // drawing.
    g.translate(x, y);

    Object antialiasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    Stroke oldStroke = g2d.getStroke();
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setStroke(new BasicStroke(2f));

    g.setColor(Color.DARK_GRAY.darker());
    g.drawOval(3, 4, 14, 14);
    // Angles 0 to 90 degrees fill the upper right quarter of the dial.
    g.fillArc(3, 4, 14, 14, 0, 90);

    // States other than PAUSED and RUNNING draw only the dial; a null state throws here.
    if (state.equals(StopWatch.State.PAUSED)) {
      g.setColor(Color.DARK_GRAY);
      // Two 2-pixel-wide bars at x 17 and 20, rows 16 to 20, form a pause sign in the bottom right
      // corner.
      g.fillRect(17, 16, 2, 5);
      g.fillRect(20, 16, 2, 5);
    } else if (state.equals(StopWatch.State.RUNNING)) {
      // A 1-pixel stroke lets the vertical lines of lengths 5, 3 and 1 stack into a small
      // right-pointing triangle, still in the color set for the dial.
      g2d.setStroke(new BasicStroke(1.0f));
      g.drawLine(17, 16, 17, 20);
      g.drawLine(18, 17, 18, 19);
      g.drawLine(19, 18, 19, 18);
    }

    g.setColor(oldColor);
    g.translate(-x, -y);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
    g2d.setStroke(oldStroke);
  }

}
