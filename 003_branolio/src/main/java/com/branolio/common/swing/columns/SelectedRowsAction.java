/*
 * Passes an action on to a wrapped BaseAction after setting its arguments from the table's
 * selected rows. One selected row is passed as itself and several are passed as a list.
 */
package com.branolio.common.swing.columns;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import com.branolio.common.swing.action.BaseAction;

class SelectedRowsAction extends AbstractAction {

	private BaseAction columnController;
	private StripedTable rowSource;

	public SelectedRowsAction(StripedTable rowSource, BaseAction columnController) {
		this.columnController = columnController;
		this.rowSource = rowSource;
	}

	public void actionPerformed(ActionEvent e) {
		List rows = rowSource.getRowValues(rowSource.getSelectedRows());

		// With nothing selected the arguments stay as they were, but the wrapped action still
		// runs.
		if (rows.size() == 1) {
			columnController.setArguments(new Object[] { rows.get(0) });
		} else if (rows.size() > 1) {
			columnController.setArguments(new Object[] { rows });
		}

		columnController.actionPerformed(e);
	}

}
