/*
 * Sets up the shared template export dialog for one invoice, and saves and restores its choices
 * under invoice-specific settings keys. The constructor gives the superclass the localized title,
 * the stored output folder, the invoice number, the template files found in the repository's
 * invoice template folder, the invoice's template model and the client's locale. storeSettings and
 * loadSettings copy checkbox states, the export format, the last template and the output folder
 * between the dialog and the Settings singleton. The settings are written to disk on a new thread.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.template.Models;
import com.branolio.template.TemplateDialogExport;
import com.branolio.util.SystemUtilities;

import java.awt.Frame;
import java.io.File;
import java.util.List;

public class InvoiceExportDialog extends TemplateDialogExport {

	public InvoiceExportDialog(Frame owner, Invoice invoice) {
		super(owner, I18nSupport.getString("invoice.action.export"),
			getDefaultDirectory(), invoice.getNumber(),
			getInvoiceTemplates(),
			Models.getModel(invoice),
			invoice.getClient().getActualLocale()
		);
	}

	/**
	 * Static because it is evaluated as an argument to super(), before any instance exists.
	 */
	private static String getDefaultDirectory() {
		return Settings.getInstance().getFile(PreferenceKeys.invoiceOutputDir).getAbsolutePath();
	}

	private static List<File> getInvoiceTemplates() {
		return SystemUtilities.getInvoiceTemplates(Repository.getInstance().getInvoiceTemplatesFolder());
	}


	@Override
	protected void storeSettings() {
		Settings.getInstance().setValue(PreferenceKeys.invoiceShowOnDisk, showFileOnDiskCheckBox.isSelected());
		Settings.getInstance().setValue(PreferenceKeys.invoiceAutoDisplay, openUsingDefaultViewerCheckBox.isSelected());
		Settings.getInstance().setValue(PreferenceKeys.invoiceExportFormat, defaultExportFormatHtml);
		// Stores the chosen template's absolute path so that loadSettings can select it again next
		// time.
		Settings.getInstance().setValue(PreferenceKeys.invoiceTemplateLastUsed, ((File) templateComboBox.getSelectedItem()).getAbsolutePath());
		// Keeps the folder of the chosen file so the next export starts there; a name without a
		// directory part is taken relative to the working folder, where the file is written.
		Settings.getInstance().setValue(PreferenceKeys.invoiceOutputDir, (new File(fileTextField.getText())).getAbsoluteFile().getParentFile().getAbsolutePath());
		// All values are set on this thread before start(), so the background save writes the
		// complete set without making the dialog wait.
		final Settings settings = Settings.getInstance();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				settings.save();
			}
		});
		t.start();
	}

	@Override
	protected void loadSettings() {
		showFileOnDiskCheckBox.setSelected(Settings.getInstance().getBoolean(PreferenceKeys.invoiceShowOnDisk));
		openUsingDefaultViewerCheckBox.setSelected(Settings.getInstance().getBoolean(PreferenceKeys.invoiceAutoDisplay));
		// Restores the inherited format field that storeSettings writes back unchanged.
		defaultExportFormatHtml = Settings.getInstance().getString(PreferenceKeys.invoiceExportFormat);
		File f = Settings.getInstance().getFile(PreferenceKeys.invoiceTemplateLastUsed);
		// File equality compares path names, so the stored path must equal a listed template's
		// path for it to be found.
		templateComboBox.setSelectedItem(f);
	}
}
