/*
 * Paints a wrapped icon, then a filled circular badge with text in its top-right corner. The badge
 * uses the colour passed in, and the text colour depends on the dark-mode flag inherited from
 * ColoredIcon. paintIcon puts back the graphics colour, font, antialiasing hint and translation it
 * changes.
 */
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

public class BadgedIcon extends ColoredIcon {
    private Icon icon;
    private String text;

    public BadgedIcon(Icon icon, String text, Color color) {
        super(icon.getIconWidth(), icon.getIconHeight(), color, color);
        this.icon = icon;
        this.text = text;
    }

    private Color getTextColor() {
        return isDarkMode() ? Color.DARK_GRAY : Color.WHITE;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        icon.paintIcon(c, g, x, y);
        Graphics2D g2d = ((Graphics2D)g);
        g.translate(x, y);
        final Color color = g.getColor();
        final Font font = g.getFont();
        final Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final FontRenderContext frc = g2d.getFontRenderContext();
        final Font f = new Font("Arial", Font.BOLD, 11);
        // The badge is sized from a string of zeros as long as the text, so its size depends only
        // on the character count, not on which glyphs are drawn.
        TextLayout tl = new TextLayout(StringUtils.repeat("0", text.length()), f, frc);
        Rectangle r = new Rectangle((int)tl.getBounds().getWidth(), (int)tl.getBounds().getHeight());
        // The diameter is the larger side of those bounds plus 4 px of padding. For bounds of 7 by
        // 8 it is 12, so the circle spans x from width minus 12 to width along the top edge.
        int d = (int)Math.max(r.getWidth(), r.getHeight()) + 4;
        g.setColor(getColor());
        g.fillOval(getIconWidth() - d, 0, d, d);
        final TextLayout textLayout = new TextLayout(text, f, frc);
        final AffineTransform transform = new AffineTransform();
        // Subtracting the text's own bounds origin moves its glyph box to the spot where the zero
        // string would sit centred in the circle.
        transform.translate((getIconWidth() - d) + (d - r.getWidth()) / 2  - textLayout.getBounds().getX(), (d - r.getHeight()) / 2 - textLayout.getBounds().getY());
        final Shape shape = textLayout.getOutline(transform);
        g.setColor(getTextColor());
        g2d.fill(shape);
        g.translate(-x, -y);
        g.setColor(color);
        g.setFont(font);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
}
