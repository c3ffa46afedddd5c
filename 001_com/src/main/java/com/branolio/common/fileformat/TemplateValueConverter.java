package com.branolio.common.fileformat;

import freemarker.template.SimpleDate;
import freemarker.template.SimpleNumber;
import freemarker.template.SimpleScalar;
import freemarker.template.SimpleSequence;
import freemarker.template.TemplateBooleanModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateHashModelEx;
import freemarker.template.TemplateModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.jfree.chart.axis.AxisLabelLocation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAnchor;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockFrame;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.CategorySeriesLabelGenerator;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategorySeriesLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.StandardXYSeriesLabelGenerator;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.chart.plot.CenterTextMode;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PieLabelLinkStyle;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.renderer.AreaRendererEndType;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.HorizontalAlignment;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.chart.ui.VerticalAlignment;
import org.jfree.chart.util.Rotation;
import org.jfree.chart.util.ShapeUtils;
import org.jfree.chart.util.SortOrder;
import org.jfree.data.Range;
import org.jfree.data.RangeType;
import org.jfree.data.time.DateRange;

/**
 * Maps FreeMarker template values to the Java types used to configure JFreeChart objects. Every
 * method is static and the class keeps no state.
 */
class TemplateValueConverter {

	/**
	 * Converts a freemarker object model to a Java class
	 * @param model a TemplateModel
	 * @param type a Class
	 * @return an instance of the class 
	 * @throws Exception if cannot convert
	 */
	public static Object convert(TemplateModel model, Class type) throws Exception {

		// Dispatch is first by the model's class, then by the requested type. Types are compared
		// with equals, so only the exact listed class matches; asking for a subtype or a supertype
		// such as Object ends in the exception.
		if (SimpleScalar.class.isInstance(model)) {

			SimpleScalar simpleScalar = (SimpleScalar) model;

			if (type.equals(String.class))
				return simpleScalar.getAsString();			
			if (type.equals(PlotOrientation.class))
				return toPlotOrientation(simpleScalar);
			if (type.equals(Paint.class))
				return toPaint(simpleScalar);
			// Color shares the paint parser. Every non-null result it gives is a java.awt.Color,
			// and an empty string gives null.
			if (type.equals(Color.class))
				return parsePaint(simpleScalar);
			if (type.equals(AxisLabelLocation.class))
				return toAxisLabelLocation(simpleScalar);			
			if (type.equals(AxisLocation.class))
				return toAxisLocation(simpleScalar);
			if (type.equals(RectangleEdge.class))
				return toRectangleEdge(simpleScalar);
			if (type.equals(RectangleAnchor.class))
				return toRectangleAnchor(simpleScalar);
			if (type.equals(CategoryAnchor.class))
				return toCategoryAnchor(simpleScalar);
			if(type.equals(DateTickMarkPosition.class))
				return toDateTickMarkPosition(simpleScalar);
			if(type.equals(VerticalAlignment.class))
				return toVerticalAlignment(simpleScalar);
			if(type.equals(HorizontalAlignment.class))
				return toHorizontalAlignment(simpleScalar);
			if(type.equals(AreaRendererEndType.class))
				return toAreaRendererEndType(simpleScalar);
			if(type.equals(PieLabelLinkStyle.class))
				return toPieLabelLinkStyle(simpleScalar);
			if(type.equals(Rotation.class))
				return toRotation(simpleScalar);
			if(type.equals(CenterTextMode.class))
				return toCenterTextMode(simpleScalar);
			if(type.equals(SortOrder.class))
				return toSortOrder(simpleScalar);
			if(type.equals(SeriesRenderingOrder.class))
				return toSeriesRenderingOrder(simpleScalar);
			if(type.equals(DatasetRenderingOrder.class))
				return toDatasetRenderingOrder(simpleScalar);
			if(type.equals(RangeType.class))
				return toRangeType(simpleScalar);
			if(type.equals(Image.class))
				return toImage(simpleScalar);
			if(type.equals(PieSectionLabelGenerator.class))
				return toPieSectionLabelGenerator(simpleScalar);
			if(type.equals(CategorySeriesLabelGenerator.class))
				return toCategorySeriesLabelGenerator(simpleScalar);
			if(type.equals(XYItemLabelGenerator.class))
				return toXYItemLabelGenerator(simpleScalar);
			if(type.equals(XYSeriesLabelGenerator.class))
				return toXYSeriesLabelGenerator(simpleScalar);
			if(type.equals(Format.class))
				return toFormat(simpleScalar);
			if(type.equals(NumberFormat.class))
				return toNumberFormat(simpleScalar);
			if(type.equals(DateFormat.class))
				return toDateFormat(simpleScalar);
			if(type.equals(Locale.class))
				return toLocale(simpleScalar);
			if(type.equals(TimeZone.class))
				return toTimeZone(simpleScalar);
			if(type.equals(CategoryItemRenderer.class))
				return toCategoryItemRenderer(simpleScalar);
			if(type.equals(XYItemRenderer.class))
				return toXYItemRenderer(simpleScalar);
			if(type.equals(ValueAxis.class))
				return toValueAxis(simpleScalar);
			else
				throw new Exception("Can't convert " + model + " to " + type + ".");
			
		} else if (SimpleSequence.class.isInstance(model)) {
		
			SimpleSequence simpleSequence = (SimpleSequence) model;
		
			if (type.equals(Insets.class))
				return toInsets(simpleSequence);
			if (type.equals(RectangleInsets.class))
				return toRectangleInsets(simpleSequence);
			if (type.equals(Range.class))
				return toRange(simpleSequence);
			if (type.equals(Point2D.class))
				return toPoint2D(simpleSequence);
			if (type.equals(ItemLabelPosition.class))
				return toItemLabelPosition(simpleSequence);
			// A sequence requested as a List is always read as titles, and each element becomes a
			// TextTitle.
			if (type.equals(List.class))
				return toTextTitles(simpleSequence);
			else
				throw new Exception("Can't convert " + model + " to " + type + ".");
				
		} else if (TemplateHashModelEx.class.isInstance(model)) {
			
			TemplateHashModelEx hashModel = (TemplateHashModelEx) model;
			
			if (type.equals(Font.class))
				return toFont(hashModel);
			if (type.equals(BlockFrame.class))
				return toBlockFrame(hashModel);		
			if (type.equals(Stroke.class))
				return toStroke(hashModel);	
			if (type.equals(Shape.class))
				return toShape(hashModel);	
			if (type.equals(NumberTickUnit.class))
				return toNumberTickUnit(hashModel);	
			if (type.equals(DateTickUnit.class))
				return toDateTickUnit(hashModel);
			if (type.equals(CategoryItemLabelGenerator.class))
				return toCategoryItemLabelGenerator(hashModel);
			else
				throw new Exception("Can't convert " + model + " to " + type + ".");						
			
		} else if (SimpleNumber.class.isInstance(model)) {
			
			SimpleNumber simpleNumber = (SimpleNumber) model;
			
			// Numbers are narrowed by the Number methods, so int truncates toward zero: 2.9
			// becomes 2 and -2.9 becomes -2.
			if (type.equals(double.class))
				return simpleNumber.getAsNumber().doubleValue();
			if (type.equals(float.class))
				return simpleNumber.getAsNumber().floatValue();
			if (type.equals(int.class))
				return simpleNumber.getAsNumber().intValue();
			else
				throw new Exception("Can't convert " + model + " to " + type + ".");		
			
		} else if (SimpleDate.class.isInstance(model)) {
			
			SimpleDate simpleDate = (SimpleDate) model;
			
			if (type.equals(Date.class))
				return simpleDate.getAsDate();
			else
				throw new Exception("Can't convert " + model + " to " + type + ".");		
						
		} else if (TemplateBooleanModel.class.isInstance(model)) {
			
			TemplateBooleanModel booleanModel = (TemplateBooleanModel) model;
			
			// Both the primitive and the wrapper type are accepted, and both come back boxed.
			if (type.equals(boolean.class))
				return booleanModel.getAsBoolean();
			if (type.equals(Boolean.class))
				return booleanModel.getAsBoolean();
			else
				throw new Exception("Can't convert " + model + " to " + type + ".");
			
		} else {
			// A null model fails every isInstance check and reaches this line, where
			// model.getClass() throws NullPointerException.
			throw new Exception("Can't convert objects of type " + model.getClass() + ".");
		}
	}

