package com.branolio.common.fileformat;

import com.branolio.common.freemarker.TemplateRegularTimePeriodModel;

import freemarker.core.Environment;
import freemarker.template.SimpleDate;
import freemarker.template.SimpleNumber;
import freemarker.template.SimpleScalar;
import freemarker.template.SimpleSequence;
import freemarker.template.TemplateCollectionModel;
import freemarker.template.TemplateDateModel;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateHashModelEx;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelIterator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.KeyedValues;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;

/**
 * FreeMarker directive that builds a JFreeChart from template data and writes it to the template
 * output as a base64 PNG data URI, not as raw bytes.
 */
public class ChartDirective implements TemplateDirectiveModel
{
	private static final int DEFAULT_SIZE = 400;
	private static final int DEFAULT_EXTENT = 400;
	
	/**
	 * Parameters: "type" is required; "width" and "height" default to 400 pixels; "dataset" or
	 * "datasets" supply the data; "properties" configures the finished chart.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void execute(Environment environment, Map inputParams, TemplateModel[] results, TemplateDirectiveBody body) 
			throws TemplateException, IOException
	{
		// Main parameters
		SimpleScalar typeParam = (SimpleScalar)inputParams.get("type");
		if (typeParam == null)
			throw new TemplateException("The type parameter is mandatory as it specifies the type of chart to create.", environment);
		
		String type = typeParam.getAsString();
		
		// Optional sizes
		int width = DEFAULT_SIZE;
		// The value must be a number, since it is cast to SimpleNumber. Fractions are truncated,
		// e.g. 250.7 becomes 250.
		SimpleNumber widthParam = (SimpleNumber)inputParams.get("width");
		if (widthParam != null)
			width = widthParam.getAsNumber().intValue(); 
		
		int height = DEFAULT_SIZE;
		SimpleNumber heightParam = (SimpleNumber)inputParams.get("height");
		if (heightParam != null)
			height = heightParam.getAsNumber().intValue();
		
		// Datasets or data
		Object dataParam = inputParams.get("dataset");						// A single dataset
		// "datasets" is only read for the line, xy, time series, bar and area types, and only when
		// "dataset" is absent. Pie, ring and gantt use "dataset" alone.
		Object dataParams = inputParams.get("datasets");					// A sequence of datasets, used when no single dataset is given
		
		// Properties
		TemplateHashModelEx propertiesParam = (TemplateHashModelEx)inputParams.get("properties");
		
		// Create a chart and serialize it
		try 
		{
			// These are static JFreeChart settings, so they apply to every chart built afterwards
			// in the JVM. They must be set before createChart, because the factory applies the
			// theme and the renderers take the default painter when the chart is built.
			ChartFactory.setChartTheme(new GoogleChartTheme());
			BarRenderer.setDefaultBarPainter(new StandardBarPainter());
			XYBarRenderer.setDefaultBarPainter(new StandardXYBarPainter());
			
			JFreeChart chart = createChart(type, dataParam, dataParams, propertiesParam);
			String pngEncoded = encodeChartAsPng(chart, width, height);
			environment.getOut().write(pngEncoded);
					
		}
		catch (Exception e)
		{
			// Every failure, including an unknown type, reaches the template as a
			// TemplateException that carries only the message.
			e.printStackTrace();
			throw new TemplateException(e.getMessage(), environment);
		}
	}
	
	// -------------------------------------------------------------------------------
	// Chart creation and configuration
	// -------------------------------------------------------------------------------
	
	private static JFreeChart createChart(String type, Object dataParam, Object dataParams, 
			TemplateHashModelEx propertiesParam) 
			throws Exception
	{
		// All factories get empty titles and axis labels, and their flags turn the legend on and
		// tooltips and URLs off. Pie, ring and gantt get their dataset at creation; the other
		// plots are created empty and filled afterwards.
		JFreeChart chart;
		
		// Type names are matched case-sensitively.
		if (type.equals("pie"))
		{
			// A regular pie chart
			PieDataset dataset = createPieDataset((SimpleSequence)dataParam);
			chart = ChartFactory.createPieChart("", dataset, true, false, false);
		}
		else if (type.equals("ring"))
		{
			// A regular ring chart
			PieDataset dataset = createPieDataset((SimpleSequence)dataParam);
			chart = ChartFactory.createRingChart("", dataset, true, false, false);
		}
		else if (type.equals("line"))
		{
			// A line chart with categorical axis tick labels
			chart = ChartFactory.createLineChart("", "", "", null, PlotOrientation.VERTICAL, true, false, false);
			setCategoryDatasets((CategoryPlot)chart.getPlot(), (SimpleSequence)dataParam, (SimpleSequence)dataParams);
		}
		else if (type.equals("xyline"))
		{
			// A line chart with a linear axis at the bottom
			chart = ChartFactory.createXYLineChart("", "", "", null, PlotOrientation.VERTICAL, true, false, false);
			setXYDatasets((XYPlot)chart.getPlot(), (SimpleSequence)dataParam, (SimpleSequence)dataParams);
		}
		else if (type.equals("timeseriesline"))
		{
			// A time series line chart 
			chart = ChartFactory.createTimeSeriesChart("", "", "", null, true, false, false);
			setTimeSeriesDatasets((XYPlot)chart.getPlot(), (SimpleSequence)dataParam, (SimpleSequence)dataParams);
		}
		else if (type.equals("bar"))
		{
			// A bar chart with categorical axis tick labels
			chart = ChartFactory.createBarChart("", "", "", null, PlotOrientation.VERTICAL, true, false, false);
			setCategoryDatasets((CategoryPlot)chart.getPlot(), (SimpleSequence)dataParam, (SimpleSequence)dataParams);
		}
		else if (type.equals("stackedbar"))
		{
			// A stacked bar chart with categorical axis tick labels
			chart = ChartFactory.createStackedBarChart("", "", "", null, PlotOrientation.VERTICAL, true, false, false);
			setCategoryDatasets((CategoryPlot)chart.getPlot(), (SimpleSequence)dataParam, (SimpleSequence)dataParams);
		}
		else if (type.equals("area"))
		{
			// An area chart with categorical axis tick labels
			chart = ChartFactory.createAreaChart("", "", "", null, PlotOrientation.VERTICAL, true, false, false);
			setCategoryDatasets((CategoryPlot)chart.getPlot(), (SimpleSequence)dataParam, (SimpleSequence)dataParams);
		}
		else if (type.equals("xyarea"))
		{
			// An area chart with linear x-axis
			chart = ChartFactory.createXYAreaChart("", "", "", null, PlotOrientation.VERTICAL, true, false, false);
			setXYDatasets((XYPlot)chart.getPlot(), (SimpleSequence)dataParam, (SimpleSequence)dataParams);
		}
		else if (type.equals("gantt"))
		{
			// A gantt chart 
			IntervalCategoryDataset dataset = createGanttDataset((SimpleSequence)dataParam);
			chart = ChartFactory.createGanttChart("", "", "", dataset, true, false, false);
		}
		else if (type.equals("timeseriesarea"))
		{
			// A time series area chart (time on the x-axis, backed by an XYArea chart with a date axis)
			chart = ChartFactory.createXYAreaChart("", "", "", null, PlotOrientation.VERTICAL, true, false, false);
			// With zero margins the filled area starts and ends exactly at the first and last
			// periods.
			DateAxis domainAxis = new DateAxis();
			domainAxis.setUpperMargin(0.0);
			domainAxis.setLowerMargin(0.0);
			chart.getXYPlot().setDomainAxis(domainAxis);
			setTimeSeriesDatasets((XYPlot)chart.getPlot(), (SimpleSequence)dataParam, (SimpleSequence)dataParams);
		}
		else
		{
			throw new Exception("Unknown type '" + type + "'. Must be 'pie', 'ring', 'line', 'xyline', "
					+ "'timeseriesline', 'bar', 'stackedbar', 'area', 'xyarea', gantt, or 'timeseriesarea'.");
		}
		
		// Properties are applied last, so setters that look up keys from the plot's dataset can
		// see the data.
		if (propertiesParam != null)
			applyProperties(chart, propertiesParam);
		 
		return chart;
	}
	
	/**
	 * Each row is [name, number]. A repeated name replaces the earlier value instead of adding a
	 * second slice.
	 */
	private static PieDataset createPieDataset(SimpleSequence data) throws TemplateException
	{	
		if (data == null)
			return null;
		
		DefaultPieDataset dataset = new DefaultPieDataset();
        for (int i = 0; i < data.size(); i++) 
        {
        	SimpleSequence row = (SimpleSequence)data.get(i);
        	dataset.setValue(((SimpleScalar)row.get(0)).getAsString(), ((SimpleNumber)row.get(1)).getAsNumber());
        }
        
        return dataset;
	}
	
