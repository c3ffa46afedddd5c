/*
 * Exports the contents of an expense table to a file the user picks, choosing the format from the
 * file's extension: CSV, XLS, XLSX or XML. The three spreadsheet-style formats are written by
 * exporters that read the table itself using the app's time and date formats. XML is written from
 * the objects in the table's model. Any exception during the export is shown in an error dialog.
 * The folder of the chosen file is remembered as the next starting directory.
 */
package com.branolio.ui.expense;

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
import com.branolio.ui.thirdparty.expenses.ExpensesIOBranolioXML;
import com.branolio.util.FileTypes;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class ExpenseTableExportAction extends BaseAction {
    
    private StripedTable table;
    
    public ExpenseTableExportAction(StripedTable table) {
        super(I18nSupport.getString("table.action.export"));
        this.table = table;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The same localized text is used as the action name and as the title of the file chooser
        // and error dialog.
        exportTable(table, I18nSupport.getString("table.action.export"));
    }

    public static void exportTable(StripedTable table, String title) {
        JFrame currentWindow = WindowManager.getInstance().getActiveFrame();
        // The last export folder is used as the starting directory, and exportTable updates it
        // after each chosen file.
        File currentDir = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.exportDir);
        
        // The types are offered to the chooser in this order.
        List fileTypes = new ArrayList<>();
        fileTypes.add(FileTypes.csvType);
        fileTypes.add(FileTypes.xlsType);
        fileTypes.add(FileTypes.xlsxType);
        fileTypes.add(FileTypes.xmlType);
        
        String description = I18nSupport.getString("expenses");
        
        File file = FileChooser.getSaveAsFile(
            currentWindow, title, 
            I18nSupport.getString("common.action.export"), currentDir, 
            description, fileTypes);
        // A null file means the user cancelled, so nothing is written and the saved folder is not
        // changed.
        if (file != null) {
            try {
                // use extension to determine type
                if (FileTypes.xlsType.accept(file)) {
                    ExcelExporter.exportTable(
                        file, table, I18nSupport.getString("common.text.default"),
                        AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat),
                        AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));
                } else if (FileTypes.xlsxType.accept(file)) {                    
                    SpreadsheetExporter.export(
                        file, table, I18nSupport.getString("common.text.default"),
                        AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat),
                        AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));                    
                } else if (FileTypes.csvType.accept(file)) {
                    CsvExporter.exportTable(
                        file, table, 
                        AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat),
                        AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));
                } else if (FileTypes.xmlType.accept(file)) {
                    ExpensesIOBranolioXML io2 = new ExpensesIOBranolioXML(); 
                    // This branch needs the table's model to be a FilteredTableModel. Any failure
                    // here, a cast error included, is caught below and shown to the user.
                    io2.write(
                        ((FilteredTableModel) table.getModel()).getObjects(), 
                        new FileOutputStream(file));
                }
            } catch(Exception ex) {
                // The exception object itself is the dialog message, with a single Close button.
                JOptionPane.showOptionDialog(currentWindow, ex, title,
                    JOptionPane.OK_OPTION, JOptionPane.ERROR_MESSAGE, null,
                    new Object[] { I18nSupport.getString("common.action.close") }, null);
            }
            
            // The folder is remembered even when the export failed.
            AppSettings.getInstance().setValue(
                com.branolio.config.AppSettings.exportDir, file.getParentFile().getAbsolutePath());
        }
    }
}
