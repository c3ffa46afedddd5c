package com.branolio.common.swing.table;


import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Passes the values of the selected rows of an {@link StripedTable} to the target action before invoking it.
 */
class RowActionDelegate extends AbstractAction {
	private BaseAction actionTarget;
	private StripedTable rowSource;

	public RowActionDelegate(StripedTable rowSource, BaseAction actionTarget) {
		this.actionTarget = actionTarget;
		this.rowSource = rowSource;
	}

	public void actionPerformed(ActionEvent e) {
		List value = rowSource.getRowValues(rowSource.getSelectedRows());

		// One row passes its value itself and several pass the whole list. With no selection the
		// arguments are cleared and the action still runs.
		if (value.size() == 1) {
			actionTarget.setArguments(new Object[] { value.get(0) });
		} else if (value.size() > 1) {
			actionTarget.setArguments(new Object[] { value });
		} else {
			actionTarget.setArguments(new Object[0]);
		}
		actionTarget.actionPerformed(e);
	}
}