	/**
	 * Row 0 is a header whose entries from index 1 are the keys. Every later row starts with its
	 * own key, followed by numbers. addValue receives the header key as the series and the row's
	 * first cell as the category. For example, [["", "Q1", "Q2"], ["A", 1, 2]] gives series "Q1"
	 * and "Q2", each with a value in category "A".
	 */
	private static CategoryDataset createCategoryDataset(SimpleSequence data) throws Exception
	{
		if (data == null)
			return null; 
		
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		
		SimpleSequence columnKeys = (SimpleSequence)data.get(0); 
		
		for (int i = 1; i < data.size(); i++)
		{
			SimpleSequence rowData = (SimpleSequence)data.get(i);
			String rowKey = ((SimpleScalar)rowData.get(0)).getAsString();
			
			for (int j = 1; j < rowData.size(); j++)
			{
				String columnKey = ((SimpleScalar)columnKeys.get(j)).getAsString();
				Number value = ((SimpleNumber)rowData.get(j)).getAsNumber();
				dataset.addValue(value, columnKey, rowKey);
			}
		}
		 
		return dataset;
	}
	
	/**
	 * Each header entry from index 1 becomes one task series. Every data row then adds one task to
	 * every series, taken from that series' column. For example, 3 rows and 2 series give 6 tasks.
	 */
	private static IntervalCategoryDataset createGanttDataset(SimpleSequence data) throws Exception
	{
		if (data == null)
			return null; 
		
		TaskSeriesCollection taskCollection = new TaskSeriesCollection();
		
		// Go through the columns and create tasks for them
		SimpleSequence seriesNames = (SimpleSequence)data.get(0); 
		for (int i = 1; i < seriesNames.size(); i++)
		{
			String seriesName = ((SimpleScalar)seriesNames.get(i)).getAsString();
			TaskSeries taskSeries = new TaskSeries(seriesName);
			
			for (int j = 1; j < data.size(); j++)
			{
				Task task = createTask((SimpleSequence)data.get(j), i);
				taskSeries.add(task);
			}
			
			taskCollection.add(taskSeries);
		}
		 
		return taskCollection;
	}
	
