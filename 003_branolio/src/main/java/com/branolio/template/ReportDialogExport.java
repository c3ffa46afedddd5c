/*
 * Provides a report export dialog built on TemplateDialogExport that keeps its options under
 * report-specific preference keys. The constructor passes the saved report output directory and
 * the default locale to the superclass, then preselects a template if one is given. loadSettings
 * fills the checkboxes and export format from Settings, and storeSettings writes them back
 * together with the output directory and saves in the background.
 */
package com.branolio.template;

import com.branolio.common.settings.Settings;
import com.branolio.settings.PreferenceKeys;

import java.awt.Frame;
import java.io.File;
import java.util.List;
import java.util.Locale;

public class ReportDialogExport extends TemplateDialogExport {

    public ReportDialogExport(final Frame parent,
                              final String title,
                              final String description,
                              final List<File> templates,
                              final Object model,
                              final File selectedTemplate) {
        super(parent,
              title,
              defaultTemplateDirectory(),
              description,
              templates,
              model,
              Locale.getDefault());
        // A null template keeps whatever selection the superclass set up for the combo box.
        if (selectedTemplate != null) {
            templateComboBox.setSelectedItem(selectedTemplate);
        }
    }

    private static String defaultTemplateDirectory() {
        return Settings.getInstance().getFile(PreferenceKeys.reportOutputDir).getAbsolutePath();
    }

    @Override
    protected void storeSettings() {
        Settings.getInstance().setValue(PreferenceKeys.reportShowOnDisk, showFileOnDiskCheckBox.isSelected());
        Settings.getInstance().setValue(PreferenceKeys.reportAutoDisplay, openUsingDefaultViewerCheckBox.isSelected());
        Settings.getInstance().setValue(PreferenceKeys.reportExportFormat, defaultExportFormatHtml);
        // Stores the folder of the chosen output file, not the file itself: text such as
        // /reports/out.html is saved as /reports and becomes the default directory next time.
        Settings.getInstance().setValue(PreferenceKeys.reportOutputDir,
                                        new File(fileTextField.getText()).getAbsoluteFile().getParentFile().getAbsolutePath());
        final Settings settings = Settings.getInstance();
        // save in the background
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                settings.save();
            }
        });
        thread.start();
    }

    @Override
    protected void loadSettings() {
        showFileOnDiskCheckBox.setSelected(Settings.getInstance().getBoolean(PreferenceKeys.reportShowOnDisk));
        openUsingDefaultViewerCheckBox.setSelected(Settings.getInstance().getBoolean(PreferenceKeys.reportAutoDisplay));
        defaultExportFormatHtml = Settings.getInstance().getString(PreferenceKeys.reportExportFormat);
    }
}
