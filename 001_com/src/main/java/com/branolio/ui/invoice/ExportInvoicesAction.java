package com.branolio.ui.invoice;

import com.branolio.actions.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.config.AppSettings;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.ActionFactories.BaseAction;
import com.branolio.common.swing.SwingSupport.ColumnVisibilityManager;
import com.branolio.common.swing.SwingSupport.ObjectTable;
import com.branolio.config.SettingKeys;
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
		putValue(Action.SMALL_ICON, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ExportTableAction.exportTable(createExportTable(),
			I18nSupport.getString("invoices.action.export"), I18nSupport.getString("invoices"));
	}

	/**
	 * Builds an off-screen table over all invoices (Filter2.ANY), independent of any visible
	 * table's filter, with the default hidden columns hidden.
	 */
	private static ObjectTable createExportTable() {
		ObjectTable table = new ObjectTable();
		InvoiceTableModel model = new InvoiceTableModel(Repository.getInstance().getData(),
			Filter2.ANY);
		table.setModel(model);
		ColumnVisibilityManager cvm = new ColumnVisibilityManager(table);
		cvm.hideColumnIds(model.getHiddenByDefaultColumnIds());
		// Creator columns appear only when the application mode is not standalone.
		cvm.setColumnsShown(model.getCreatorColumnIds(),
			!AppSettings.getInstance().getRawValue(SettingKeys.applicationMode).equals(RunMode.STANDALONE));
		// The sort key needs the model index, not the view position, of the date column.
		int dateModelIndex = table.getColumn("invoice.date").getModelIndex();
		table.getRowSorter().setSortKeys(Arrays.asList(
			new RowSorter.SortKey(dateModelIndex, SortOrder.ASCENDING)));
		return table;
	}
}
