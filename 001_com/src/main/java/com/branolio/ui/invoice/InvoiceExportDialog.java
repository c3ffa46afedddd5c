/*
 * Builds the export dialog for one invoice on top of the shared template export dialog, handing it
 * the last output folder, the invoice templates found in the repository's template folder, a model
 * built from the invoice and the client's locale. The suggested file name comes from a FreeMarker
 * pattern kept in the settings, rendered against the client, the invoice and the chosen template's
 * base name, with the invoice number as fallback. loadSettings restores the checkboxes, export
 * format and last template; storeSettings writes them back and then saves the settings on a new
 * thread.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.template.Models;
import com.branolio.template.TemplateDialogExport;
import com.branolio.util.SystemUtilities;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.awt.Window;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvoiceExportDialog extends TemplateDialogExport {

    private static Logger logger = LoggerFactory.getLogger(InvoiceExportDialog.class);
    private Invoice invoice;

    public InvoiceExportDialog(Window parent, Invoice invoice) {
        super(parent, I18nSupport.getString("invoice.action.export"));
        this.invoice = invoice;

        // The locale passed on is the client's own, not the application's.
        init(getLastExportFolder(), loadTemplates(), Models.getModel(invoice), invoice.getClient().getActualLocale());
    }

    @Override
    protected String getDefaultFilename() {
        // The name depends on the template currently selected, so a pattern that uses the template
        // name gives a different suggestion for each template.
        return formatFileName((File) templateComboBox.getSelectedItem(), invoice);
    }

    /**
     * Returns the file name of the invoice based on the configured file name pattern.
     * Falls back to the invoice number if the pattern cannot be applied.
     *
     * @param templateFile template
     * @param invoice      invoice
     * @return file name
     */
    public static String formatFileName(File templateFile, Invoice invoice) {
        String pattern = AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoiceExportFilePattern);
        try {
            Map<String, Object> model = new HashMap<String, Object>();
            model.put("client", invoice.getClient());
            model.put("invoice", invoice);
            // Only the base name is exposed, without folder or extension: a template file
            // /templates/classic.html gives "classic", so a pattern of ${template} renders as
            // "classic".
            model.put("template", FilenameUtils.getBaseName(templateFile.getAbsolutePath()));

            // A fresh default configuration is made for each call, and the pattern string is
            // parsed as an inline template.
            Configuration cfg = new Configuration();
            StringWriter writer = new StringWriter();
            Template t = new Template("name", new StringReader(pattern), cfg);
            t.process(model, writer);

            return writer.getBuffer().toString();
        } catch (Exception e) {
            logger.warn("Failed to use the '" + pattern + "' pattern to generate the invoice file name. Using the default naming pattern.", e);
            return invoice.getNumber();
        }
    }

    private static String getLastExportFolder() {
        return AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.invoiceOutputDir).getAbsolutePath();
    }

    private static List<File> loadTemplates() {
        return SystemUtilities.getInvoiceTemplates(Repository.getInstance().getInvoiceTemplatesFolder());
    }

    @Override
    protected void storeSettings() {
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceShowOnDisk, showFileOnDiskCheckBox.isSelected());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceAutoDisplay, openUsingDefaultViewerCheckBox.isSelected());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceExportFormat, defaultExportFormatHtml);
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceTemplateLastUsed, ((File) templateComboBox.getSelectedItem()).getAbsolutePath());
        // The folder is the parent of the path typed in the text field, made absolute first so
        // that a bare name such as "inv.pdf" still has a parent, the working directory.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceOutputDir, new File(fileTextField.getText()).getAbsoluteFile().getParentFile().getAbsolutePath());

        // All values are set before the thread starts; only the write of the settings happens off
        // the calling thread, so the dialog does not wait on it.
        final AppSettings settings = AppSettings.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                settings.save();
            }
        }).start();
    }

    @Override
    protected void loadSettings() {
        showFileOnDiskCheckBox.setSelected(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.invoiceShowOnDisk));
        openUsingDefaultViewerCheckBox.setSelected(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.invoiceAutoDisplay));
        defaultExportFormatHtml = AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoiceExportFormat);

        File lastExportTemplate = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.invoiceTemplateLastUsed);
        // File equality compares path names, so the last template is matched only if its saved
        // path equals the path of a listed template.
        templateComboBox.setSelectedItem(lastExportTemplate);
    }
}
