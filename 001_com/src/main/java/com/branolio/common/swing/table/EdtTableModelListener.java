/*
 * Forwards each table model event to onTableModelChanged through SwingUtilities.invokeLater, so
 * the handler always runs later on the Swing event thread, even when the event was fired there.
 */
package com.branolio.common.swing.table;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public abstract class EdtTableModelListener implements TableModelListener {
	public void tableChanged(final TableModelEvent evt) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				onTableModelChanged(evt);
			}
		});
	}

	protected abstract void onTableModelChanged(TableModelEvent e);
}
