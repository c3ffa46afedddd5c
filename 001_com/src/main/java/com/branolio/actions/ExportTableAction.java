/*
 * Exports a StripedTable to a file the user picks, choosing CSV, XLS or XLSX by which file type
 * accepts that file. The static exportTable lets other code export a table without an action
 * instance. It opens a save dialog in the remembered export folder and runs the matching exporter
 * with the configured time and date formats. It shows any failure in an error dialog and stores
 * the folder for next time.
 */
package com.branolio.actions;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.fileformat.CsvExporter;
import com.branolio.common.fileformat.ExcelExporter;
import com.branolio.common.fileformat.SpreadsheetExporter;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FileChooser;
import com.branolio.util.FileTypes;
import com.branolio.util.dialogs.SwingUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Exports an StripedTable to CSV, XLS or XLSX, depending on the file type of the chosen target.
 */
public class ExportTableAction extends AbstractAction {

	private StripedTable table;
	/**
	 * File name suggested in the save dialog.
	 */
	private String fileName;

	public ExportTableAction(StripedTable table, String fileName) {
		super(I18nSupport.getString("table.action.export"));
		this.table = table;
		this.fileName = fileName;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ExportTableAction.exportTable(this.table, I18nSupport.getString("table.action.export"), this.fileName);
	}

	public static void exportTable(StripedTable table, String title, String fileName) {
		// Dialogs are parented to the window that contains the table.
		Window mainWindow = SwingUtils.findWindow(table);

		File initialDir = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.exportDir);
		List fileTypes = new ArrayList();
		fileTypes.add(FileTypes.csvType);
		fileTypes.add(FileTypes.xlsType);
		fileTypes.add(FileTypes.xlsxType);
		// A null result, meaning no file was chosen, skips both the export and the folder update.
		File selectedFile = FileChooser.getSaveAsFile(mainWindow, title, I18nSupport.getString("common.action.export"), initialDir, fileName, fileTypes);

		if(selectedFile != null) {
			try {
				// The checks run in the order XLS, XLSX, CSV; a file that no type accepts is not
				// written, yet its folder is still remembered below.
				if(FileTypes.xlsType.accept(selectedFile)) {
					ExcelExporter.exportTable(selectedFile, table, I18nSupport.getString("common.text.default"), AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat), AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));
				} else if(FileTypes.xlsxType.accept(selectedFile)) {
					SpreadsheetExporter.export(selectedFile, table, I18nSupport.getString("common.text.default"), AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat), AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));
				} else if(FileTypes.csvType.accept(selectedFile)) {
					CsvExporter.exportTable(selectedFile, table, AppSettings.getInstance().getTimeFormat(com.branolio.config.AppSettings.timeFormat), AppSettings.getInstance().getDateFormat(com.branolio.config.AppSettings.dateFormat));
				}
			} catch(Exception ex) {
				// Any exporter failure is reported to the user with the exception message instead
				// of being propagated.
				JOptionPane.showMessageDialog(mainWindow, I18nSupport.getStringWithFormat("common.message.error", ex.getMessage()), title, JOptionPane.ERROR_MESSAGE);
			}

			// Runs after both success and failure, so the next export starts in the folder of the
			// last chosen file.
			AppSettings.getInstance().setValue(com.branolio.config.AppSettings.exportDir, selectedFile.getParentFile().getAbsolutePath());
		}
	}
}
