/*
 * Wraps a JFreeChart Year, given directly or built from a Date, as a FreeMarker text value.
 */
package com.branolio.common.freemarker;

import java.util.Date;

import org.jfree.data.time.Year;

public class SimpleYear extends TemplateRegularTimePeriodModel {

	public SimpleYear(Date date) {
		super(new Year(date));
	}
	
	public SimpleYear(Year value) {
		super(value);
	}
}
