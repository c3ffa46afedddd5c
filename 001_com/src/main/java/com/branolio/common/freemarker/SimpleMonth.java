/*
 * Wraps a JFreeChart Month, given directly or built from a Date, as a FreeMarker text value.
 */
package com.branolio.common.freemarker;

import java.util.Date;

import org.jfree.data.time.Month;

public class SimpleMonth extends TemplateRegularTimePeriodModel {

	public SimpleMonth(Date date) {
		super(new Month(date));
	}
	
	public SimpleMonth(Month value) {
		super(value);
	}
}
