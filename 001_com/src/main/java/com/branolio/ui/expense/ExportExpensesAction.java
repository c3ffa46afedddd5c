package com.branolio.ui.expense;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.repository.Repository;
import com.branolio.ui.RunMode;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Export Expenses data
 * <p/>
 * Renders an ExpenseTableModel in a table and exports it
 */
public class ExportExpensesAction extends BaseAction {

    public ExportExpensesAction() {
        super(I18nSupport.getStringWithEllipsis("expenses.action.export"));
        putValue(Action.SMALL_ICON, null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        StripedTable exportTable = createExportTable();
        ExpenseTableExportAction.exportTable(exportTable, I18nSupport.getString("expenses.action.export"));
    }

    /**
     * Builds a separate, never-shown table over all expenses (Filter2.ANY). The filters and sort
     * order of the on-screen table therefore do not affect the export.
     */
    private static StripedTable createExportTable() {
        // create full data table model
        StripedTable table = new StripedTable();
        ExpenseTableModel exportModel = new ExpenseTableModel(Repository.getInstance().getData(), Filter2.ANY);
        table.setModel(exportModel);
        ColumnVisibilityManager cvm = new ColumnVisibilityManager(table);

        // hide the columns hidden by default, then show billing columns when billing is enabled
        // and reimbursement columns when not running standalone
        cvm.hideColumns(exportModel.getHiddenByDefaultColumnIds());
        cvm.setColumnsShown(exportModel.getBillingColumnIds(), Repository.getInstance().getData().isBillingEnabled());
        // True for every application mode except STANDALONE.
        boolean multi = !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE);
        cvm.setColumnsShown(exportModel.getReimbursementColumnIds(), multi);

        // explicitly sort by expense date
        int columnModelIndex = table.getColumn("expense.date").getModelIndex();
        table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(columnModelIndex, SortOrder.ASCENDING)));
        return table;
    }

}
