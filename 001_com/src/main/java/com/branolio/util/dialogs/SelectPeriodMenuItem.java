/*
 * Menu item that opens a DateRangeDialog for the given selector. The dialog is owned by and
 * centred over the nearest frame or dialog containing the selector, or JOptionPane's shared root
 * frame when there is none.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

class SelectPeriodMenuItem extends JMenuItem {
	public SelectPeriodMenuItem(final DateRangeSelector selector) {
		super(I18nSupport.getStringWithEllipsis("date.selectperiod"));
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Window owner = SwingUtils.findWindow(selector);
				DateRangeDialog dialog = new DateRangeDialog(owner, selector);
				dialog.pack();
				dialog.setLocationRelativeTo(owner);
				dialog.setVisible(true);
			}
		});
	}
}
