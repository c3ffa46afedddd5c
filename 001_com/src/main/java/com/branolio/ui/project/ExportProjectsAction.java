/*
 * Exports every project of the current business through ExportTableAction, using a table built
 * only for the export rather than any table on screen. actionPerformed builds that table with
 * buildExportTable and passes it along with localized title and name strings. The table model is
 * filled from the repository's client list, and column groups are hidden or shown from the
 * business feature switches. Rows are sorted by start date.
 */
package com.branolio.ui.project;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Business;
import com.branolio.repository.Repository;
import com.branolio.ui.clientprojects.ProjectsTableModel;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Action used to export the list of projects.
 * 
 */
public class ExportProjectsAction extends BaseAction {

    /**
     * Creates a new instance.
     */
    public ExportProjectsAction() {
        super(I18nSupport.getStringWithEllipsis("projects.action.export"));

        // Remove the inherited icon.
        putValue(SMALL_ICON, null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ExportTableAction.exportTable(buildExportTable(),
                I18nSupport.getString("projects.action.export"),
                I18nSupport.getString("projects"));
    }

    /**
     * Column visibility is applied in two passes: the model's hidden-by-default columns go first,
     * then each feature group is shown only when its feature is on. Profit columns need both
     * billing and expenses, so a business with billing alone leaves them hidden.
     */
    private static StripedTable buildExportTable() {
        ProjectsTableModel tableModel = new ProjectsTableModel();
        tableModel.setClients(Repository.getInstance().getData().getClientsAsList());

        StripedTable table = new StripedTable();
        table.setModel(tableModel);

        ColumnVisibilityManager columnVisibilityManager = new ColumnVisibilityManager(table);
        columnVisibilityManager.hideColumnIds(Arrays.asList(tableModel.getHiddenByDefaultColumnIds()));

        Business business = Repository.getInstance().getData();
        columnVisibilityManager.setColumnsShown(tableModel.getDistanceColumnIds(), business.isTripsEnabled());
        columnVisibilityManager.setColumnsShown(tableModel.getExpensesColumnIds(), business.isExpensesEnabled());
        columnVisibilityManager.setColumnsShown(tableModel.getBillingColumnIds(), business.isBillingEnabled());
        columnVisibilityManager.setColumnsShown(tableModel.getProfitColumnIds(), business.isBillingEnabled() && business.isExpensesEnabled());

        // getColumn finds the column by its identifier, and getModelIndex converts it to the model
        // index that RowSorter.SortKey expects. This relies on getRowSorter returning a sorter for
        // the StripedTable once its model is set.
        int column = table.getColumn("project.startdate").getModelIndex();
        table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(
                column, SortOrder.ASCENDING)));
        return table;
    }
}