	// Creates a Task from a row; the first field is the task name; the columnIndex specifies which
	// column of the row holds the task's period as a start and end date (otherwise the task has no period)
	private static Task createTask(SimpleSequence taskData, int columnIndex) throws Exception
	{
		String taskName = ((SimpleScalar)taskData.get(0)).getAsString();
		Task task = null;
		
		SimpleSequence columnData = (SimpleSequence)taskData.get(columnIndex); 
		
		if (columnData.size() == 2)
		{
			Date start = ((SimpleDate)columnData.get(0)).getAsDate();
			Date end = ((SimpleDate)columnData.get(1)).getAsDate();
			
			task = new Task(taskName, new SimpleTimePeriod(start, end));
		}
		else
			task = new Task(taskName, null);
		
		return task;
	}
	
	/**
	 * Row 0 holds the series keys from index 1. In each data row, column 0 is x and column i is
	 * the y for series i. XYSeries sorts the points by x before toArray turns them into the 2×N
	 * array that DefaultXYDataset expects.
	 */
	private static XYDataset createXYDataset(SimpleSequence data) throws TemplateException
	{
		if (data == null)
			return null;
		
		DefaultXYDataset dataset = new DefaultXYDataset();
        
        // Read the column keys; they start from the 1-st index in order to skip the first row's 0-th column that is empty
		SimpleSequence columnKeys = (SimpleSequence)data.get(0); 
		for (int i = 1; i < columnKeys.size(); i++)
		{
        	String columnKey = ((SimpleScalar)columnKeys.get(i)).getAsString();
        	
        	// The name is never used; addSeries registers the array under columnKey.
        	XYSeries series = new XYSeries("");
        	for (int j = 1; j < data.size(); j++)
        	{
        		SimpleSequence row = (SimpleSequence)data.get(j);
        		Number x = ((SimpleNumber)row.get(0)).getAsNumber();
        		Number y = ((SimpleNumber)row.get(i)).getAsNumber();
        		series.add(x, y);
        	}
        	dataset.addSeries(columnKey, series.toArray());
        }
        
        return dataset;
	}
	
