package com.branolio.common.swing;

import com.branolio.common.svg.PathBuilder;
import com.branolio.common.svg.ScaledShapeIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * Two-tone play button in a 32x32 space, built the same way as the pause icon.
 */
public class PlayIcon extends ScaledShapeIcon
{
    /**
     * The triangle (x 12 to 23) is larger than the opening cut in the circle (x 13 to 22), so the
     * circle covers its edges and no gap shows.
     */
    private Path2D triangleShape = new PathBuilder().parsePath("M 12,9 L 23,16 L 12,23 Z");
    private Path2D playCirclePath = new PathBuilder().parsePath("M 16,2 C 8.2680135,2 2,8.2680135 2,16 C 2,23.731986 8.2680135,30 16,30 C 23.731986,30 30,23.731986 30,16 C 30,8.2680135 23.731986,2 16,2 Z M 13,10 L 22,16 L 13,22 Z");

    /**
     * Constructs a new play icon drawn from a 32x32 shape.
     *
     * @param    width        the width of the painted icon.
     * @param    height        the height of the painted icon.
     * @param    color        the color for repainting non-monochrome icons.
     * @param    darkColor    the color for repainting non-monochrome icons in dark mode.
     * @param    opacity        the opacity for repainting non-monochrome icons.
     */
    public PlayIcon(int width, int height, Color color, Color darkColor, Float opacity)
    {
        super(32, 32, width, height, color, darkColor, opacity);
    }

    private Color iconColor()
    {
        return isDarkMode() ? Color.DARK_GRAY : Color.WHITE;
    }

    @Override
    protected void paintShape(Graphics2D graphics)
    {
        // Triangle first, then the circle over it, so only the opening shows the contrast colour.
        graphics.setColor(iconColor());
        graphics.fill(triangleShape);
        graphics.setColor(getColor());
        graphics.fill(playCirclePath);
    }
}
