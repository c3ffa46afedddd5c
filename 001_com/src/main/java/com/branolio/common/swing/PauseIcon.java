package com.branolio.common.swing;

import com.branolio.common.svg.PathBuilder;
import com.branolio.common.svg.ScaledShapeIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * Two-tone pause button in a 32x32 space: a filled circle whose path leaves the bar area open,
 * over separately painted bars.
 */
public class PauseIcon extends ScaledShapeIcon
{
    private Path2D barsPath = new PathBuilder().parsePath("M 11,10 V 22 H 14 V 10 Z M 18,10 V 22 H 21 V 10 Z");
    private Path2D circlePath = new PathBuilder().parsePath("M 16,2 C 8.2680135,2 2,8.2680135 2,16 C 2,23.731986 8.2680135,30 16,30 C 23.731986,30 30,23.731986 30,16 C 30,8.2680135 23.731986,2 16,2 Z M 11,10 H 14 V 22 H 11 Z M 18,10 H 21 V 22 H 18 Z");

    /**
     * Constructs a new pause icon drawn from a 32x32 shape.
     *
     * @param    width        the width of the painted icon.
     * @param    height        the height of the painted icon.
     * @param    color        the color for repainting non-monochrome icons.
     * @param    darkColor    the color for repainting non-monochrome icons in dark mode.
     * @param    opacity        the opacity for repainting non-monochrome icons.
     */
    public PauseIcon(int width, int height, Color color, Color darkColor, Float opacity)
    {
        // 32x32 is the coordinate space of both paths; they are scaled to width x height.
        super(32, 32, width, height, color, darkColor, opacity);
    }

    /**
     * Contrast colour for the bars, independent of the configured colours: dark grey in dark mode,
     * white otherwise.
     */
    private Color iconColor()
    {
        return isDarkMode() ? Color.DARK_GRAY : Color.WHITE;
    }

    @Override
    protected void paintShape(Graphics2D graphics)
    {
        // Bars go down first; the circle is filled over them and the bars show through its
        // openings.
        graphics.setColor(iconColor());
        graphics.fill(barsPath);
        graphics.setColor(getColor());
        graphics.fill(circlePath);
    }
}
