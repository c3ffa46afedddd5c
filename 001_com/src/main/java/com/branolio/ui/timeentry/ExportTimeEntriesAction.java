/*
 * Writes the rows of a table to a file the user picks, choosing the writer from the type of the
 * chosen file. The action keeps one table and hands it to the static exportTable, which other code
 * can call directly with its own dialog title. Excel, xlsx and CSV exporters read the table
 * itself, using the time and date formats from the app settings. The IIF and XML writers instead
 * take the objects held by the table's FilteredTableModel. Any failure is shown in a dialog, and
 * the folder of the chosen file is saved as the starting folder for the next export.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.fileformat.CsvExporter;
import com.branolio.common.fileformat.ExcelExporter;
import com.branolio.common.fileformat.SpreadsheetExporter;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FileChooser;
import com.branolio.ui.thirdparty.timesheet.TimesheetIOBranolioXML;
import com.branolio.ui.thirdparty.timesheet.TimesheetIOQuickBooks;
import com.branolio.util.FileTypes;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ExportTimeEntriesAction extends BaseAction {

  /**
   * The table exported each time the action fires.
   */
  private StripedTable table;

  public ExportTimeEntriesAction(StripedTable table) {
    super(I18nSupport.getString("table.action.export"));
    this.table = table;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    exportTable(table, I18nSupport.getString("table.action.export"));
  }

  public static void exportTable(StripedTable table, String dialogTitle) {
    JFrame frame = WindowManager.getInstance().getActiveFrame();

    // The last export folder is where the save dialog opens.
    File lastDir = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.exportDir);
    // The five file types the save dialog offers, all under the timesheet description.
    List exportFileTypes = new ArrayList<>();
    exportFileTypes.add(FileTypes.csvType);
    exportFileTypes.add(FileTypes.xlsType);
    exportFileTypes.add(FileTypes.xlsxType);
    exportFileTypes.add(FileTypes.iifType);
    exportFileTypes.add(FileTypes.xmlType);
    String description = I18nSupport.getString("timeentry.timesheet");

    File toFile = FileChooser.getSaveAsFile(frame, dialogTitle, I18nSupport.getString("common.action.export"), lastDir, description, exportFileTypes);
    // A null file means the user cancelled, and then nothing is written or saved.
    if (toFile != null) {
      try {
        // The first type whose accept matches picks the writer; a file matching none of them
        // writes nothing, though the folder is still saved.
        if (FileTypes.xlsType.accept(toFile)) {
          ExcelExporter.exportTable(toFile, table, I18nSupport.getString("common.text.default"), AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat), AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));
        } else if (FileTypes.xlsxType.accept(toFile)) {
          SpreadsheetExporter.export(toFile, table, I18nSupport.getString("common.text.default"), AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat), AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));
        } else if (FileTypes.csvType.accept(toFile)) {
          CsvExporter.exportTable(toFile, table, AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat), AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));
        } else if (FileTypes.iifType.accept(toFile)) {
          // The QuickBooks writer is built with the company create time stored in the settings.
          TimesheetIOQuickBooks timesheetIOQuickBooks = new TimesheetIOQuickBooks(AppSettings.getInstance().getString(com.branolio.config.AppSettings.quickBooksCompanyCreateTime));
          // This cast requires the table's model to be a FilteredTableModel; if it is not, the
          // resulting exception is caught below like any write error.
          timesheetIOQuickBooks.write(((FilteredTableModel) table.getModel()).getObjects(), new FileOutputStream(toFile));
        } else if (FileTypes.xmlType.accept(toFile)) {
          TimesheetIOBranolioXML timesheetIOBranolioXML = new TimesheetIOBranolioXML();
          timesheetIOBranolioXML.write(((FilteredTableModel) table.getModel()).getObjects(), new FileOutputStream(toFile));
        }
      } catch (Exception ex) {
        // The exception itself is the dialog message, and the one Close button is the only choice;
        // the returned value is not used.
        JOptionPane.showOptionDialog(frame, ex, dialogTitle, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new Object[]{I18nSupport.getString("common.action.close")}, null);
      }
      // This runs after a failure too, so the next export still starts in the folder the user
      // chose.
      AppSettings.getInstance().setValue(com.branolio.config.AppSettings.exportDir, toFile.getParentFile().getAbsolutePath());
    }
  }

}
