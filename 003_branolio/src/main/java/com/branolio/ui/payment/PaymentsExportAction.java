/*
 * Exports a payments table to a CSV or Excel file chosen through a save dialog that starts in the
 * last export folder. The table is the one passed as the action's first argument, or else a new
 * table over all repository payments sorted by payment date ascending. The arguments are cleared
 * on every path, so a later call without arguments never reuses an earlier table. Errors are shown
 * in a dialog with a single close button, and the chosen folder is remembered even when the export
 * failed.
 */
package com.branolio.ui.payment;

import com.branolio.common.I18nSupport;
import com.branolio.common.export.ExcelExporter;
import com.branolio.common.export.TableCsvExporter;
import com.branolio.common.filter.Filter;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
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

public class PaymentsExportAction extends BaseAction {

	public PaymentsExportAction() {
		super(I18nSupport.getStringWithEllipsis("payments.action.export"));
		putValue(SMALL_ICON, null);
	}

	public void actionPerformed(ActionEvent e) {
		final JFrame frame = WindowManager.getInstance().getCurrentFrame();
		File defaultDir = Settings.getInstance().getFile(PreferenceKeys.exportDir);
		List formatFilters = new ArrayList();
		formatFilters.add(FileFormats.CSV_FORMAT);
		formatFilters.add(FileFormats.XLS_FORMAT);
		String baseFileName = I18nSupport.getString("payments");
		File file = FileChooser.getSaveAsFile(frame, I18nSupport.getString("payments.action.export"), I18nSupport
				.getString("common.action.export"), defaultDir, baseFileName, formatFilters);
		if (file != null) {
			try {
				// use the table given as action argument, if any
				StripedTable table = null;
				if (arguments != null && arguments.length > 0) {
					table = (StripedTable) arguments[0];
				} else {
					table = new StripedTable();
					table.setModel(new com.branolio.ui.payment.PaymentTableModel(Repository.getInstance().getData(), Filter.ANY));
					int sortIndex = table.getColumn("payment.date").getModelIndex();
					table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(sortIndex, SortOrder.ASCENDING)));
				}
				// Cleared here and in the cancel branch because the arguments field outlives this
				// call.
				arguments = null;

				// The exporter is picked by which filter accepts the file name; a file matching
				// neither is not written.
				if (FileFormats.XLS_FORMAT.accept(file)) {
					ExcelExporter.export(file, table, I18nSupport.getString("common.text.default"));
				} else if (FileFormats.CSV_FORMAT.accept(file)) {
					TableCsvExporter.exportTable(file, table, 
							Settings.getInstance().getTimeFormat(PreferenceKeys.timeFormat), 
							Settings.getInstance().getDateFormat(PreferenceKeys.dateformat));
				}

			} catch (Exception ex) {
				JOptionPane.showOptionDialog(frame, ex, I18nSupport.getString("payments.action.export"),
						JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
						new Object[] { I18nSupport.getString("common.action.close") }, null);
			}

			// Runs after the try block, so the folder is remembered even after an export error.
			Settings.getInstance().setValue(PreferenceKeys.exportDir, file.getParentFile().getAbsolutePath());
		} else {
			arguments = null;
		}
	}
}
