package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.export.ExcelExporter;
import com.branolio.common.export.TableCsvExporter;
import com.branolio.common.filter.Filter;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.FileFormats;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Action to export trip information to a CSV or XLS file. The table to export
 * can be passed as argument; otherwise all trips are exported.
 *
 */
@SuppressWarnings("serial")
public class ExportTripsAction extends BaseAction {

  /**
   * Constructor.
   */
  public ExportTripsAction() {
    super(I18nSupport.getStringWithEllipsis("trips.action.export"));
    // no icon for menu
    putValue(Action.SMALL_ICON, null);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    JFrame frame = WindowManager.getInstance().getCurrentFrame();

    // the directory last used for exports
    File initialDir = Settings.getInstance().getFile(PreferenceKeys.exportDir);

    // create the list of allowed export formats
    List allowedFormats = new ArrayList<>();
    // add csv format
    allowedFormats.add(FileFormats.CSV_FORMAT);
    // add xls format
    allowedFormats.add(FileFormats.XLS_FORMAT);

    String defaultFilename = I18nSupport.getString("trips");

    // Null when the dialog is cancelled; then nothing is exported and the export directory setting
    // is left as is.
    File file = FileChooser.getSaveAsFile(frame, I18nSupport.getString("trips.action.export"),
        I18nSupport.getString("common.action.export"), initialDir, defaultFilename, allowedFormats);
    if (file != null) {
      try {
        // A caller may pass the table to export as the first argument. It must be a StripedTable;
        // anything else fails the cast, and the exception ends up in the error dialog below.
        StripedTable exportTable = null;

        // check if an external table is set
        if (arguments != null && arguments.length > 0) {
          // use the external table and delete its reference
          exportTable = (StripedTable) arguments[0];
          arguments = null;
        }
        // use the default table
        else {
          exportTable = createExportTable();
        }

        // set arguments to null
        arguments = null;

        // xls format
        if (FileFormats.XLS_FORMAT.accept(file)) {
          // The format follows FileFormats' check on the chosen file. A file that neither format
          // accepts is not written.
          ExcelExporter.export(file, exportTable, I18nSupport.getString("common.text.default"));
        }
        // csv format
        else if (FileFormats.CSV_FORMAT.accept(file)) {
          // export the file
          TableCsvExporter.exportTable(file, exportTable, Settings.getInstance().getTimeFormat(
              PreferenceKeys.timeFormat), Settings.getInstance()
              .getDateFormat(PreferenceKeys.dateformat));
        }
      } catch (Exception ex) {
        // The custom option array replaces the yes/no buttons with a single close button.
        JOptionPane.showOptionDialog(frame, ex, I18nSupport.getString("trips.action.export"),
            JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
            new Object[] { I18nSupport.getString("common.action.close") }, null);
      }

      // save last export directory
      Settings.getInstance().setValue(PreferenceKeys.exportDir, file.getParentFile().getAbsolutePath());
    }
  }

  /**
   * Gets the table to export. The table contains all trips.
   *
   * @return the table to export.
   */
  private static StripedTable createExportTable() {
    // Builds a table that is never shown. It holds all trips of the repository data through
    // Filter.ANY, shows the hidden-by-default columns, and sorts rows by date ascending.
    StripedTable table = new StripedTable();
    BusinessTripsModel model = new BusinessTripsModel(Repository.getInstance().getData(),
        Filter.ANY);
    table.setModel(model);
    // create column manager
    TableColumnManager columnManager = new TableColumnManager(table);
    // show hidden columns
    columnManager.showColumns(model.getHiddenByDefaultColumnIds());
    // according to the business settings, hide summary columns if billing is not
    // set
    columnManager.setColumnsVisible(model.getSummaryColumnIds(), Repository.getInstance()
        .getData().isBillingEnabled());

    // order by date in all cases
    int dateColumn = table.getColumn("trip.date").getModelIndex();
    // order ascending
    table.getRowSorter().setSortKeys(
        Arrays.asList(new RowSorter.SortKey(dateColumn, SortOrder.ASCENDING)));

    return table;
  }

}
