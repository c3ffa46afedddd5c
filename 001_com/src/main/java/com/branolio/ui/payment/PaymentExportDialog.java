package com.branolio.ui.payment;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.template.Models;
import com.branolio.template.TemplateDialogExport;
import com.branolio.util.SystemUtilities;

import java.awt.Frame;
import java.io.File;
import java.util.List;

/**
 * Export dialog for the payment.
 *
 */
public class PaymentExportDialog extends TemplateDialogExport {

    /** The payment that is being exported. */
    private Payment payment;

    /**
     * Creates a new instance of the exporting dialog.
     *
     * @param parent
     *            the parent window.
     * @param payment
     *            the payment to export.
     */
    public PaymentExportDialog(Frame parent, Payment payment) {
        super(parent, I18nSupport.getString("payment.action.export"));
        this.payment = payment;
        // The payment is stored before init runs, so anything init calls back, such as
        // getDefaultFilename, can read it. The template locale comes from the invoice's client, so
        // the payment must have an invoice and a client.
        init(getDefaultExportFolder(), getTemplateFiles(), Models.getModel(payment), payment.getInvoice().getClient()
                .getActualLocale());
    }

    @Override
    protected String getDefaultFilename() {
        // The suggested file name is the payment id; id 42 suggests "42".
        return payment.getId().toString();
    }

    /**
     * Returns the path of the default exporting folder.
     *
     * @return <code>String</code>.
     */
    private static String getDefaultExportFolder() {
        return AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.paymentOutputDir)
                .getAbsolutePath();
    }

    /**
     * Returns a list of all the templates {@link File}.
     *
     * @return <code>List<File></code>.
     */
    private static List<File> getTemplateFiles() {
        return SystemUtilities.getPaymentTemplates(Repository.getInstance().getPaymentTemplatesFolder());
    }

    /**
     * All export choices are written back so the next export opens with them. The output folder
     * saved is the parent of the typed file path, so that path must have a parent directory.
     */
    @Override
    protected void storeSettings() {
        // Show document
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.paymentShowOnDisk,
                showFileOnDiskCheckBox.isSelected());
        AppSettings.getInstance()
                .setValue(com.branolio.config.AppSettings.paymentAutoDisplay,
                        openUsingDefaultViewerCheckBox.isSelected());
        // Default format
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.paymentExportFormat, defaultExportFormatHtml);
        // Template
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.paymentTemplateLastUsed,
                ((File) templateComboBox.getSelectedItem()).getAbsolutePath());
        // Folder
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.paymentOutputDir,
                new File(fileTextField.getText()).getAbsoluteFile().getParentFile().getAbsolutePath());
        // Save all the settings since they've been modified
        final AppSettings settings = AppSettings.getInstance();
        // Saving runs on a new thread so writing the settings does not block the dialog. All
        // values are set in memory before the thread starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                settings.save();
            }
        }).start();
    }

    @Override
    protected void loadSettings() {
        // Show document
        showFileOnDiskCheckBox.setSelected(AppSettings.getInstance().getBoolean(
                com.branolio.config.AppSettings.paymentShowOnDisk));
        openUsingDefaultViewerCheckBox.setSelected(AppSettings.getInstance().getBoolean(
                com.branolio.config.AppSettings.paymentAutoDisplay));
        // Default format
        defaultExportFormatHtml = AppSettings.getInstance().getString(
                com.branolio.config.AppSettings.paymentExportFormat);
        // Last template
        File file = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.paymentTemplateLastUsed);
        // A non-editable JComboBox ignores an item that is not in its list, so a template that is
        // no longer available leaves the current selection as it is.
        templateComboBox.setSelectedItem(file);
    }
}
