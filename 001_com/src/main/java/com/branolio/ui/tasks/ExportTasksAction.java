/*
 * Builds a new, off-screen task table over all repository data with an unrestricted filter
 * (Filter2.ANY), sets its columns and sort order, and passes it to ExportTableAction.exportTable.
 * Each invocation of the action builds its table anew, so the export is not affected by the
 * filters or columns of any table on screen.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ExportTableAction;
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
import javax.swing.table.TableColumn;

/**
 * Implementation of {@link BaseAction} for exporting tasks
 *
 * 
 */
public class ExportTasksAction extends BaseAction {
  /** creates the action */
  public ExportTasksAction() {
    super(I18nSupport.getStringWithEllipsis("tasks.action.export"));
    // Sets no small icon, so menus and buttons built from this action show only its label.
    putValue(Action.SMALL_ICON, null);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
public void actionPerformed(ActionEvent e) {
    // The table is built before the export call because exportTable receives a finished,
    // configured table plus a title and a name string.
    StripedTable table = createExportTable();
    ExportTableAction.exportTable(table, I18nSupport.getString("tasks.action.export"),
        I18nSupport.getString("tasks"));
  }

  private static StripedTable createExportTable() {
    StripedTable table = new StripedTable();

    TaskTableModel taskTableModel = new TaskTableModel(Repository.getInstance().getData(),
        Filter2.ANY);
    table.setModel(taskTableModel);
    ColumnVisibilityManager columnVisibilityManager = new ColumnVisibilityManager(table);
    // Column hiding runs in three steps: default-hidden columns first, then summable columns only
    // when billing is enabled, then person columns unless the application mode is STANDALONE.
    columnVisibilityManager.hideColumnIds(Arrays.asList(taskTableModel.getHiddenByDefaultColumnIds()));
    columnVisibilityManager.setColumnsShown(taskTableModel.getSummableColumnIds(),
        Repository.getInstance().getData().isBillingEnabled());
    columnVisibilityManager.setColumnsShown(taskTableModel.getPersonColumnIds(),
        !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)
            .equals(RunMode.STANDALONE));
    TableColumn startDateColumn = table.getColumn("task.startdate");
    // Sort keys refer to model columns, so the start date column's model index is used rather than
    // its view position.
    int startDateColumnIndex = startDateColumn.getModelIndex();
    table.getRowSorter().setSortKeys(
        Arrays.asList(new RowSorter.SortKey(startDateColumnIndex, SortOrder.ASCENDING)));

    return table;
  }
}
