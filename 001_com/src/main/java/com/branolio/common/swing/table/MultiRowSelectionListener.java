package com.branolio.common.swing.table;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Simplifies the handling of list selection changes from a table. Callback method is only fired if the table had more than 1
 * row selected, or the change lead to more than 1 row being selected.
 */
public abstract class MultiRowSelectionListener implements ListSelectionListener {
	private JTable table;
	private boolean wasMultiRowSelected;

	public MultiRowSelectionListener(JTable table) {
		this.table = table;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Only settled selections are handled, so wasMultiRowSelected never records an
		// intermediate drag state.
		if (e.getValueIsAdjusting()) {
			return;
		}

		// Comparing with the previous state also fires when a multi-row selection shrinks to one
		// row or none, so the callback can leave its multi-row mode.
		boolean isMultiRowSelected = table.getSelectedRowCount() > 1;
		if (wasMultiRowSelected || isMultiRowSelected) {
			onMultiRowSelectionChanged(e);
		}

		wasMultiRowSelected = isMultiRowSelected;
	}

	protected abstract void onMultiRowSelectionChanged(ListSelectionEvent e);
}
