/*
 * Opens the time report window from the action's perform method. It lists the templates in the
 * repository's time report folder and keeps the viewable ones. With none it shows an error naming
 * the folder; otherwise it builds the report dialog, showing billing filters only when the
 * business data has billing enabled.
 */
package com.branolio.ui.timereport;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.settings.PreferenceKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.repository.Repository;
import com.branolio.util.widgets.WindowBounds;
import com.branolio.util.SystemUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This action manages the visualization of the time report.
 *
 */
public class TimeReportAction extends BaseAction {
    /**
     * Default constructor
     */
    public TimeReportAction() {
        super(I18nSupport.getStringWithEllipsis("timereport"));
    }

    /**
     * @see BaseAction#perform()
     */
    @Override
    public void perform() {
        JFrame currentFrame = WindowManager.getInstance().getCurrentFrame();
        Repository repository = Repository.getInstance();
        File templatesFolder = repository.getTimeReportTemplatesFolder();
        List templateFiles = SystemUtilities.getTimeReportsTemplates(templatesFolder);
        List viewables = SystemUtilities.getViewableTemplates(templateFiles);
        if (viewables.isEmpty()) {
            // The options array has one element, so JOptionPane shows only a close button even
            // though YES_NO_OPTION is passed.
            JOptionPane.showOptionDialog(currentFrame,
                    MessageFormat.format(I18nSupport.getString("template.notfound"), templatesFolder),
                    I18nSupport.getString("timereport"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                    null,
                    new Object[]{I18nSupport.getString("common.action.close")},
                    null);
        } else {
            Business data = repository.getData();

            // The dialog is modal, so the setVisible call below blocks until the user closes it.
            TimeReportDialog dialog = new TimeReportDialog(currentFrame, data.isBillingEnabled());
            dialog.pack();
            dialog.setLocationRelativeTo(currentFrame);
            // The dialog is packed and centered first, so it has a default size and position
            // before the WindowBounds calls act on it under the reportTimeBounds key.
            WindowBounds.bindBounds(dialog, PreferenceKeys.reportTimeBounds);
            WindowBounds.restoreBounds(dialog, PreferenceKeys.reportTimeBounds);
            dialog.setVisible(true);
        }
    }
}
