/*
 * A menu action that sets a date component to the current time minus a fixed number of minutes.
 * The time is computed each time the action fires, not when the action is created.
 */
package com.branolio.timing.dialog;

import com.standbysoft.component.date.swing.JDateComponent;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.AbstractAction;

class RelativeTimeAction extends AbstractAction {
	private JDateComponent dateComponent;
	private Integer minutesAgo;

	public RelativeTimeAction(String name, JDateComponent component, Integer offset) {
		super(name);
		this.dateComponent = component;
		this.minutesAgo = offset;
	}

	public void actionPerformed(ActionEvent e) {
		// For example, an offset of 15 gives the current time minus 900,000 ms; the 1000L keeps
		// the product in long arithmetic.
		Date d = new Date(System.currentTimeMillis() - (minutesAgo.intValue() * 60 * 1000L));
		dateComponent.setSelectedDate(d);
	}
}