	/**
	 * Converts a freemarker object model to a Font object
	 * @param fontModel a TemplateModel with the font's aspects
	 * @return a Font
	 * @throws Exception if some model parameter isn't recognized
	 */
	private static Font toFont(TemplateHashModelEx fontModel) throws Exception {
		
		// These defaults apply to any key absent from the hash: sans-serif, no file, normal style,
		// normal weight and 10 points.
		String name = "sans-serif", file=null, style = "normal", weight = "normal";
		int size = 10;
		
		if (fontModel.get("name") != null)
			name = ((SimpleScalar)fontModel.get("name")).getAsString();
		
		// Only a leading "~" followed by the platform separator is expanded, so "~/fonts/a.ttf"
		// becomes the user.home value plus "/fonts/a.ttf". A form like "~user/..." is left as it
		// is.
		if (fontModel.get("file") != null) { 
			file = ((SimpleScalar)fontModel.get("file")).getAsString();
			
			// expand home directory
			if (file.startsWith("~" + File.separator))
				file = System.getProperty("user.home") + file.substring(1);
		}
		
		if (fontModel.get("size") != null)
			size = ((SimpleNumber)fontModel.get("size")).getAsNumber().intValue();
		
		if (fontModel.get("style") != null) {
			style = ((SimpleScalar)fontModel.get("style")).getAsString();
			
			if (	!style.equals("normal") &&
					!style.equals("italic") ) {
				throw new Exception("Unknown style: '" + style + "'. " +
					"Must be one of 'normal', 'italic'.");
			}
		}
		
		if (fontModel.get("weight") != null) {
			weight = ((SimpleScalar)fontModel.get("weight")).getAsString();

			if (	!weight.equals("normal") &&
					!weight.equals("bold") ) {
				throw new Exception("Unknown weight: '" + weight + "'. " +
					"Must be one of 'normal', 'bold'.");
			}
		}
		
		// Style and weight combine into AWT flags; italic plus bold gives Font.BOLD | Font.ITALIC.
		// Both were validated above, so every combination lands in one of the four branches.
		int fontStyle = Font.PLAIN;
		if (style.equals("normal")) {
			if (weight.equals("normal"))
				fontStyle = Font.PLAIN;
			else if (weight.equals("bold"))
				fontStyle = Font.BOLD;
		} else if (style.equals("italic")) {
			if (weight.equals("normal"))
				fontStyle = Font.ITALIC;
			else if (weight.equals("bold"))
				fontStyle = Font.BOLD | Font.ITALIC;
		}
		
		
		Font font = new Font(name, fontStyle, size);
		
		if (file != null) {
			// Font.createFont returns a font of size 1, so the size is applied afterwards. The
			// cast matters because deriveFont(int) sets the style, not the size. When a file is
			// given, the name is not used.
			font = Font.createFont(Font.TRUETYPE_FONT, new File(file))
				.deriveFont((float) size)
				.deriveFont(fontStyle);
		}
		
		return font;	
	}
	
	/**
	 * Calls parsePaint
	 */
	private static Paint toPaint(SimpleScalar paint) throws Exception {	
		return parsePaint(paint);
	}
	
	/**
	 * Converts a hexadecimal color string (#00aa00), rgb color or rgba color to a Color
	 * @param paint a TemplateModel string representing the paint
	 * @return a Color 
	 * @throws Exception if invalid color format
	 */
	private static Paint parsePaint(SimpleScalar paint) throws Exception {
		
		// get string representation of paint
		String strPaint = paint.getAsString();
		
		// An empty string yields null, not an exception. "rgba(" never matches the "rgb(" test
		// because their fourth characters differ, so the order of the branches does not matter.
		if (strPaint.length() == 0) {
			
			return null;
		
		} else if(strPaint.startsWith("#")) {
			
			// Color.decode reads the rest as a number, as in "#00aa00". A malformed value throws
			// NumberFormatException.
			return Color.decode(strPaint);

		} else if (strPaint.startsWith("rgb(")) { // rgb(0,0,0)
			
			// The text between the prefix and the first ')' is split on commas. A missing ')'
			// makes substring throw, and fewer than three parts throws
			// ArrayIndexOutOfBoundsException.
			String rgb = strPaint.substring("rgb(".length(), strPaint.indexOf(")"));
			String[] rgbParts = rgb.split(","); 
			// Each channel is scaled from 0–255 to 0.0–1.0, so rgb(255, 128, 0) gives 1.0, about
			// 0.502 and 0.0. A value above 255 makes the Color constructor throw.
			float r = Float.parseFloat(rgbParts[0].trim()) / 255.0f;
			float g = Float.parseFloat(rgbParts[1].trim()) / 255.0f;
			float b = Float.parseFloat(rgbParts[2].trim()) / 255.0f;

			return new Color(r, g, b);
			
		} else if (strPaint.startsWith("rgba(")) { // rgba(0,0,0,0)
			
			String rgba = strPaint.substring("rgba(".length(), strPaint.indexOf(")"));
			String[] rgbaParts = rgba.split(",");
			float r = Float.parseFloat(rgbaParts[0].trim()) / 255.0f;
			float g = Float.parseFloat(rgbaParts[1].trim()) / 255.0f;
			float b = Float.parseFloat(rgbaParts[2].trim()) / 255.0f;
			// Alpha is not divided by 255 the way r, g and b are. It is passed as a fraction, and
			// Color(float, float, float, float) rejects any value outside 0.0–1.0 with
			// IllegalArgumentException.
			float a = Float.parseFloat(rgbaParts[3].trim());
			
			return new Color(r, g, b, a);
			
		} else {
			// could not parse color
			throw new Exception("Unknown color format: " + strPaint + ". Only hexadecimal, rgb and rgba color formats are recognized.");
		}
	}

