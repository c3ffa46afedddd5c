/*
 * Exports the rows of a trips table to a file the user picks, as CSV, XLS, XLSX or XML. A save
 * dialog opens in the last export directory and offers these four types. The type of the chosen
 * file picks the writer, and any exception is shown in an error dialog. Once a file has been
 * chosen, its parent directory is saved as the next starting directory, whatever the outcome of
 * the export. The action form calls the static method with the table given to its constructor and
 * the export label as the dialog title.
 */
package com.branolio.ui.trips;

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
import com.branolio.ui.thirdparty.trips.TripsIOBranolioXML;
import com.branolio.util.FileTypes;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TripExportAction extends BaseAction {
   private StripedTable table;

   public TripExportAction(StripedTable table) {
      super(I18nSupport.getString("table.action.export"));
      this.table = table;
   }

   public void actionPerformed(ActionEvent e) {
      exportTrips(table, I18nSupport.getString("table.action.export"));
   }

   /**
    * Static so it can export any StripedTable under any dialog title without an action instance.
    */
   public static void exportTrips(StripedTable table, String title) {
      JFrame frame = WindowManager.getInstance().getActiveFrame();
      // Starts in the directory saved by the last export, which the end of this method writes
      // back.
      File initialDirectory = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.exportDir);
      List types = new ArrayList();
      types.add(FileTypes.csvType);
      types.add(FileTypes.xlsType);
      types.add(FileTypes.xlsxType);
      types.add(FileTypes.xmlType);
      String label = I18nSupport.getString("trips");
      // Returns null when the dialog is cancelled, and that skips everything below, including the
      // directory update.
      File file = FileChooser.getSaveAsFile(frame, title, I18nSupport.getString("common.action.export"), initialDirectory, label, types);
      if (file != null) {
         try {
            // The format comes from the first file type whose accept matches the chosen file. A
            // file matching none writes nothing and shows no message. Only the XML branch needs
            // the model to be an FilteredTableModel, and it writes the model's objects rather than
            // the table's cells.
            if (FileTypes.xlsType.accept(file)) {
               // Both spreadsheet writers get a default text label plus the time and date formats
               // from settings; the CSV writer gets only the two formats.
               ExcelExporter.exportTable(file, table, I18nSupport.getString("common.text.default"), AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat), AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));
            } else if (FileTypes.xlsxType.accept(file)) {
               SpreadsheetExporter.export(file, table, I18nSupport.getString("common.text.default"), AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat), AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));
            } else if (FileTypes.csvType.accept(file)) {
               CsvExporter.exportTable(file, table, AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat), AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));
            } else if (FileTypes.xmlType.accept(file)) {
               (new TripsIOBranolioXML()).write(((FilteredTableModel) table.getModel()).getObjects(), new FileOutputStream(file));
            }
         } catch (Exception ex) {
            // The exception object itself is the dialog's message, and the single Close button
            // only dismisses it; the returned choice is ignored.
            JOptionPane.showOptionDialog(frame, ex, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new Object[]{I18nSupport.getString("common.action.close")}, null);
         }

         // Runs after the try block, so the directory is remembered even when the export threw.
         AppSettings.getInstance().setValue(com.branolio.config.AppSettings.exportDir, file.getParentFile().getAbsolutePath());
      }

   }
}
