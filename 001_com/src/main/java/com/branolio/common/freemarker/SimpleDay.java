/*
 * Wraps a JFreeChart Day, given directly or built from a Date, as a FreeMarker text value.
 */
package com.branolio.common.freemarker;

import java.util.Date;

import org.jfree.data.time.Day;

public class SimpleDay extends TemplateRegularTimePeriodModel {

	public SimpleDay(Date date) {
		super(new Day(date));
	}
	
	public SimpleDay(Day value) {
		super(value);
	}
}