	/**
	 * Converts a freemarker model to Insets
	 * @param insets a TemplateModel with the insets' top, left, bottom and right parameters
	 * @return an Insets
	 * @throws TemplateException if a TemplateModel number parameter can't be converted to the int type
	 */
	private static Insets toInsets(SimpleSequence insets) throws TemplateException {	
		// Same order as the RectangleInsets form, but values are truncated to int, so 1.5 becomes
		// 1.
		int top = ((SimpleNumber)insets.get(0)).getAsNumber().intValue();
		int left = ((SimpleNumber)insets.get(1)).getAsNumber().intValue();
		int bottom = ((SimpleNumber)insets.get(2)).getAsNumber().intValue();
		int right = ((SimpleNumber)insets.get(3)).getAsNumber().intValue();
		
		return new Insets(top, left, bottom, right);
	}

	/**
	 * Converts a freemarker model to a RectangleInsets
	 * @param insets a TemplateModel with the insets' top, left, bottom and right parameters
	 * @return a RectangleInsets
	 * @throws TemplateException if a TemplateModel number parameter can't be converted to the double type
	 */
	private static RectangleInsets toRectangleInsets(SimpleSequence insets) throws TemplateException {
		// Sequence order is top, left, bottom, right, as in [2, 4, 2, 4]. Elements after the
		// fourth are ignored.
		double top = ((SimpleNumber)insets.get(0)).getAsNumber().doubleValue();
		double left = ((SimpleNumber)insets.get(1)).getAsNumber().doubleValue();
		double bottom = ((SimpleNumber)insets.get(2)).getAsNumber().doubleValue();
		double right = ((SimpleNumber)insets.get(3)).getAsNumber().doubleValue();
		
		return new RectangleInsets(top, left, bottom, right);
	}

	/**
	 * Converts a freemarker object model to a BlockFrame
	 * @param hashModel fields 'paint' (string), 'stroke' (HashModel) and 'insets' (SimpleSequence).
	 * @return a BlockFrame
	 * @throws Exception if any parameter has an invalid type
	 */
	private static BlockFrame toBlockFrame(TemplateHashModelEx hashModel) throws Exception {
		
		// The defaults are black, a 1-unit BasicStroke and 1-unit insets on every side. Each key
		// replaces only its own part.
		Paint paint = Color.BLACK;
		Stroke stroke = new BasicStroke(1);
		RectangleInsets insets = new RectangleInsets(1.0,1.0,1.0,1.0);
	
		if (hashModel.get("paint") != null)
			paint = toPaint((SimpleScalar)hashModel.get("paint"));
		
		if (hashModel.get("stroke") != null)
			stroke = toStroke((TemplateHashModelEx) hashModel.get("stroke"));
	
		if (hashModel.get("insets") != null)
			insets = toRectangleInsets((SimpleSequence)hashModel.get("insets"));
		
		return new LineBorder(paint, stroke, insets);
	}
	
	/**
	 * Converts a freemarker object model to a Stroke
	 * @param stroke a TemplateModel with the stroke's parameters
	 * @return a Stroke
	 * @throws TemplateException if a parameter has an invalid type
	 */
	private static Stroke toStroke(TemplateHashModelEx stroke) throws TemplateException {

		// Defaults are width 1, square cap, miter join, miter limit 10 and a solid line.
		float width = 1;
		int cap = BasicStroke.CAP_SQUARE, join = BasicStroke.JOIN_MITER;
		float miterlimit = 10.0f, dash[] = null, dash_phase = 0.0f;
		
		if (stroke.get("width") != null)
			width = ((SimpleNumber) stroke.get("width")).getAsNumber().floatValue();
		
		// cap and join are read as the integer values of the BasicStroke CAP_ and JOIN_ constants.
		// Any other value makes the BasicStroke constructor throw IllegalArgumentException.
		if (stroke.get("cap") != null)
			cap = ((SimpleNumber) stroke.get("cap")).getAsNumber().intValue();
		
		if (stroke.get("join") != null)
			join = ((SimpleNumber) stroke.get("join")).getAsNumber().intValue();
		
		if (stroke.get("miterlimit") != null)
			miterlimit = ((SimpleNumber) stroke.get("miterlimit")).getAsNumber().floatValue();
		
		// dash is the on/off length pattern. An empty sequence gives a zero-length array, which
		// BasicStroke rejects with IllegalArgumentException.
		if (stroke.get("dash") != null) {
			
			SimpleSequence dashSequence = (SimpleSequence) stroke.get("dash");
			dash = new float[dashSequence.size()];
			for(int i = 0; i < dashSequence.size(); i++)
				dash[i] = ((SimpleNumber) dashSequence.get(i)).getAsNumber().floatValue();
		}
		
		// dash_phase is an offset into the dash pattern and only affects dashed strokes.
		if (stroke.get("dash_phase") != null)
			dash_phase = ((SimpleNumber) stroke.get("dash_phase")).getAsNumber().floatValue();
		
		return new BasicStroke(width, cap, join, miterlimit, dash, dash_phase);
	}

	/**
	 * Converts a freemarker object model to a Shape
	 * @param shape a TemplateModel with the shape parameters, including a 'shape' field for diamond, triangle, cross, rectangle or ellipse.
	 * @return a Shape
	 * @throws Exception if a parameter has an invalid type or if receives an invalid shape name
	 */
	private static Shape toShape(TemplateHashModelEx shape) throws Exception {
		
		// Without a "shape" key the type stays empty and falls through to the exception at the
		// end.
		String type = "";
		
		if (shape.get("shape") != null)
			type = ((SimpleScalar) shape.get("shape")).getAsString();
		
		// size, length, thickness, width and height are mandatory for the shapes that use them. An
		// absent key gives null, and getAsNumber then throws NullPointerException.
		if (type.equals("diamond")) {
			return ShapeUtils.createDiamond(
					((SimpleNumber) shape.get("size")).getAsNumber().floatValue());
		} else if (type.equals("up-triangle")) {
			return ShapeUtils.createUpTriangle(
					((SimpleNumber) shape.get("size")).getAsNumber().floatValue());
		} else if (type.equals("down-triangle")) {
			return ShapeUtils.createDownTriangle(
					((SimpleNumber) shape.get("size")).getAsNumber().floatValue());
		} else if (type.equals("left-triangle")) {
			// The down triangle is centered on the origin, so rotating it 90 degrees about the
			// origin keeps it centered and makes it point left.
			return ShapeUtils.rotateShape(ShapeUtils.createDownTriangle(
					((SimpleNumber) shape.get("size")).getAsNumber().floatValue()), Math.toRadians(90), 0, 0);
		} else if (type.equals("right-triangle")) {
			// Rotating the up triangle the same way makes it point right.
			return ShapeUtils.rotateShape(ShapeUtils.createUpTriangle(
					((SimpleNumber) shape.get("size")).getAsNumber().floatValue()), Math.toRadians(90), 0, 0);
		} else if (type.equals("diagonal-cross")) {
			return ShapeUtils.createDiagonalCross(
					((SimpleNumber) shape.get("length")).getAsNumber().floatValue(),
					((SimpleNumber) shape.get("thickness")).getAsNumber().floatValue());
		} else if (type.equals("regular-cross")) {
			return ShapeUtils.createRegularCross(
					((SimpleNumber) shape.get("length")).getAsNumber().floatValue(),
					((SimpleNumber) shape.get("thickness")).getAsNumber().floatValue());
		} else if (type.equals("rectangle")) {
			
			// Only x and y are optional; they default to 0, the top-left corner of the bounds.
			float x = 0;
			if (shape.get("x") != null)
				x = ((SimpleNumber) shape.get("x")).getAsNumber().floatValue();
			float y = 0;
			if (shape.get("y") != null)
				y = ((SimpleNumber) shape.get("y")).getAsNumber().floatValue();
		
			float width = ((SimpleNumber) shape.get("width")).getAsNumber().floatValue();
			float height = ((SimpleNumber) shape.get("height")).getAsNumber().floatValue();
		
			return new java.awt.geom.Rectangle2D.Float(x, y, width, height);
			
		} else if (type.equals("ellipse")) {
			
			float x = 0; 
			if (shape.get("x") != null)
				x = ((SimpleNumber) shape.get("x")).getAsNumber().floatValue();
			
			float y = 0; 
			if (shape.get("y") != null)
				y = ((SimpleNumber) shape.get("y")).getAsNumber().floatValue();
			
			float width = ((SimpleNumber)shape.get("width")).getAsNumber().floatValue();
			float height = ((SimpleNumber)shape.get("height")).getAsNumber().floatValue();
			
			return new Ellipse2D.Float(x, y, width, height);
			
		} else {
			throw new Exception("Unknown shape '" + type + "'.");
		}
	}

