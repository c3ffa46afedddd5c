/*
 * Wraps a JFreeChart Millisecond, given directly or built from a Date, as a FreeMarker text value.
 */
package com.branolio.common.freemarker;

import java.util.Date;

import org.jfree.data.time.Millisecond;

public class SimpleMillisecond extends TemplateRegularTimePeriodModel {

	public SimpleMillisecond(Date date) {
		super(new Millisecond(date));
	}
	
	public SimpleMillisecond(Millisecond value) {
		super(value);
	}
}
