/*
 * Exports the task list to a CSV or XLS file that the user picks in a save dialog. The table to
 * export comes from the inherited arguments array when a caller supplies one; otherwise
 * createTaskTable builds a fresh, unfiltered table from the repository's current data. The
 * extension of the chosen file decides which exporter runs. The file's folder is stored in the
 * settings afterwards, so the next export dialog opens there.
 */
package com.branolio.ui.tasks;

import com.branolio.common.export.ExcelExporter;
import com.branolio.common.export.TableCsvExporter;
import com.branolio.common.filter.Filter;
import com.branolio.common.settings.Settings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.swing.FileChooser;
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

public class ExportTasksAction extends BaseAction {

    public ExportTasksAction() {
        super(I18nSupport.getStringWithEllipsis("tasks.action.export"));
        // The action is created with its icon explicitly cleared, so it appears without an image
        // wherever it is placed.
        putValue(SMALL_ICON, null);
    }
    
    public void actionPerformed(ActionEvent e) {
        JFrame currentFrame = WindowManager.getInstance().getCurrentFrame();
        File initialDirectory = Settings.getInstance().getFile(PreferenceKeys.exportDir);
        
        // Both formats are offered in the save dialog, and the export branch below checks the
        // chosen file against them, XLS first.
        List formats = new ArrayList<>();
        formats.add(FileFormats.CSV_FORMAT);
        formats.add(FileFormats.XLS_FORMAT);
        String filename = I18nSupport.getString("tasks");
        File outputFile = FileChooser.getSaveAsFile(currentFrame, I18nSupport.getString("tasks.action.export"), 
        		I18nSupport.getString("common.action.export"), initialDirectory, filename, formats);
        
        // A null file means the user cancelled the dialog, so nothing is exported and the saved
        // export folder stays unchanged.
        if (outputFile != null) {
            try {
                Object params = null;
                StripedTable table = null;
                // A caller can pass its own visible table as the first argument, which keeps that
                // table's columns and sorting. The field is cleared on both paths so that a later
                // invocation without arguments does not reuse a stale table.
                if (arguments == null || arguments.length <= 0) {
                    table = createTaskTable();                            
                } else {
                    table = (StripedTable) arguments[0];
                    arguments = null;
                }
                arguments = null;
                // If the file matches neither format, nothing is written, but the folder is still
                // remembered below.
                if (FileFormats. XLS_FORMAT.accept(outputFile)) {
                	String defaultSheetName = I18nSupport.getString("common.text.default");
                    ExcelExporter.export(outputFile, table,  defaultSheetName);
                } else if (FileFormats.CSV_FORMAT.accept(outputFile)) {
                	// The CSV exporter receives the user's configured time and date formats, so
                	// exported values match what the application displays.
                	TableCsvExporter.exportTable(outputFile, table, Settings.getInstance().getTimeFormat(
							                                                PreferenceKeys.timeformat), 
							                                        Settings.getInstance().getDateFormat(
							                                                PreferenceKeys.dateformat));
                }
            } catch (Exception ex) {
            	// Any failure in building or writing the table is shown as an error dialog with a
            	// single Close button, with the exception object itself as the message.
            	JOptionPane.showOptionDialog(currentFrame, ex, I18nSupport.getString("tasks.action.export"),
            			JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
            			new Object[] { I18nSupport.getString("common.action.close") }, null);
            }
            // This runs after both success and failure, so the folder of the attempted file always
            // becomes the next starting directory.
            Settings.getInstance().setValue(PreferenceKeys.exportDir, outputFile.getParentFile().getAbsolutePath());
        }        
    }
   
    
    /**
     * Builds an off-screen table over every task (Filter.ANY). It first shows the columns that are
     * hidden by default, then shows billing columns only when billing is enabled for the current
     * data, and finally sorts ascending by start date.
     */
    private static StripedTable createTaskTable() {
        StripedTable table = new StripedTable();
        TaskTableModel model = new TaskTableModel(Repository.getInstance().getData(), Filter.ANY);
        table.setModel(model);
        TableColumnManager columnManager = new TableColumnManager(table);
        columnManager.showColumns(model.getHiddenByDefaultColumnIds());
        boolean isBillingEnabled = Repository.getInstance().getData().isBillingEnabled();
        columnManager.setColumnsVisible(model.getBillingColumnIds(), isBillingEnabled);
        
        //Set default ordering
        int columnIndex = table.getColumn("task.startdate").getModelIndex(); 
        // The sort key needs the model index of the "task.startdate" column, because sort keys
        // refer to model columns, not view positions.
        table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(columnIndex, SortOrder.ASCENDING)));
        
        return table;
    }
    

}