	/**
	 * Converts a freemarker object model to NumberTickUnits
	 * @param tickUnit a TemplateModel with fields size (double), format (string) and minorTickCount (int).
	 * @return a NumberTickUnit
	 * @throws Exception if a parameter has an invalid value type
	 */
	private static NumberTickUnit toNumberTickUnit(TemplateHashModelEx tickUnit) throws Exception {
		
		// The defaults are a tick every 10 units, the default-locale number format and no minor
		// ticks.
		double size = 10;
		NumberFormat format = NumberFormat.getNumberInstance();
		int minorTickCount = 0;
		
		if (tickUnit.get("size") != null)
			size = ((SimpleNumber)tickUnit.get("size")).getAsNumber().doubleValue();
		
		// The format goes through toNumberFormat, so HTML entities in it are unescaped.
		if (tickUnit.get("format") != null)
			format = toNumberFormat((SimpleScalar)tickUnit.get("format"));
		
		if (tickUnit.get("minorTickCount") != null)
			minorTickCount = ((SimpleNumber)tickUnit.get("minorTickCount")).getAsNumber().intValue();
		
		return new NumberTickUnit(size, format, minorTickCount);
	}

	/**
	 * Converts a freemarker object model to DateTickUnit
	 * @param tickUnit a TemplateModel with fields unitType (string), multiple (int), rollUnitType(optional, date tick unit type), rollMultiple(optional, int) and a format (optional, string).
	 * @return a DateTickUnit
	 * @throws Exception if a parameter has an invalid value type
	 */
	private static DateTickUnit toDateTickUnit(TemplateHashModelEx tickUnit) throws Exception {
		
		DateTickUnitType unitType, rollUnitType;
		int multiple, rollMultiple;
		DateFormat format;
		
		// unitType and multiple are checked before any parsing, so a missing one gives a clear
		// message.
		if (tickUnit.get("unitType") == null)
			throw new Exception("The unitType parameter is mandatory.");
		
		if (tickUnit.get("multiple") == null)
			throw new Exception("The multiple parameter is mandatory.");
		
		unitType = toDateTickUnitType((SimpleScalar)tickUnit.get("unitType"));
		multiple = ((SimpleNumber)tickUnit.get("multiple")).getAsNumber().intValue();
		
		// The roll unit and roll multiple default to the unit and multiple themselves, so
		// {unitType: "month", multiple: 3} also rolls by 3 months.
		rollUnitType = unitType;
		if (tickUnit.get("rollUnitType") != null)
			rollUnitType = toDateTickUnitType((SimpleScalar)tickUnit.get("rollUnitType"));
		
		rollMultiple = multiple;
		if (tickUnit.get("rollMultiple") != null)
			rollMultiple = ((SimpleNumber)tickUnit.get("rollMultiple")).getAsNumber().intValue();
		
		// The default date format is the short style of the default locale.
		format = DateFormat.getDateInstance(DateFormat.SHORT);
		if (tickUnit.get("format") != null)
			format = toDateFormat((SimpleScalar)tickUnit.get("format"));
		
		return new DateTickUnit(unitType, multiple, rollUnitType, rollMultiple, format);
	}
	
	/**
	 * Converts a freemarker object model to a CategoryItemLabelGenerator
	 * @param labelGenerator a TemplateModel with fields labelFormat (string), numberFormat (string), dateFormat (string, optional) and percentFormat (string, optional).
	 * @return a CategoryItemLabelGenerator
	 * @throws Exception if a parameter has an invalid value type
	 */
	private static CategoryItemLabelGenerator toCategoryItemLabelGenerator(TemplateHashModelEx labelGenerator) throws Exception {
		
		// In JFreeChart's category item label patterns, "{2}" stands for the item value.
		String labelFormat = "{2}";
		if(labelGenerator.get("labelFormat") != null)
			labelFormat = ((SimpleScalar)labelGenerator.get("labelFormat")).getAsString();
		
		NumberFormat numberFormat = NumberFormat.getInstance();
		if (labelGenerator.get("numberFormat") != null)
			numberFormat = new DecimalFormat(((SimpleScalar)labelGenerator.get("numberFormat")).getAsString());
		
		// dateFormat wins over percentFormat, and in that case numberFormat is not used. Patterns
		// in this method are not HTML-unescaped.
		if(labelGenerator.get("dateFormat") != null) {
			
			DateFormat dateFormat = new SimpleDateFormat(((SimpleScalar)labelGenerator.get("dateFormat")).getAsString());
			return new StandardCategoryItemLabelGenerator(labelFormat, dateFormat);
		
		} else if(labelGenerator.get("percentFormat") != null) {
			
			DecimalFormat percentFormat = new DecimalFormat(((SimpleScalar)labelGenerator.get("percentFormat")).getAsString());
			return new StandardCategoryItemLabelGenerator(labelFormat, numberFormat, percentFormat);
		
		} else {
			return new StandardCategoryItemLabelGenerator(labelFormat, numberFormat);
		}
	}

	/**
	 * Converts a freemarker object model to a Range
	 * Receives a list of two number or two date models and build a range or date range, respectively.
	 * @param range a SimpleSequence of double or Date values.
	 * @return a Range or DateRange
	 * @throws TemplateException if any parameter has an invalid value
	 */
	private static Range toRange(SimpleSequence range) throws TemplateException {
		
		// The first element decides the kind of range. The second must be of the same kind or the
		// cast throws ClassCastException. Any other first element returns null. Range requires
		// begin not to exceed end.
		if(range.get(0) instanceof SimpleNumber) {
			
			double begin = ((SimpleNumber) range.get(0)).getAsNumber().doubleValue();
			double end = ((SimpleNumber) range.get(1)).getAsNumber().doubleValue();
			
			return new Range(begin, end);
		} else if(range.get(0) instanceof SimpleDate) {
			
			Date begin = ((SimpleDate) range.get(0)).getAsDate();
			Date end = ((SimpleDate) range.get(1)).getAsDate();
			
			return new DateRange(begin, end);
		}
		
		return null;
	}