	/**
	 * Column 0 of each data row is either a FreeMarker date or a TemplateRegularTimePeriodModel.
	 * TimeSeries rejects a repeated period and a mix of period classes within one series. So two
	 * rows on the same date-only day, or a date-only row alongside a date-time row, make the chart
	 * fail.
	 */
	private static TimeSeriesCollection createTimeSeriesDataset(SimpleSequence data) throws TemplateException
	{
		if (data == null)
			return null; 
		
		TimeSeriesCollection dataset = new TimeSeriesCollection();
        
        // Read the column keys; they start from the 1-st index in order to skip the first row's 0-th column that is empty
		SimpleSequence columnKeys = (SimpleSequence)data.get(0); 
		for (int i = 1; i < columnKeys.size(); i++)
		{
        	String columnKey = ((SimpleScalar)columnKeys.get(i)).getAsString();
        	
        	TimeSeries series = new TimeSeries(columnKey);
        	for (int j = 1; j < data.size(); j++)
        	{
        		SimpleSequence row = (SimpleSequence)data.get(j);
        		TemplateModel periodEntry = row.get(0);
        		Number y = ((SimpleNumber)row.get(i)).getAsNumber();
        		
        		RegularTimePeriod period = null;
        		if (periodEntry instanceof SimpleDate)
        		{
        			SimpleDate simpleDate = (SimpleDate)periodEntry;
        			// Only date-only values become whole days; date-time, time and unknown types
        			// are kept to the millisecond.
        			if (simpleDate.getDateType() == TemplateDateModel.DATE)
        				period = new Day(simpleDate.getAsDate());
        			else
        				period = new Millisecond(simpleDate.getAsDate());
        		}
        		else
            		period = ((TemplateRegularTimePeriodModel)row.get(0)).getAsRegularTimePeriod();
        		
        		series.add(period, y);
        	}
        	dataset.addSeries(series);
        }
        
        return dataset;
	}
	
	/**
	 * A single "dataset" takes precedence. Otherwise each entry of "datasets" goes to plot dataset
	 * index 0, 1, 2… in order.
	 */
	private static void setCategoryDatasets(CategoryPlot plot, SimpleSequence data, SimpleSequence dataParams) throws Exception
	{
		List<CategoryDataset> datasets = new ArrayList<CategoryDataset>();
		
		// Check if a single dataset is specified or multiple
		if (data != null)
			datasets.add(createCategoryDataset(data));
		else
		{
			for (int i = 0; i < dataParams.size(); i++)
			{
				datasets.add(createCategoryDataset((SimpleSequence)dataParams.get(i)));
			}
		}
		
		for (int i = 0; i < datasets.size(); i++)
			plot.setDataset(i, datasets.get(i));
	}
	
	private static void setXYDatasets(XYPlot plot, SimpleSequence data, SimpleSequence dataParams) throws Exception
	{
		List<XYDataset> datasets = new ArrayList<XYDataset>();
		
		// Check if a single dataset is specified or multiple
		if (data != null)
			datasets.add(createXYDataset(data));
		else
		{
			for (int i = 0; i < dataParams.size(); i++)
			{
				datasets.add(createXYDataset((SimpleSequence)dataParams.get(i)));
			}
		}
		
		for (int i = 0; i < datasets.size(); i++)
			plot.setDataset(i, datasets.get(i));
	}
	
