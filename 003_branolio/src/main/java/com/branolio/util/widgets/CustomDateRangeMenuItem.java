/*
 * A menu item labelled with the localized custom date range text; each click opens a
 * DateRangeDialog over the current frame, which starts from and writes back to the given
 * DateRangeChooser.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

class CustomDateRangeMenuItem extends JMenuItem {
	public CustomDateRangeMenuItem(final DateRangeChooser dateRangeFilter) {
		super(I18nSupport.getString("date.customdaterange"));

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JFrame myFrame = WindowManager.getInstance().getCurrentFrame();
				DateRangeDialog dlg = new DateRangeDialog(myFrame, dateRangeFilter);
				// pack() gives the dialog its real size before setLocationRelativeTo centers it on
				// the frame.
				dlg.pack();
				dlg.setLocationRelativeTo(myFrame);
				dlg.setVisible(true);
			}
		});
	}
}
