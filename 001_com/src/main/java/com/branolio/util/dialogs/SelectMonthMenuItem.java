/*
 * Menu item that opens a MonthPickerDialog for its DateRangeSelector, positioned relative to the
 * window that holds the selector.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/* default */ class SelectMonthMenuItem extends JMenuItem
{
	public SelectMonthMenuItem(final DateRangeSelector rangeSelector)
	{
		super(I18nSupport.getStringWithEllipsis("date.selectmonth"));

		addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				Window parent = SwingUtils.findWindow(rangeSelector);
				final MonthPickerDialog dlg = new MonthPickerDialog(parent, rangeSelector);
				// pack comes first so the positioning below uses the dialog's final size.
				dlg.pack();
				dlg.setLocationRelativeTo(parent);
				dlg.setVisible(true);
			}
		});
	}
}
