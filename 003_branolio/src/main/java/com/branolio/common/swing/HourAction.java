/*
 * Action labelled with a two-digit hour, such as "07", that replaces the hour of a
 * DurationEditor's value and keeps its minutes.
 */
package com.branolio.common.swing;

import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;

class HourAction extends AbstractAction {
	
	private DurationEditor timeField;
	private int hour;

	public HourAction(DurationEditor timeField, int hour) {
		super(new DecimalFormat("00").format(hour));
		this.timeField = timeField;
		this.hour = hour;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// With a duration of 5430 s this gives 90 minutes, and 90 % 60 = 30; hour 2 then yields
		// 7200 + 1800 = 9000 s, and leftover seconds are dropped.
		int minutes = (int) timeField.getDuration() / 60;
		Integer newMinutes = new Integer(minutes % 60);
		long seconds = (hour*3600)+
								(newMinutes*60);
		timeField.setDuration(seconds);
		timeField.requestFocus();
	}
}
