/*
 * Wraps a JFreeChart Week, given directly or built from a Date, as a FreeMarker text value.
 */
package com.branolio.common.freemarker;

import java.util.Date;

import org.jfree.data.time.Week;

public class SimpleWeek extends TemplateRegularTimePeriodModel {

	public SimpleWeek(Date date) {
		super(new Week(date));
	}
	
	public SimpleWeek(Week value) {
		super(value);
	}
}
