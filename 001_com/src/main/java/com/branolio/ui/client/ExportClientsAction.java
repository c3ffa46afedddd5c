/*
 * Exports the client list. On action it builds a table over all clients of the repository's
 * business and hides the columns hidden by default. It shows the billing columns only when billing
 * is enabled and sorts ascending by name, then hands the table to ExportTableAction.
 */
package com.branolio.ui.client;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Exports list of clients.
 *
 */
public class ExportClientsAction extends BaseAction {
	public ExportClientsAction() {
		super(I18nSupport.getStringWithEllipsis("clients.action.export"));
		
		// Clears any small icon so the action shows text only.
		putValue(Action.SMALL_ICON, null);
	}

	public void actionPerformed(ActionEvent e) {
		StripedTable table = createClientTable();
		ExportTableAction.exportTable(table, I18nSupport.getString("clients.action.export"), I18nSupport.getString("clients"));
	}

	private static StripedTable createClientTable() {
		StripedTable clientTable = new StripedTable();
		ClientTableModel tableModel = new ClientTableModel(Repository.getInstance().getData());
		clientTable.setModel(tableModel);
		
		ColumnVisibilityManager visibilityManager = new ColumnVisibilityManager(clientTable);
		visibilityManager.hideColumnIds(Arrays.asList(tableModel.getHiddenByDefaultColumnIds()));
		// Billing columns follow the business's billing setting, whatever the default visibility
		// was.
		visibilityManager.setColumnsShown(tableModel.getBillingColumnIds(), Repository.getInstance().getData().isBillingEnabled());
		
		// The sort key needs a model index, which getModelIndex supplies for the column found by
		// its "contact.name" identifier.
		int firstColumnModelIndex = clientTable.getColumn("contact.name").getModelIndex();
		clientTable.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(firstColumnModelIndex, SortOrder.ASCENDING)));
		
		return clientTable;
	}
}
