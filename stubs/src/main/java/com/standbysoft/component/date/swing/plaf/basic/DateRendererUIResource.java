// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.date.swing.plaf.basic;

import com.standbysoft.component.date.swing.DateRenderer;
import com.standbysoft.component.date.swing.JMonth;

import java.awt.Component;
import java.util.Date;

import javax.swing.plaf.UIResource;

/** A date renderer installed by a UI, so that a new UI may replace it. */
public class DateRendererUIResource implements DateRenderer, UIResource {

	private final DateRenderer renderer;

	public DateRendererUIResource(DateRenderer renderer) {
		this.renderer = renderer;
	}

	public Component getDateRendererComponent(JMonth month, Date date, boolean isSelected) {
		return renderer.getDateRendererComponent(month, date, isSelected);
	}
}
