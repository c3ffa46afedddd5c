/*
 * Wraps a JFreeChart FixedMillisecond, given directly or built from a Date's instant, as a
 * FreeMarker text value.
 */
package com.branolio.common.freemarker;

import java.util.Date;

import org.jfree.data.time.FixedMillisecond;

public class SimpleFixedMillisecond extends TemplateRegularTimePeriodModel {

	public SimpleFixedMillisecond(Date date) {
		super(new FixedMillisecond(date));
	}
	
	public SimpleFixedMillisecond(FixedMillisecond value) {
		super(value);
	}
}
