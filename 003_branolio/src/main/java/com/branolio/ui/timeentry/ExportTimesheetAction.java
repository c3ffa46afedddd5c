/*
 * Exports a timesheet after asking for a target file, and remembers the chosen folder in Settings
 * for the next export. The table to export comes from arguments[0] when a caller passes one;
 * otherwise a fresh table over all time entries is built and sorted by date. CSV output uses the
 * user's time and date formats, while the QuickBooks and XML writers read the row objects from the
 * table's FilteredTableModel. Any exception is reported in an error dialog rather than thrown.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.common.export.ExcelExporter;
import com.branolio.common.export.TableCsvExporter;
import com.branolio.common.filter.Filter;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.thirdparty.timesheet.TimesheetIOBranolioXML;
import com.branolio.ui.thirdparty.timesheet.TimesheetIOQuickBooks;
import com.branolio.util.FileFormats;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Exports time entries to CSV, Excel, QuickBooks IIF or Branolio XML, picked by which format
 * accepts the chosen file.
 */
public class ExportTimesheetAction extends BaseAction
{
    public ExportTimesheetAction()
    {
        super(I18nSupport.getStringWithEllipsis("timeentry.timesheet.action.export"));
        putValue(SMALL_ICON, null);
    }

    public void actionPerformed(ActionEvent e)
    {
        JFrame frame = WindowManager.getInstance().getCurrentFrame();
        File exportDir = Settings.getInstance().getFile(PreferenceKeys.exportDir);
        // The same four filter objects offered in the save dialog are used again below to decide
        // which writer runs.
        List forcedFormats = new ArrayList();
        forcedFormats.add(FileFormats.CSV_FORMAT);
        forcedFormats.add(FileFormats.XLS_FORMAT);
        forcedFormats.add(FileFormats.IIF_FORMAT);
        forcedFormats.add(FileFormats.XML_FORMAT);
        String filename = I18nSupport.getString("timeentry.timesheet");
        File file = FileChooser.getSaveAsFile(frame, I18nSupport.getString("timeentry.timesheet.action.export"),
                I18nSupport.getString("common.action.export"), exportDir, filename, forcedFormats);
        // Null means the save dialog was cancelled, so nothing is written and the export folder is
        // left unchanged; the arguments are cleared as after an export.
        if (file == null)
        {
            arguments = null;
            return;
        }

        try
        {
            StripedTable table = null;
            // A passed table is cast to StripedTable, and for IIF or XML its model must be a
            // FilteredTableModel. The arguments are cleared on both paths so the next call starts
            // fresh.
            if ((arguments != null) && (arguments.length > 0))
            {
                table = (StripedTable) arguments[0];
                arguments = null;
            } else
            {
                table = createTimesheetTable();
            }
            arguments = null;

            StripedTable exportTable = table;

            // The checks run XLS, CSV, IIF, then XML, and the first format whose accept matches
            // wins. A file that none accept is not written and no message is shown.
            if (FileFormats.XLS_FORMAT.accept(file))
                ExcelExporter.export(file, exportTable, I18nSupport.getString("common.text.default"));
            else if (FileFormats.CSV_FORMAT.accept(file))
                TableCsvExporter.exportTable(file, table, Settings.getInstance().getTimeFormat(
                        PreferenceKeys.timeFormat), Settings.getInstance().getDateFormat(PreferenceKeys.dateformat));
            else if (FileFormats.IIF_FORMAT.accept(file))
                new TimesheetIOQuickBooks(Settings.getInstance().getString(
                        PreferenceKeys.quickbooksCompanyCreateTime)).write(((FilteredTableModel) table.getModel())
                        .getObjects(), new FileOutputStream(file));
            else if (FileFormats.XML_FORMAT.accept(file))
                new TimesheetIOBranolioXML().write(((FilteredTableModel) table.getModel()).getObjects(),
                        new FileOutputStream(file));

        }
        catch (Exception ex)
        {
            // The exception itself is the dialog message, with a single Close button as the only
            // option.
            JOptionPane.showOptionDialog(frame, ex, I18nSupport.getString("timeentry.timesheet.action.export"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new Object[]
                    { I18nSupport.getString("common.action.close") }, null);
        }

        // Reached after both success and a caught failure, so the folder of the chosen file is
        // remembered even when writing failed.
        Settings.getInstance().setValue(PreferenceKeys.exportDir, file.getParentFile().getAbsolutePath());
    }

    /**
     * Builds an off-screen table over every time entry in the business data using Filter.ANY; it
     * is used when no table was passed.
     */
    private static StripedTable createTimesheetTable()
    {
        StripedTable table = new StripedTable();

        TimeEntryTableModel model = new TimeEntryTableModel(Repository.getInstance().getData(), Filter.ANY);

        table.setModel(model);

        TableColumnManager columnModel = new TableColumnManager(table);
        // Columns hidden by default are first made visible so they appear in the export. The
        // billing call comes second so it can hide again the invoiced and invoice columns that the
        // first call just showed, when billing is disabled.
        columnModel.showColumns(model.getHiddenByDefaultColumnIds());
        columnModel.setColumnsVisible(model.getBillingColumnIds(), Repository.getInstance().getData()
                .isBillingEnabled());

        // sort by date
        int modelIndex = table.getColumn("timeentry.date").getModelIndex();
        // Sorts ascending on the date column's model index, so the table's view is ordered oldest
        // date first.
        table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(modelIndex, SortOrder.ASCENDING)));

        return table;
    }
}