	/**
	 * Converts a freemarker object model to a List of TextTitle objects
	 * @param titles a list of models representing String objects
	 * @return a List of TextTitle objects
	 */
	private static List toTextTitles(SimpleSequence titles) throws TemplateException {
	
		List textTitles = new ArrayList();
		
		// Each element must be a string. An empty sequence gives an empty list.
		for(int i = 0; i < titles.size(); i++) {
			
			String title = ((SimpleScalar) titles.get(i)).getAsString();
			TextTitle textTitle = new TextTitle(title);
			
			textTitles.add(textTitle);
		}
		
		return textTitles;
	}

	/**
	 * Converts a freemarker object model to a Point2D
	 * @param point a TemplateModel with a list of number models with the x and y coordinates
	 * @return a Point2D
	 * @throws TemplateException if the x and y parameters can't be converted to int
	 */
	private static Point2D toPoint2D(SimpleSequence point) throws TemplateException {
		
		// Coordinates are truncated to int, so [3.9, 1.2] becomes Point(3, 1).
		int x = ((SimpleNumber) point.get(0)).getAsNumber().intValue();
		int y = ((SimpleNumber) point.get(1)).getAsNumber().intValue();
		
		return new Point(x,y);
	}

	/**
	 * Converts a freemarker object model to a ItemLabelPosition
	 * @param position a TemplateModel with a list of four objects: item label anchor (string), text anchor (string), text anchor (string)
	 * and angle(double).
	 * @return a ItemLabelPosition
	 * @throws Exception if any parameter has an invalid value type
	 */
	private static ItemLabelPosition toItemLabelPosition(SimpleSequence position) throws Exception {
		
		// Element order is item label anchor, text anchor, rotation anchor and angle. The angle is
		// in radians, as ItemLabelPosition expects.
		ItemLabelAnchor anchor = toItemLabelAnchor((SimpleScalar) position.get(0));
		TextAnchor textAnchor1 = toTextAnchor((SimpleScalar) position.get(1));
		TextAnchor textAnchor2 = toTextAnchor((SimpleScalar) position.get(2));
		double angle = ((SimpleNumber) position.get(3)).getAsNumber().doubleValue();
	
		return new ItemLabelPosition(anchor, textAnchor1, textAnchor2, angle);
	}
	
	/**
	 * Converts a freemarker object model to a ItemLabelAnchor
	 * @param anchor the TemplateModel with the anchor field
	 * @return the ItemLabelAnchor
	 * @throws Exception if receives an invalid anchor name
	 */
	private static ItemLabelAnchor toItemLabelAnchor(SimpleScalar anchor) throws Exception {

		String anchorStr = anchor.getAsString();
		for(ItemLabelAnchor a : new ItemLabelAnchor[] { 
			ItemLabelAnchor.CENTER,

			ItemLabelAnchor.INSIDE1, ItemLabelAnchor.INSIDE2, ItemLabelAnchor.INSIDE3, 
			ItemLabelAnchor.INSIDE4, ItemLabelAnchor.INSIDE5, ItemLabelAnchor.INSIDE6, 
			ItemLabelAnchor.INSIDE7, ItemLabelAnchor.INSIDE8, ItemLabelAnchor.INSIDE9, 
			ItemLabelAnchor.INSIDE10, ItemLabelAnchor.INSIDE11, ItemLabelAnchor.INSIDE12,

			ItemLabelAnchor.OUTSIDE1, ItemLabelAnchor.OUTSIDE2, ItemLabelAnchor.OUTSIDE3, 
			ItemLabelAnchor.OUTSIDE4, ItemLabelAnchor.OUTSIDE5, ItemLabelAnchor.OUTSIDE6, 
			ItemLabelAnchor.OUTSIDE7, ItemLabelAnchor.OUTSIDE8, ItemLabelAnchor.OUTSIDE9, 
			ItemLabelAnchor.OUTSIDE10, ItemLabelAnchor.OUTSIDE11, ItemLabelAnchor.OUTSIDE12 }) {
			
			// Matching relies on each constant's toString having the form "ItemLabelAnchor.NAME".
			// The input is upper-cased, so "outside12" and "OUTSIDE12" both match OUTSIDE12.
			// Spaces are not replaced here.
			if (a.toString().equals("ItemLabelAnchor." + anchorStr.toUpperCase()))
				return a;
		}
			
		throw new Exception("Unknown item label anchor: '" + anchorStr + "'.");
	}

	/**
	 * Converts a freemarker object model to a TextAnchor
	 * @param anchor the TemplateModel with the anchor field
	 * @return the TextAnchor
	 * @throws Exception if the anchor field has an invalid anchor name
	 */
	private static TextAnchor toTextAnchor(SimpleScalar anchor) throws Exception {
		
		String anchorStr = anchor.getAsString();
		for(TextAnchor a : new TextAnchor[] { 
			TextAnchor.TOP_LEFT, TextAnchor.TOP_CENTER, TextAnchor.TOP_RIGHT,
			TextAnchor.HALF_ASCENT_LEFT, TextAnchor.HALF_ASCENT_CENTER, TextAnchor.HALF_ASCENT_RIGHT,
			TextAnchor.CENTER_LEFT, TextAnchor.CENTER, TextAnchor.CENTER_RIGHT,
			TextAnchor.BASELINE_LEFT, TextAnchor.BASELINE_CENTER, TextAnchor.BASELINE_RIGHT,
			TextAnchor.BOTTOM_LEFT, TextAnchor.BOTTOM_CENTER, TextAnchor.BOTTOM_RIGHT }) {
			
			// Case is ignored and spaces become underscores, so "baseline center" matches
			// "TextAnchor.BASELINE_CENTER". Only the fifteen listed anchors are searched.
			if (a.toString().equals("TextAnchor." + anchorStr.toUpperCase().replace(' ', '_')))
				return a;
		}
			
		throw new Exception("Unknown text anchor: '" + anchorStr + "'.");
	}

	/**
	 * Converts a freemarker object model to a RectangleAnchor
	 * @param anchor the TemplateModel with the anchor field
	 * @return the RectangleAnchor
	 * @throws Exception if receives an invalid anchor name
	 */
	private static RectangleAnchor toRectangleAnchor(SimpleScalar anchor) throws Exception {
		
		String anchorStr = anchor.getAsString();
		for(RectangleAnchor a : new RectangleAnchor[] { 
			RectangleAnchor.TOP_LEFT, RectangleAnchor.TOP, RectangleAnchor.TOP_RIGHT,  
			RectangleAnchor.LEFT, RectangleAnchor.CENTER, RectangleAnchor.RIGHT, 
			RectangleAnchor.BOTTOM_LEFT, RectangleAnchor.BOTTOM, RectangleAnchor.BOTTOM_RIGHT }) {
			
			// Same rule as for text anchors, so "bottom right" matches BOTTOM_RIGHT.
			if (a.toString().equals("RectangleAnchor." + anchorStr.toUpperCase().replace(' ', '_')))
				return a;
		}
			
		throw new Exception("Unknown rectangle anchor: '" + anchorStr + "'.");
	
	}