	private static void setTimeSeriesDatasets(XYPlot plot, SimpleSequence data, SimpleSequence dataParams) throws Exception
	{
		List<XYDataset> datasets = new ArrayList<XYDataset>();
		
		// Check if a single dataset is specified or multiple
		if (data != null)
			datasets.add(createTimeSeriesDataset(data));
		else
		{
			for (int i = 0; i < dataParams.size(); i++)
			{
				datasets.add(createTimeSeriesDataset((SimpleSequence)dataParams.get(i)));
			}
		}
		
		for (int i = 0; i < datasets.size(); i++)
			plot.setDataset(i, datasets.get(i));
	}
	
	/**
	 * Each key is a dotted path. Every segment but the last is a getter, optionally indexed as
	 * name[n]; the last names the setter. For example, "plot.renderer.seriesPaint" calls
	 * getPlot().getRenderer() and then setSeriesPaint.
	 */
	private static void applyProperties(JFreeChart chart, TemplateHashModelEx properties) throws Exception
	{
		TemplateCollectionModel keys = properties.keys();
		TemplateModelIterator keysIter = keys.iterator();
		
		while (keysIter.hasNext())
		{
			TemplateModel keyEntry = keysIter.next();
			if (!(keyEntry instanceof SimpleScalar))
				throw new Exception("Property name '" + keyEntry + "' must be a string.");
			
			String key = ((SimpleScalar)keyEntry).getAsString();
			// StringUtils.split ignores leading, trailing and repeated dots, so "plot..renderer"
			// is the same as "plot.renderer".
			String[] s = StringUtils.split(key, '.');
			
			// Only the last element of the array represents the setter part, while the rest are just getters to the configurable object
			String[] chain = (s.length == 1) ? new String[0] : Arrays.copyOf(s, s.length-1);
			String setterName = s[s.length-1];
			TemplateModel setterValue = properties.get(key);
			
			// Traverse the path of the configurable object
			Object configurableObject = chart;
			for (int i = 0; i < chain.length; i++)
			{
				try
				{
					configurableObject = getProperty(configurableObject, chain[i]);
				}	
				catch (Exception e)
				{
					throw new Exception("Failed to retrieve the chart object for property '" + keyEntry + "'. " +
							e.getMessage());
				}
			}
			
			// A property may have several methods with the same name but with different number of parameters.
			// Try to call all methods and hope that at least one of them will succeed.
			boolean success = false;
			Method[] methods = findSetters(configurableObject.getClass(), setterName);
			if (methods.length == 0)
				throw new Exception("A property with the name '" + keyEntry + "' doesn't exist.");
				
			// Every overload with a matching shape is tried, and the loop does not stop after a
			// success. A value can therefore be applied by more than one overload; the key fails
			// only if none succeeds.
			for (Method method : methods)
			{
				// Method that takes a single parameter
				if (method.getParameterTypes().length == 1)
				{
					try
					{
						Object setterObject = TemplateValueConverter.convert(setterValue, method.getParameterTypes()[0]);
						
						// Keep the legend among the subtitles by appending it to the user subtitles
						if (method.getName().equals("setSubtitles") && (setterObject instanceof List))
							((List)setterObject).add(chart.getLegend());
						
						method.invoke(configurableObject, setterObject);
						success = true;
					}
					catch(Exception e) 
					{
						// A conversion or invocation failure just moves on to the next overload.
						continue;
					}
				}
				// Method that takes two parameters; a key that is either an index or a key taken from the object's dataset,
				// and an element; the elements are given as a sequence, one per key
				else if (method.getParameterTypes().length == 2 && 
						 (method.getParameterTypes()[0].equals(Comparable.class) || method.getParameterTypes()[0].equals(int.class)) &&
						 SimpleSequence.class.isInstance(setterValue))
				{				
					SimpleSequence sequence = (SimpleSequence)setterValue;
					try
					{
						Class<?> elementClass = method.getParameterTypes()[1];
						List<Object> allObjects = new ArrayList<Object>();
						// All elements are converted before any call, so a failed conversion
						// leaves the object untouched by this overload.
						for (int i = 0; i < sequence.size(); i++)
						{
							Object elementObject = TemplateValueConverter.convert(sequence.get(i), elementClass);
							allObjects.add(elementObject);
						}
						
						// With an int index, [red, blue] becomes set…(0, red) and then set…(1,
						// blue). With a Comparable key, element n is paired with key n of the
						// object's dataset.
						if (method.getParameterTypes()[0].equals(int.class))
						{
							// Use the position of each element as its index
							for (int index = 0; index < allObjects.size(); index++)
							{
								Object keyObject = index;
								Object elementObject = allObjects.get(index);
								
								method.invoke(configurableObject, keyObject, elementObject);
							}
						}
						else
						{
							// Method works only for setters that take a key value
							Method getDatasetMethod = configurableObject.getClass().getMethod("getDataset");
							Object datasetObject = getDatasetMethod.invoke(configurableObject);
							
							// The dataset that contains the keys
							KeyedValues keyedDataset = null;
							if (datasetObject instanceof KeyedValues)
								keyedDataset = (KeyedValues)datasetObject;
							
							for (int index = 0; index < allObjects.size(); index++)
							{
								// Returns the key of the keyedDataset
								Object keyObject = keyedDataset.getKey(index);
								Object elementObject = allObjects.get(index);
								
								method.invoke(configurableObject, keyObject, elementObject);
							}
						}
						
						success = true;
					}
					catch (Exception e)
					{
						continue;
					}
				}
			}
				
			if (!success)
				throw new Exception("Failed to set the value '" + setterValue + "' on property '" + keyEntry + 
						"'. Make sure it has the correct type.");
		}
	}
	
