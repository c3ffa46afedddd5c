/*
 * Wraps a JFreeChart Minute, given directly or built from a Date, as a FreeMarker text value.
 */
package com.branolio.common.freemarker;

import java.util.Date;

import org.jfree.data.time.Minute;

public class SimpleMinute extends TemplateRegularTimePeriodModel {

	public SimpleMinute(Date date) {
		super(new Minute(date));
	}
	
	public SimpleMinute(Minute value) {
		super(value);
	}
}
