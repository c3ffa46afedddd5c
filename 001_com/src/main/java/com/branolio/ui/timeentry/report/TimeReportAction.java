/*
 * Opens the time report dialog over the active frame. If the time-report templates folder yields
 * no templates, it shows an error naming that folder instead and opens nothing. The billing flag
 * from the repository data is passed to the dialog.
 */
package com.branolio.ui.timeentry.report;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.config.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.data.Business;
import com.branolio.repository.Repository;
import com.branolio.util.dialogs.WindowBounds;
import com.branolio.util.SystemUtilities;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TimeReportAction extends BaseAction {

    public TimeReportAction() {
        super(I18nSupport.getStringWithEllipsis("timereport"));
    }

    @Override
    public void perform() {
        JFrame frame = WindowManager.getInstance().getActiveFrame();
        File templatesFolder = Repository.getInstance().getTimeReportTemplatesFolder();

        // The dialog's template list uses this same lookup, so an empty result here would leave
        // that list with nothing to choose.
        if (SystemUtilities.getTimeReportsTemplates(templatesFolder).isEmpty()) {
            String message = I18nSupport.getStringWithFormat("template.notfound",
                                                   new Object[]{
                                                    templatesFolder});
            // Because a custom options array is given, a single localized close button replaces
            // the yes/no buttons, and the returned choice is ignored.
            JOptionPane.showOptionDialog(frame,
                                         message,
                                         I18nSupport.getString("timereport"),
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.ERROR_MESSAGE,
                                         null,
                                         new Object[] {I18nSupport.getString("common.action.close")},
                                         null);
        } else {
            Business data = Repository.getInstance().getData();
            TimeReportDialog dialog = new TimeReportDialog(frame, data.isBillingEnabled());
            dialog.pack();
            dialog.setLocationRelativeTo(frame);
            
            WindowBounds.saveBoundsOnClose(dialog, AppSettings.reportTimeBounds);
            // Restoring runs after pack and centering, so any bounds it applies are not
            // overwritten by them.
            WindowBounds.restoreBounds(dialog, AppSettings.reportTimeBounds);
            dialog.setVisible(true);
        }
    }
}