	/**
	 * Converts a freemarker object model to an AxisLocation
	 * @param location the TemplateModel with the axis location field
	 * @return the AxisLocation
	 * @throws Exception if the location field has an invalid location name
	 */
	private static AxisLocation toAxisLocation(SimpleScalar location) throws Exception {
		
		String axisLocationStr = location.getAsString();
		for(AxisLocation r : new AxisLocation[] { 
			AxisLocation.TOP_OR_LEFT, AxisLocation.TOP_OR_RIGHT, 
			AxisLocation.BOTTOM_OR_LEFT, AxisLocation.BOTTOM_OR_RIGHT }) {
			
			// Same rule again, so "top or left" matches TOP_OR_LEFT.
			if (r.toString().equals("AxisLocation." + axisLocationStr.toUpperCase().replace(' ', '_')))
				return r;
		}
			
		throw new Exception("Unknown axis location: '" + axisLocationStr + "'.");
	}

	/**
	 * Converts a freemarker object model to a CategoryAnchor
	 * @param anchor the TemplateModel with the anchor field
	 * @return the CategoryAnchor
	 * @throws Exception if the anchor field has an invalid anchor name
	 */
	private static CategoryAnchor toCategoryAnchor(SimpleScalar anchor) throws Exception {
	
			String anchorStr = anchor.getAsString();
		
			// From here on, names are matched exactly and case-sensitively, so "Start" is
			// rejected.
			if (anchorStr.equals("start"))
				return CategoryAnchor.START;
			if (anchorStr.equals("middle"))
				return CategoryAnchor.MIDDLE;
			if (anchorStr.equals("end"))
				return CategoryAnchor.END;
			else
				throw new Exception("Unknown category anchor: '" + anchorStr + "'. Must be one of 'start', 'middle', 'end'.");
	}

	/**
	 * Converts a freemarker object model to a DateTickMarkPosition
	 * @param position the TemplateModel with the position field
	 * @return the DateTickMarkPosition
	 * @throws Exception if the position field has an invalid position name
	 */
	private static DateTickMarkPosition toDateTickMarkPosition(SimpleScalar position) throws Exception {
	
		String positionStr = position.getAsString();
	
		if (positionStr.equals("start"))
			return DateTickMarkPosition.START;
		if (positionStr.equals("middle"))
			return DateTickMarkPosition.MIDDLE;
		if (positionStr.equals("end"))
			return DateTickMarkPosition.END;
		else
			throw new Exception("Unknown date tick mark position: '" + positionStr + "'. Must be one of 'start', 'middle', 'end'.");
	}

	/**
	 * Converts a freemarker object model to a DateTickUnitType
	 * @param type the TemplateModel with the type field
	 * @return the DateTickUnitType
	 * @throws Exception if the type field has an invalid type name
	 */
	private static DateTickUnitType toDateTickUnitType(SimpleScalar type) throws Exception {

		String typeStr = type.getAsString();
		
		if (typeStr.equals("year"))
			return DateTickUnitType.YEAR;
		if (typeStr.equals("month"))
			return DateTickUnitType.MONTH;
		if (typeStr.equals("day"))
			return DateTickUnitType.DAY;
		if (typeStr.equals("hour"))
			return DateTickUnitType.HOUR;
		if (typeStr.equals("minute"))
			return DateTickUnitType.MINUTE;
		if (typeStr.equals("second"))
			return DateTickUnitType.SECOND;
		if (typeStr.equals("millisecond"))
			return DateTickUnitType.MILLISECOND;
		else
			throw new Exception("Unknown unit type: '" + typeStr + "'. Must be one of 'year', 'month', 'day', 'hour', 'minute', 'second', 'millisecond'.");
	}

	/**
	 * Converts a freemarker object model to an AxisLabelLocation
	 * @param location the TemplateModel with the location field
	 * @return the AxisLabelLocation
	 * @throws Exception if the location field has an invalid name
	 */
	private static AxisLabelLocation toAxisLabelLocation(SimpleScalar location) throws Exception {
		
		String locationStr = location.getAsString();
	
		// The accepted names contain a space: "high end" and "low end".
		if (locationStr.equals("high end"))
			return AxisLabelLocation.HIGH_END;
		if (locationStr.equals("low end"))
			return AxisLabelLocation.LOW_END;
		if (locationStr.equals("middle"))
			return AxisLabelLocation.MIDDLE;
		else
			throw new Exception("Unknown location: '" + locationStr + "'. Must be one of 'high', 'low', 'middle'.");
	}

	/**
	 * Converts a freemarker object model to a PlotOrientation
	 * @param orientation the TemplateModel scalar with the orientation field
	 * @return the PlotOrientation
	 * @throws Exception if the orientation field has an invalid orientation name
	 */
	private static PlotOrientation toPlotOrientation(SimpleScalar orientation) throws Exception {

		String orientationStr = orientation.getAsString();
		
		if (orientationStr.equals("horizontal"))
			return PlotOrientation.HORIZONTAL;
		if (orientationStr.equals("vertical"))
			return PlotOrientation.VERTICAL;
		else
			throw new Exception("Unknown orientation: '" + orientationStr + "'. Must be one of 'horizontal', 'vertical'.");
	}

	/**
	 * Converts a freemarker object model to a RectangleEdge
	 * @param edge the TemplateModel with the edge field
	 * @return the RectangleEdge
	 * @throws Exception if the edge field has an invalid edge name
	 */
	private static RectangleEdge toRectangleEdge(SimpleScalar edge) throws Exception {

		String edgeStr = edge.getAsString();

		if (edgeStr.equals("right"))
			return RectangleEdge.RIGHT;
		if (edgeStr.equals("left"))
			return RectangleEdge.LEFT;
		if (edgeStr.equals("top"))
			return RectangleEdge.TOP;
		if (edgeStr.equals("bottom"))
			return RectangleEdge.BOTTOM;
		else
			throw new Exception("Unknown rectangle edge: '" + edgeStr + "'. Must be one of 'top', 'right', 'bottom', 'left'.");
	}

	/**
	 * Converts a freemarker object model to a VerticalAlignment
	 * @param alignment the TemplateModel with the alignment field
	 * @return the VerticalAlignment
	 * @throws Exception if the alignment field has an invalid alignment name
	 */
	private static VerticalAlignment toVerticalAlignment(SimpleScalar alignment) throws Exception {

		String alignmentStr = alignment.getAsString();
		
		if (alignmentStr.equals("center"))
			return VerticalAlignment.CENTER;
		if (alignmentStr.equals("top"))
			return VerticalAlignment.TOP;
		if (alignmentStr.equals("bottom"))
			return VerticalAlignment.BOTTOM;
		else
			throw new Exception("Unknown vertical alignment: '" + alignmentStr + "'. Must be one of 'top', 'bottom', 'center'.");

	}

