/*
 * Exports expenses to CSV or Excel, with the format picked by the file type chosen in the save
 * dialog. The table comes from the action's first argument when one is set; otherwise a new table
 * of every expense is built, sorted by date. The arguments are cleared on each run, so a later
 * call with no arguments exports everything. The parent directory of the chosen file becomes the
 * next starting export directory.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.export.ExcelExporter;
import com.branolio.common.export.TableCsvExporter;
import com.branolio.common.filter.Filter;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.FileFormats;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Action to export expense data.
 */

public class ExportExpensesAction extends BaseAction {

  /**
   * Default Constructor.
   */
  public ExportExpensesAction() {
    // The label ends with an ellipsis because a file chooser follows, and the inherited icon is
    // removed.
    super(I18nSupport.getStringWithEllipsis("expenses.action.export"));
    putValue(SMALL_ICON, null);
  }

  /**
   * Perform the action.
   * @param event action event that occurred
   */
  public void actionPerformed(ActionEvent event) {

    JFrame frame = WindowManager.getInstance().getCurrentFrame();
    File startingDir = Settings.getInstance().getFile(PreferenceKeys.exportDir);
    // CSV is offered first, then XLS, with the localized word for expenses as the default file
    // name.
    List filters = new ArrayList();
    filters.add(FileFormats.CSV_FORMAT);
    filters.add(FileFormats.XLS_FORMAT);
    String fileName = I18nSupport.getString("expenses");

    File fileToSave =
        FileChooser.getSaveAsFile(frame, I18nSupport.getString("expenses.action.export"),
            I18nSupport.getString("common.action.export"), startingDir, fileName, filters);

    if (fileToSave != null) {

      // Exceptions from building or writing are caught below, so the export directory is
      // remembered even when the export fails.
      try {

        StripedTable table = null;

        // A caller can pass the table it is showing as arguments[0], and it must be a
        // StripedTable.
        if (arguments != null && arguments.length > 0) {
          table = (StripedTable) arguments[0];
        } else {
          table = createExpenseTable();
        }

        // Cleared so that a table from one call is never reused by the next.
        arguments = null;

        // If the file matches neither filter, nothing is written.
        if (FileFormats.XLS_FORMAT.accept(fileToSave)) {
          ExcelExporter
              .export(fileToSave, table, I18nSupport.getString("common.text.default"));
        } else if (FileFormats.CSV_FORMAT.accept(fileToSave)) {
          TableCsvExporter.exportTable(fileToSave, table, Settings.getInstance()
              .getTimeFormat(PreferenceKeys.timeFormat),
              Settings.getInstance().getDateFormat(PreferenceKeys.dateformat));
        }
      } catch (Exception ex) {
        // The exception itself becomes the message, shown with a single Close button.
        Object[] options = {I18nSupport.getString("common.action.close")};
        JOptionPane.showOptionDialog(frame, ex, I18nSupport
            .getString("expenses.action.export"), JOptionPane.YES_NO_OPTION,
            JOptionPane.ERROR_MESSAGE, null, options, null);
      }

      /* Save the directory as the "last export folder". */
      Settings.getInstance().setValue(PreferenceKeys.exportDir,
          fileToSave.getParentFile().getAbsolutePath());
    }
  }

  /**
   * Create and return an expense table of all expenses.
   * @return an expense table of all expenses
   */
  private static StripedTable createExpenseTable() {
    StripedTable table = new StripedTable();

    // Filter.ANY includes every expense of the current business.
    ExpenseTableModel model = new ExpenseTableModel(Repository.getInstance().getData(),
        Filter.ANY);
    table.setModel(model);

    /* Configure the table. */
    TableColumnManager colManager = new TableColumnManager(table);
    // Columns hidden by default are shown so the export contains them, and total columns appear
    // only when billing is enabled.
    colManager.showColumns(model.getHiddenByDefaultColumnIds());
    colManager.setColumnsVisible(model.getTotalColumnIds(), Repository.getInstance()
        .getData().isBillingEnabled());
    
    /* Sort by date. */
    int modelColumnIndex =
        table.getColumn("expense.date").getModelIndex();
    // Sorts ascending on the model index of the column registered as "expense.date".
    table.getRowSorter().setSortKeys(
        Arrays.asList(new RowSorter.SortKey(modelColumnIndex, SortOrder.ASCENDING)));

    return table;
  }
}
