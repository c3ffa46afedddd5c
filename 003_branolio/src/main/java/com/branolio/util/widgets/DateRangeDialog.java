/*
 * A dialog for editing a from/until date pair: it opens showing the chooser's current range, and
 * on apply builds a new DateRange from the two pickers and hands it back to that chooser. The
 * pickers are assigned only in createContentPanel, yet the constructor reads them right after
 * super(...), so that panel must already be built by then. doInputAction is the one step that
 * commits the choice.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.data.DateRange;
import com.branolio.ui.BaseDialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DateRangeDialog extends BaseDialog {
	/**
	 * Declared without initializers; an initializer would run after super(...) returns and
	 * overwrite a picker assigned during it.
	 */
	private LocalizedDatePicker fromPicker;
	private LocalizedDatePicker untilPicker;

	/**
	 * Both the source of the starting range and the target of the applied one.
	 */
	private DateRangeChooser dateRangeFilter;

	public DateRangeDialog(Frame parent, DateRangeChooser dateRangeFilter) {
		super(parent, I18nSupport.getString("dialog.daterange.title"), true);
		
		this.dateRangeFilter = dateRangeFilter;
		okButton.setText(I18nSupport.getString("common.action.apply"));
		// Both pickers must already exist at this point, since nothing here creates them.
		fromPicker.setSelectedDate(dateRangeFilter.getSelectedRange().getStartDate());
		untilPicker.setSelectedDate(dateRangeFilter.getSelectedRange().getStopDate());
	}

	@Override
	protected void doInputAction() {
		// Either picker may be empty (shown with the date.always text); its selection is passed as
		// is to DateRange.createDateRange.
		DateRange dr = DateRange.createDateRange(fromPicker.getSelectedDate(), untilPicker.getSelectedDate());
		dateRangeFilter.setSelectedRange(dr);
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());

		fromPicker = new LocalizedDatePicker();
		fromPicker.setEmptySelectionText(I18nSupport.getString("date.always"));
		untilPicker = new LocalizedDatePicker();
		untilPicker.setEmptySelectionText(I18nSupport.getString("date.always"));		

		JLabel lab1 = new JLabel(I18nSupport.getStringWithColon("date.from"));
		lab1.setLabelFor(fromPicker);
		JLabel lab2 = new JLabel(I18nSupport.getStringWithColon("date.until"));
		lab2.setLabelFor(untilPicker);

		// Column 0 holds right-aligned labels at natural width; column 1 holds pickers that
		// stretch horizontally (weightx 1) to fill the width.
		p.add(lab1, new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		p.add(fromPicker, new GridBagConstraints(1, 0, 1, 1, 1., 0., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		p.add(lab2, new GridBagConstraints(0, 1, 1, 1, 0., 0., GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		p.add(untilPicker, new GridBagConstraints(1, 1, 1, 1, 1., 0., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

		// An empty label with weight 1 in both directions takes all spare space, so the two rows
		// stay at the top when the dialog grows.
		p.add(new JLabel(), new GridBagConstraints(0, 2, 2, 1, 1., 1., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return p;
	}
}
