/*
 * Defines a JFreeChart theme whose drawing supplier hands out a fixed list of twenty series
 * colours in order. Outline paints, strokes, outline strokes and shapes stay at the library
 * defaults.
 */
package com.branolio.common.fileformat;

import java.awt.Color;

import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;

@SuppressWarnings("deprecation")
class GoogleChartTheme extends StandardChartTheme {

    @SuppressWarnings("unchecked")
	public GoogleChartTheme() {
        super("Google Charts");
        setDrawingSupplier(new DefaultDrawingSupplier(new Color[] {
        		Color.decode("#3366CC"), Color.decode("#DC3912"), Color.decode("#FF9900"),
                Color.decode("#109618"), Color.decode("#990099"), Color.decode("#3B3EAC"),
                Color.decode("#0099C6"), Color.decode("#DD4477"), Color.decode("#66AA00"),
                Color.decode("#B82E2E"), Color.decode("#316395"), Color.decode("#994499"),
                Color.decode("#22AA99"), Color.decode("#AAAA11"), Color.decode("#6633CC"),
                Color.decode("#E67300"), Color.decode("#8B0707"), Color.decode("#329262"),
                Color.decode("#5574A6"), Color.decode("#3B3EAC")},
                DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE, DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE, DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE));
        // Standard painters draw category and XY bars with plain fills instead of gradients.
        setBarPainter(new StandardBarPainter());
        setXYBarPainter(new StandardXYBarPainter());
    }
    
}
