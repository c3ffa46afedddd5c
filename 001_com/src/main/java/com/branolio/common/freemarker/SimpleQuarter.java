/*
 * Wraps a JFreeChart Quarter, given directly or built from a Date, as a FreeMarker text value.
 */
package com.branolio.common.freemarker;

import java.util.Date;

import org.jfree.data.time.Quarter;

public class SimpleQuarter extends TemplateRegularTimePeriodModel {

	public SimpleQuarter(Date date) {
		super(new Quarter(date));
	}
	
	public SimpleQuarter(Quarter value) {
		super(value);
	}
}
