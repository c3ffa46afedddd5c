/*
 * Lets the user pick a file and writes a table of invoices to it, as Excel or CSV depending on
 * which format accepts the chosen file. The table is taken from the first action argument when a
 * caller supplied one; otherwise a fresh table over all repository invoices is built and sorted by
 * invoice date. The arguments are cleared once the table is chosen, and also when the file dialog
 * is cancelled. Export failures are shown in an error dialog, and the chosen file's folder is
 * stored as the next export directory.
 */
package com.branolio.ui.invoice;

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

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Exports the contents of the invoicing table to either Excel or CSV.
 */
public class ExportInvoicesAction extends BaseAction {

	/**
	 * Creates a new export invoices table action.
	 */
	public ExportInvoicesAction() {
		super(I18nSupport.getStringWithEllipsis("invoices.action.export"));
		putValue(Action.SMALL_ICON, null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The current frame is the parent for both the file chooser and any error dialog.
		JFrame mainWindow = WindowManager.getInstance().getCurrentFrame();
		File dir = Settings.getInstance().getFile(PreferenceKeys.exportDir);
		List formats = new ArrayList();
		formats.add(FileFormats.CSV_FORMAT);
		formats.add(FileFormats.XLS_FORMAT);
		String invoices = I18nSupport.getString("invoices");
		File file = FileChooser.getSaveAsFile(mainWindow, I18nSupport
				.getString("invoices.action.export"), I18nSupport
				.getString("common.action.export"), dir, invoices, formats);
		if (file != null) {
			try {
				StripedTable table = null;
				if (this.arguments != null && arguments.length > 0) {
					// A caller-provided table is exported as it is, so its own sorting and column
					// layout carry into the file.
					table = (StripedTable) arguments[0];
				} else {
					table = new StripedTable();
					table.setModel(new InvoiceTableModel(Repository
							.getInstance().getData(), Filter.ANY));
					// getColumn looks the column up by its identifier, and the model index is used
					// because sort keys are given in model coordinates.
					int index = table.getColumn("invoice.date")
							.getModelIndex();
					table.getRowSorter().setSortKeys(
							Arrays.asList(new RowSorter.SortKey(index,
									SortOrder.ASCENDING)));
				}
				// Clearing here stops a table handed to one run from being reused by a later run
				// that passes no arguments.
				this.arguments = null;

				// XLS is tested first; if neither format accepts the file, nothing is written, but
				// the directory is still saved below.
				if (FileFormats.XLS_FORMAT.accept(file)) {
					String tab = I18nSupport.getString("common.text.default");
					ExcelExporter.export(file, table, tab);
				} else if (FileFormats.CSV_FORMAT.accept(file)) {
					TableCsvExporter.exportTable(file, table, Settings
							.getInstance()
							.getTimeFormat(PreferenceKeys.timeformat), Settings
							.getInstance().getDateFormat(
									PreferenceKeys.dateformat));
				}
			} catch (Exception ex) {
				// With a custom options array, the dialog shows only this single close button even
				// though YES_NO_OPTION is passed.
				String[] options = new String[] { I18nSupport
						.getString("common.action.close") };
				JOptionPane.showOptionDialog(mainWindow, ex, I18nSupport
						.getString("invoices.action.export"),
						JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
						null, options, null);
			}
			// This sits outside the try block, so the folder is remembered after a failed export
			// as well as after a successful one.
			Settings.getInstance().setValue(PreferenceKeys.exportDir,
					file.getParentFile().getAbsolutePath());
		} else {
			this.arguments = null;
		}
	}
}
