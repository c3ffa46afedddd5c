/*
 * Wraps a JFreeChart Hour, given directly or built from a Date, as a FreeMarker text value.
 */
package com.branolio.common.freemarker;

import java.util.Date;

import org.jfree.data.time.Hour;

public class SimpleHour extends TemplateRegularTimePeriodModel {

	public SimpleHour(Date date) {
		super(new Hour(date));
	}
	
	public SimpleHour(Hour value) {
		super(value);
	}
}
