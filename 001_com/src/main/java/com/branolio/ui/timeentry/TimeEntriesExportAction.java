/*
 * Exports every time entry in the repository, whatever filters the on-screen view has set, through
 * ExportTimeEntriesAction.exportTable, using the action's own label as the title. It builds a
 * table just for the export and applies the column visibility rules before sorting by date.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.repository.Repository;
import com.branolio.ui.RunMode;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

public class TimeEntriesExportAction extends BaseAction {
    public TimeEntriesExportAction() {
        super(I18nSupport.getStringWithEllipsis("timeentry.timesheet.action.export"));
        // Clears the small icon so controls bound to this action show only the label.
        putValue(Action.SMALL_ICON, null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ExportTimeEntriesAction.exportTable(buildExportTable(), I18nSupport.getString("timeentry.timesheet.action.export"));
    }

    private static StripedTable buildExportTable() {
        StripedTable table = new StripedTable();
        // Filter.ANY puts every entry in the model.
        TimeEntryTableModel model = new TimeEntryTableModel(Repository.getInstance().getData(), Filter.ANY);
        table.setModel(model);

        ColumnVisibilityManager visibilityManager = new ColumnVisibilityManager(table);
        visibilityManager.hideColumnIds(Arrays.asList(model.getHiddenByDefaultColumnIds()));
        visibilityManager.setColumnsShown(model.getBillingColumnIds(), Repository.getInstance().getData().isBillingEnabled());
        // Person columns appear only when the application mode is not STANDALONE.
        visibilityManager.setColumnsShown(model.getPersonColumnIds(), !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));

        // Sort keys refer to model columns, so the date column's view position is turned into its
        // model index. The view position shifts when columns are hidden.
        int columnIndex = table.getColumn("timeentry.date").getModelIndex();
        table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(columnIndex, SortOrder.ASCENDING)));
        return table;
    }
}
