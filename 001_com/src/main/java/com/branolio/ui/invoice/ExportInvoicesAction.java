/*
 * Builds its own invoice table over all repository data, using the Filter2.ANY filter, and hands
 * it to the shared table export routine under the action's title. The table gets its own column
 * visibility and sort order, rather than taking them from any table on screen.
 */
package com.branolio.ui.invoice;

import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.actions.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.repository.Repository;
import com.branolio.ui.RunMode;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

public class ExportInvoicesAction extends BaseAction {

	public ExportInvoicesAction() {
		super(I18nSupport.getStringWithEllipsis("invoices.action.export"));
		// Clears any small icon so the action shows only its label.
		putValue(Action.SMALL_ICON, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ExportTableAction.exportTable(createExportTable(),
			I18nSupport.getString("invoices.action.export"), I18nSupport.getString("invoices"));
	}

	private static StripedTable createExportTable() {
		StripedTable table = new StripedTable();
		InvoiceTableModel model = new InvoiceTableModel(Repository.getInstance().getData(),
			Filter2.ANY);
		table.setModel(model);
		ColumnVisibilityManager cvm = new ColumnVisibilityManager(table);
		cvm.hideColumnIds(Arrays.asList(model.getHiddenByDefaultColumnIds()));
		// Creator columns are shown unless the application mode setting equals RunMode.STANDALONE.
		cvm.setColumnsShown(model.getCreatorColumnIds(),
			!AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
		// JTable.getColumn looks the column up by identifier and throws if no column has that
		// identifier. The sort key needs the model index, not the view position.
		int dateModelIndex = table.getColumn("invoice.date").getModelIndex();
		table.getRowSorter().setSortKeys(Arrays.asList(
			new RowSorter.SortKey(dateModelIndex, SortOrder.ASCENDING)));
		return table;
	}
}
