/*
 * An export dialog for reports that keeps the user's choices in AppSettings. loadSettings fills
 * the two checkboxes and the export format. storeSettings writes them back together with the
 * output directory taken from the chosen file, then saves on a background thread. The constructor
 * starts in the last stored output directory and can preselect a template.
 */
package com.branolio.template;

import com.branolio.common.settings.AppSettings;

import java.awt.Dialog;
import java.io.File;
import java.util.List;
import java.util.Locale;

public class ReportDialogExport extends TemplateDialogExport {

	private String defaultFilename;

	public ReportDialogExport(Dialog owner, String title, String defaultFilename, List<File> templates, Object model, File selectedTemplate) {
		super(owner, title);
		this.defaultFilename = defaultFilename;
		init(defaultExportDirectory(), templates, model, Locale.getDefault());

		// A null selectedTemplate leaves the combo box as init left it.
		if (selectedTemplate != null) {
			templateComboBox.setSelectedItem(selectedTemplate);
		}
	}

	protected String getDefaultFilename() {
		return defaultFilename;
	}

	private static String defaultExportDirectory() {
		// The stored output directory is returned as an absolute path string.
		return AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.reportOutputDir).getAbsolutePath();
	}

	protected void storeSettings() {
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.reportShowOnDisk, Boolean.valueOf(showFileOnDiskCheckBox.isSelected()));
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.reportAutoDisplay, Boolean.valueOf(openUsingDefaultViewerCheckBox.isSelected()));
		// The format is written back as whatever defaultExportFormatHtml holds, which loadSettings
		// read from the same key.
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.reportExportFormat, defaultExportFormatHtml);
		// The text is made absolute first, because getParentFile is null for a bare file name.
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.reportOutputDir, new File(fileTextField.getText()).getAbsoluteFile().getParentFile().getAbsolutePath());
		// storeSettings returns without waiting for the save. The values were already set on the
		// same shared instance that the new thread saves.
		final AppSettings settings = AppSettings.getInstance();
		Thread saveSettings = new Thread(new Runnable() {
			public void run() {
				settings.save();
			}
		});
		saveSettings.start();
	}

	protected void loadSettings() {
		showFileOnDiskCheckBox.setSelected(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.reportShowOnDisk));
		openUsingDefaultViewerCheckBox.setSelected(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.reportAutoDisplay));
		// Read into a field, so storeSettings writes it back unchanged unless something in between
		// alters it.
		defaultExportFormatHtml = AppSettings.getInstance().getString(com.branolio.config.AppSettings.reportExportFormat);
	}
}