	// Several properties may have methods with the same name (but, of course, with different parameter lists)
	public static Method[] findSetters(Class<?> clazz, String setterName)
	{
		List<Method> setters = new ArrayList<Method>();
		
		// First try to search by first capitalizing the setter as a convention
		String normalSetterName = "set" + capitalize(setterName);
		for (Method method : clazz.getMethods())
		{
			if (method.getName().equals(normalSetterName))
				setters.add(method);
		}
		
		// If nothing was found, check any method
		if (setters.isEmpty())
		{
			for (Method method : clazz.getMethods())
			{
				if (method.getName().equals(setterName))
					setters.add(method);
			}
		}
		
		return setters.toArray(new Method[0]);
	}
	
	// Returns that getter property for the specified configurable object; if the getter property
	// is indexed (it's a collection or array), specify the index with [] notation after the getter name,
	// e.g. plot[0] will return the object of getter "getPlot" that has the index 0
	public static Object getProperty(Object configurableObject, String getterName) throws Exception
	{
		// The text between '[' and the last character is parsed as the index, so "subtitle[1]"
		// calls getSubtitle(1). The getter must take exactly one int.
		if (getterName.indexOf('[') != -1)
		{
			String getterPart = getterName.substring(0, getterName.indexOf('['));
			int indexPart = Integer.parseInt(getterName.substring(getterName.indexOf('[') + 1, getterName.length() - 1));
			Method method = configurableObject.getClass().getMethod("get" + capitalize(getterPart), int.class);
			
			return method.invoke(configurableObject, indexPart);
		}
		else
		{
			Method method = configurableObject.getClass().getMethod("get" + capitalize(getterName));
			return method.invoke(configurableObject);
		}
	}
	
	// Upper-cases the first character of the string
	public static String capitalize(String s)
	{
		if (s.length() == 0)
			return s;
		else
			return s.substring(0, 1).toUpperCase() + s.substring(1);
	}
	
	// -------------------------------------------------------------------------------
	// Serialization methods
	// -------------------------------------------------------------------------------
	
	private static String encodeChartAsPng(JFreeChart chart, int width, int height) throws Exception
	{
		BufferedImage image = chart.createBufferedImage(width, height);
		
		// Encode the image into a png
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		ImageIO.write(image, "png", outputStream);
		byte[] imageData = outputStream.toByteArray();
		
		// Convert the image to a Base64 data URI
		Base64.Encoder encoder = Base64.getEncoder();
		String encodedImage = encoder.encodeToString(imageData);
		
		return "data:image/png;base64," + encodedImage;
	}
}
