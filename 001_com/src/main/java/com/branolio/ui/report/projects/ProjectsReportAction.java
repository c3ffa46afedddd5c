/*
 * Menu action that opens the projects report dialog, or shows an error naming the templates folder
 * when no projects-report templates are found in it.
 */
package com.branolio.ui.report.projects;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.data.Business;
import com.branolio.repository.Repository;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.WindowBounds;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ProjectsReportAction extends BaseAction
{
    public ProjectsReportAction()
    {
        super(I18nSupport.getStringWithEllipsis("projectsreport"));
    }

    @Override
    public void perform()
    {
        JFrame frame = WindowManager.getInstance().getActiveFrame();
        File folder = Repository.getInstance().getProjectsReportTemplatesFolder();
        if(SystemUtilities.getProjectsReportsTemplates(folder).isEmpty())
        {
            // Passing a one-entry options array replaces the yes and no buttons with a single
            // Close button.
            JOptionPane.showOptionDialog(frame,
                    I18nSupport.getStringWithFormat("template.notfound", new Object[]{folder}),
                    I18nSupport.getString("projectsreport"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    new Object[]{I18nSupport.getString("common.action.close")}, null);
        }
        else
        {
            Business business = Repository.getInstance().getData();
            // The business's billing flag decides whether the dialog shows its billing and
            // invoiced-status filters.
            ProjectsReportDialog dlg = new ProjectsReportDialog(frame, business.isBillingEnabled());
            dlg.pack();
            dlg.setLocationRelativeTo(frame);
            // Bounds are restored after pack and centring, so a stored size and position replace
            // those defaults when present.
            WindowBounds.saveBoundsOnClose(dlg, AppSettings.reportProjectsBounds);
            WindowBounds.restoreBounds(dlg, AppSettings.reportProjectsBounds);
            dlg.setVisible(true);
        }
    }
}