	/**
	 * Converts a freemarker object model to a HorizontalAlignment
	 * @param alignment the TemplateModel with the alignment field
	 * @return the HorizontalAlignment
	 * @throws Exception if the alignment field has an invalid alignment name
	 */
	private static HorizontalAlignment toHorizontalAlignment(SimpleScalar alignment) throws Exception {
		
		String alignmentStr = alignment.getAsString();
	
		if (alignmentStr.equals("center"))
			return HorizontalAlignment.CENTER;
		if (alignmentStr.equals("left"))
			return HorizontalAlignment.LEFT;
		if (alignmentStr.equals("right"))
			return HorizontalAlignment.RIGHT;
		else
			throw new Exception("Unknown horizontal alignment: '" + alignmentStr + "'. Must be one of 'left', 'right', 'center'.");

	}

	/**
	 * Converts a freemarker object model to an AreaRendererEndType
	 * @param type the TemplateModel with the area end type
	 * @return the AreaRendererEndType
	 * @throws Exception if the type field has an invalid type name
	 */
	private static AreaRendererEndType toAreaRendererEndType(SimpleScalar type) throws Exception {

		String typeStr = type.getAsString();
	
		if (typeStr.equals("taper"))
			return AreaRendererEndType.TAPER;
		if (typeStr.equals("truncate"))
			return AreaRendererEndType.TRUNCATE;
		if (typeStr.equals("level"))
			return AreaRendererEndType.LEVEL;
		else
			throw new Exception("Unknown end type: '" + typeStr + "'. Must be one of 'taper', 'truncate', 'level'.");
	}

	/**
	 * Converts a freemarker object model to a PieLabelLinkStyle
	 * @param style the TemplateModel with the pie label link style field
	 * @return the PieLabelLinkStyle
	 * @throws Exception if the style field has an invalid style name
	 */
	private static PieLabelLinkStyle toPieLabelLinkStyle(SimpleScalar style) throws Exception {
		
		String styleStr = style.getAsString();
	
		// The curve styles are two words separated by a space: "cubic curve" and "quad curve".
		if (styleStr.equals("cubic curve"))
			return PieLabelLinkStyle.CUBIC_CURVE;
		if (styleStr.equals("quad curve"))
			return PieLabelLinkStyle.QUAD_CURVE;
		if (styleStr.equals("standard"))
			return PieLabelLinkStyle.STANDARD;
		else
			throw new Exception("Unknown pie label link style: '" + styleStr + "'. Must be one of 'cubic', 'quad', 'standard'.");
	}

	/**
	 * Converts a freemarker object model to a CenterTextMode
	 * @param mode the TemplateModel with the center text mode field
	 * @return the CenterTextMode
	 * @throws Exception if the mode field has an invalid mode name
	 */
	private static CenterTextMode toCenterTextMode(SimpleScalar mode) throws Exception {
		
		String modeStr = mode.getAsString();
	
		if (modeStr.equals("none"))
			return CenterTextMode.NONE;
		if (modeStr.equals("value"))
			return CenterTextMode.VALUE;
		if (modeStr.equals("fixed"))
			return CenterTextMode.FIXED;
		else
			throw new Exception("Unknown center text mode: '" + modeStr + "'. Must be 'none', 'value' or 'fixed'.");
	}

	/**
	 * Converts a freemarker object model to a Rotation
	 * @param rotation the TemplateModel with the rotation field
	 * @return the Rotation
	 * @throws Exception if the rotation field has an invalid rotation name
	 */
	private static Rotation toRotation(SimpleScalar rotation) throws Exception {
		
		String rotationStr = rotation.getAsString();
		
		if (rotationStr.equals("clockwise"))
			return Rotation.CLOCKWISE;
		if (rotationStr.equals("anticlockwise"))
			return Rotation.ANTICLOCKWISE;
		else
			throw new Exception("Unknown rotation: '" + rotationStr + "'. Must be 'clockwise' or 'anticlockwise'.");
	}

	/**
	 * Converts a freemarker object model to a SortOrder
	 * @param order the TemplateModel with the sort order field
	 * @return the SortOrder
	 * @throws Exception if the order field has an invalid order name
	 */
	private static SortOrder toSortOrder(SimpleScalar order) throws Exception {
	
		String orderStr = order.getAsString();
	
		if (orderStr.equals("ascending"))
			return SortOrder.ASCENDING;
		if (orderStr.equals("descending"))
			return SortOrder.DESCENDING;
		else
			throw new Exception("Unknown sort order: '" + orderStr + "'. Must be 'ascending' or 'descending'.");

	}

	/**
	 * Converts a freemarker object model to a SeriesRenderingOrder
	 * @param rendering the TemplateModel with the rendering field
	 * @return the SeriesRenderingOrder
	 * @throws Exception if the rendering field has an invalid order name
	 */
	private static SeriesRenderingOrder toSeriesRenderingOrder(SimpleScalar rendering) throws Exception {

		String renderingStr = rendering.getAsString();
		
		if (renderingStr.equals("forward"))
			return SeriesRenderingOrder.FORWARD;
		if (renderingStr.equals("reverse"))
			return SeriesRenderingOrder.REVERSE;
		else
			throw new Exception("Unknown series rendering order: '" + renderingStr + "'. Must be 'forward' or 'reverse'.");
	}

	/**
	 * Converts a freemarker object model to a DatasetRenderingOrder
	 * @param rendering the TemplateModel with the rendering field
	 * @return the DatasetRenderingOrder
	 * @throws Exception if the rendering field has an invalid order name
	 */
	private static DatasetRenderingOrder toDatasetRenderingOrder(SimpleScalar rendering) throws Exception {
		
		String renderingStr = rendering.getAsString();
	
		if (renderingStr.equals("forward"))
			return DatasetRenderingOrder.FORWARD;
		if (renderingStr.equals("reverse"))
			return DatasetRenderingOrder.REVERSE;
		else
			throw new Exception("Unknown rendering order: '" + renderingStr + "'. Must be 'forward' or 'reverse'.");
	}

	/**
	 * Converts a freemarker object model to a RangeType
	 * @param type the SimpleScalar with the type field
	 * @return the RangeType
	 * @throws Exception if the type field has an invalid type name
	 */
	private static RangeType toRangeType(SimpleScalar type) throws Exception {
		
		String typeStr = type.getAsString();
	
		if (typeStr.equals("full"))
			return RangeType.FULL;
		if (typeStr.equals("negative"))
			return RangeType.NEGATIVE;
		if (typeStr.equals("positive"))
			return RangeType.POSITIVE;
		else
			throw new Exception("Unknown range type: '" + typeStr + "'. Must be 'full', 'positive' or 'negative'.");
	}

	/**
	 * Converts a freemarker model to a PieSectionLabelGenerator
	 * @param labelGenerator the TemplateModel with the PieSectionLabelGenerator's label format field
	 * @return the PieSectionLabelGenerator
	 */
	private static PieSectionLabelGenerator toPieSectionLabelGenerator(SimpleScalar labelGenerator) throws Exception {

		String format = labelGenerator.getAsString();
		
		// An empty format returns null instead of a generator.
		if(format.length() == 0)
			return null;
		else
			return new StandardPieSectionLabelGenerator(format);
	}

	/**
	 * Converts a freemarker model to a XYItemLabelGenerator
	 * @param labelGenerator the TemplateModel with the XYItemLabelGenerator's label format field
	 * @return the XYItemLabelGenerator
	 */
	private static XYItemLabelGenerator toXYItemLabelGenerator(SimpleScalar labelGenerator) throws Exception {
		
		if(labelGenerator.getAsString().length() == 0)
			return null;
		
		return new StandardXYItemLabelGenerator(labelGenerator.getAsString());
	}

