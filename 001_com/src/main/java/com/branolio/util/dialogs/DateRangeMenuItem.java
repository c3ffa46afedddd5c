/*
 * Menu item labelled with the range as formatted by DateRangeSelector.formatRange; choosing it
 * sets that fixed range on the given selector.
 */
package com.branolio.util.dialogs;

import com.branolio.data.DateRange;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

class DateRangeMenuItem extends JMenuItem {

	public DateRangeMenuItem(final DateRangeSelector selector, final DateRange range) {
		super(DateRangeSelector.formatRange(range));

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selector.setDateRange(range);
			}
		});
	}
}
