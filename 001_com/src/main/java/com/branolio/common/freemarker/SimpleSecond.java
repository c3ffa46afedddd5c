/*
 * Wraps a JFreeChart Second, given directly or built from a Date, as a FreeMarker text value.
 */
package com.branolio.common.freemarker;

import java.util.Date;

import org.jfree.data.time.Second;

public class SimpleSecond extends TemplateRegularTimePeriodModel {

	public SimpleSecond(Date date) {
		super(new Second(date));
	}
	
	public SimpleSecond(Second value) {
		super(value);
	}
}