	/**
	 * Converts a freemarker model to a XYSeriesLabelGenerator
	 * @param labelGenerator the TemplateModel with the XYSeriesLabelGenerator's label format field
	 * @return the XYSeriesLabelGenerator
	 */
	private static XYSeriesLabelGenerator toXYSeriesLabelGenerator(SimpleScalar labelGenerator) throws Exception {

		// There is no empty check here, so an empty string still produces a generator.
		return new StandardXYSeriesLabelGenerator(labelGenerator.getAsString());
	}

	/**
	 * Converts a freemarker model to a CategorySeriesLabelGenerator
	 * @param labelGenerator the TemplateModel with the CategorySeriesLabelGenerator's label format field
	 * @return the CategorySeriesLabelGenerator
	 */
	private static CategorySeriesLabelGenerator toCategorySeriesLabelGenerator(SimpleScalar labelGenerator) throws Exception {

		return new StandardCategorySeriesLabelGenerator(labelGenerator.getAsString());
	}

	/**
	 * Converts a freemarker model to a Format
	 * @param format the TemplateModel with the format's pattern field
	 * @return the Format
	 */
	private static Format toFormat(SimpleScalar format) throws Exception {
		
		// HTML entities are unescaped before the pattern is parsed. For example, "0.0&#37;"
		// becomes "0.0%", a pattern that multiplies by 100. An invalid pattern throws
		// IllegalArgumentException.
		return new DecimalFormat(StringEscapeUtils.unescapeHtml(format.getAsString()));
	}

	/**
	 * Converts a freemarker model to a NumberFormat
	 * @param format the TemplateModel with the format's pattern field
	 * @return the NumberFormat
	 */
	private static NumberFormat toNumberFormat(SimpleScalar format) throws Exception {

		return new DecimalFormat(StringEscapeUtils.unescapeHtml(format.getAsString()));
	}

	/**
	 * Converts a freemarker model to a DateFormat
	 * @param format the TemplateModel with the format's pattern field
	 * @return the DateFormat
	 */
	private static DateFormat toDateFormat(SimpleScalar format) throws Exception {

		// Unlike the number formats, the pattern is used as written, with no HTML unescaping. An
		// invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(format.getAsString());
	}

	/**
	 * Converts a freemarker model to a Locale
	 * @param locale the TemplateModel with the locale field
	 * @return the Locale
	 */
	private static Locale toLocale(SimpleScalar locale) {

		String localeStr = locale.getAsString();

		// LocaleUtils expects forms such as "en" or "en_US"; any other form throws
		// IllegalArgumentException.
		if(localeStr.length() == 0)
			return null;
		else
			return LocaleUtils.toLocale(localeStr);
	}

	/**
	 * Converts a freemarker model to a TimeZone
	 * @param timeZone the TemplateModel with the time zone field
	 * @return the TimeZone
	 */
	private static TimeZone toTimeZone(SimpleScalar timeZone) {

		String timeZoneStr = timeZone.getAsString();
		
		// An empty string gives null. An unrecognized ID does not throw, because
		// TimeZone.getTimeZone returns GMT for it.
		if(timeZoneStr.length() == 0)
			return null;
		else
			return TimeZone.getTimeZone(timeZoneStr);
	
	}

	/**
	 * Converts a freemarker model to a CategoryItemRenderer
	 * @param renderer the TemplateModel with the renderer field
	 * @return the CategoryItemRenderer
	 */
	private static CategoryItemRenderer toCategoryItemRenderer(SimpleScalar renderer) {

		String rendererStr = renderer.getAsString();
		
		if(rendererStr.length() == 0)
			return null;
		else {
			// A load or instantiation failure and a class of the wrong type all end in null, and
			// the cause is discarded.
			try {
				return newInstanceOf(rendererStr, CategoryItemRenderer.class);
			} catch(Exception e) {
				return null;
			}
		}
	}

	/**
	 * Converts a freemarker model to a XYItemRenderer
	 * @param renderer the TemplateModel with the renderer field
	 * @return the XYItemRenderer
	 */
	private static XYItemRenderer toXYItemRenderer(SimpleScalar renderer) {

		String rendererStr = renderer.getAsString();
		
		if(rendererStr.length() == 0)
			return null;
		else {
			try {
				return newInstanceOf(rendererStr, XYItemRenderer.class);
			} catch(Exception e) {
				return null;
			}
		}
	}

	/**
	 * Converts a freemarker model to a valueAxis
	 * @param valueAxis the TemplateModel with the value axis field
	 * @return the ValueAxis
	 */
	private static ValueAxis toValueAxis(SimpleScalar valueAxis) {

		String valueAxisStr = valueAxis.getAsString();

		if(valueAxisStr.length() == 0)
			return null;
		else {
			try {
				return newInstanceOf(valueAxisStr, ValueAxis.class);
			} catch(Exception e) {
				return null;
			}
		}
	}

	/**
	 * Instantiates the named class if it is a subtype of the expected type
	 * @param className the fully qualified class name
	 * @param type the expected type
	 * @return a new instance, or null if the class is not of the expected type
	 * @throws Exception if the class can't be loaded or instantiated
	 */
	private static <T> T newInstanceOf(String className, Class<T> type) throws Exception {

		// initialize=false defers static initialization until the instance is created, which
		// happens only after the type check. The class is loaded through this class's own loader,
		// so it must be visible to that loader.
		Class<?> cls = Class.forName(className, false, TemplateValueConverter.class.getClassLoader());

		// A class that is not a subtype yields null, not an exception.
		if (!type.isAssignableFrom(cls))
			return null;

		// The class needs an accessible no-argument constructor, or this throws.
		return type.cast(cls.newInstance());
	}

	/**
	 * Converts a freemarker model to an Image
	 * @param image the TemplateModel with a base64 data URI, a file:// URI or an http(s) URL of the image
	 * @return an Image object
	 * @throws Exception if it can't decode the data or can't retrieve the image
	 */
	private static Image toImage(SimpleScalar image) throws Exception {

		String imageStr = image.getAsString();

		// Only the text after "base64," is decoded. The MIME decoder skips line breaks and other
		// characters outside the Base64 alphabet.
		if(imageStr.startsWith("data:image/")) {
			
			String base64 = imageStr.substring(
				imageStr.indexOf("base64,") + "base64,".length(), imageStr.length());
			
			byte[] decodedData = Base64.getMimeDecoder().decode(base64);

			ByteArrayInputStream bis = new ByteArrayInputStream(decodedData);
			// ImageIO.read returns null when no registered reader recognizes the data.
			Image decodedImage = ImageIO.read(bis);

			return decodedImage;
		
		} else if (imageStr.startsWith("file://")) {
			
			String filePath = imageStr.substring("file://".length(), imageStr.length());
			return ImageIO.read(new File(filePath));

		} else if (imageStr.startsWith("http://") || imageStr.startsWith("https://")) {

			// The image is fetched over the network during conversion.
			return ImageIO.read(new URL(imageStr));
			
		} else {
			// Any other form yields null rather than an exception.
			return null;
		}
	}
}
