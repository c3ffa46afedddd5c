/*
 * Opens the template export dialog for one payment, with the payment id as the default file name
 * and the client's locale for rendering. The export preferences (show on disk, auto display,
 * format, last template and output folder) are read in loadSettings and written in storeSettings,
 * under payment-specific keys.
 */
package com.branolio.ui.payment;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.template.Models;
import com.branolio.template.TemplateDialogExport;
import com.branolio.util.SystemUtilities;

import java.awt.Frame;
import java.io.File;
import java.util.List;

public class PaymentExportDialog extends TemplateDialogExport {

	/**
	 * The static helpers supply the folder and template list because instance methods can't be
	 * called before super.
	 */
	public PaymentExportDialog(Frame frame, Payment payment) {
		super(frame, I18nSupport.getString("payment.action.export"), getDefaultFolderPath(), //$NON-NLS-1$
				payment.getId().toString(), getTemplateFiles(), Models.getModel(payment), payment.getInvoice()
						.getClient().getActualLocale());
	}

	private static String getDefaultFolderPath() {
		return Settings.getInstance().getFile(PreferenceKeys.paymentOutputDir).getAbsolutePath();
	}

	private static List<File> getTemplateFiles() {
		return SystemUtilities.getPaymentTemplates(Repository.getInstance().getPaymentTemplatesFolder());
	}

	@Override
	protected void storeSettings() {
		Settings.getInstance().setValue(PreferenceKeys.paymentShowOnDisk, showFileOnDiskCheckBox.isSelected());
		Settings.getInstance().setValue(PreferenceKeys.paymentAutoDisplay, openUsingDefaultViewerCheckBox.isSelected());
		// The current format value is stored as is, so whatever loadSettings read is kept unless
		// the superclass changed it.
		Settings.getInstance().setValue(PreferenceKeys.paymentExportFormat, defaultExportFormatHtml);
		// A template must be selected, or the first line throws.
		Settings.getInstance().setValue(PreferenceKeys.paymentTemplateLastUsed, ((File) templateComboBox.getSelectedItem()).getAbsolutePath());
		// Stores the folder of the chosen file, not the file itself: a path ending in
		// out/payment-7.pdf stores its absolute out folder.
		Settings.getInstance().setValue(PreferenceKeys.paymentOutputDir, new File(fileTextField.getText()).getAbsoluteFile().getParentFile().getAbsolutePath());

		final Settings settings = Settings.getInstance();
		// Saving runs on a separate thread so the dialog doesn't wait for the settings write.
		new Thread(new Runnable() {
			public void run() {
				settings.save();
			}
		}).start();
	}

	@Override
	protected void loadSettings() {
		showFileOnDiskCheckBox.setSelected(Settings.getInstance().getBoolean(PreferenceKeys.paymentShowOnDisk));
		openUsingDefaultViewerCheckBox.setSelected(Settings.getInstance().getBoolean(PreferenceKeys.paymentAutoDisplay));
		defaultExportFormatHtml = Settings.getInstance().getString(PreferenceKeys.paymentExportFormat);
		File file = Settings.getInstance().getFile(PreferenceKeys.paymentTemplateLastUsed);
		// For a non-editable combo this selects the file only if an equal entry is in the template
		// list; otherwise the selection stays as it was.
		templateComboBox.setSelectedItem(file);
	}
}
