/*
 * Opens the projects report window from an action labelled with the "projectsreport" text plus an
 * ellipsis. It looks up report templates in the repository's templates folder and passes them
 * through getViewableTemplates. If none remain, it shows an error naming that folder and opens
 * nothing; otherwise it builds a ProjectsReportDialog over the current frame.
 */
package com.branolio.ui.projectsreport;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.SystemUtilities;
import com.branolio.util.widgets.WindowBounds;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ProjectsReportAction extends BaseAction {

    public ProjectsReportAction() {
        super(I18nSupport.getStringWithEllipsis("projectsreport"));
    }

    @Override
    public void perform() {
        WindowManager windowManager = WindowManager.getInstance();
        JFrame frame = windowManager.getCurrentFrame();
        
        File templatesFolder = Repository.getInstance().getProjectsReportTemplatesFolder();
        List templates = SystemUtilities.getProjectsReportsTemplates(templatesFolder);
        templates = SystemUtilities.getViewableTemplates(templates);
        // The dialog's own loadTemplates repeats this lookup, so checking here keeps the dialog
        // from opening with an empty template list.
        if (templates.isEmpty()) {
            String pattern = I18nSupport.getString("template.notfound");
            String prompt = MessageFormat.format(pattern, templatesFolder);
            String title = I18nSupport.getString("projectsreport");
            // The only button offered is Close.
            JOptionPane.showOptionDialog(frame, prompt, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new Object[] {
                    I18nSupport.getString("common.action.close")
            }, null);
        } else {
        	Business data = Repository.getInstance().getData();
            // Whether billing is enabled in the business data decides whether the dialog shows its
            // billing and invoiced filter rows.
            ProjectsReportDialog dialog = new ProjectsReportDialog(frame, data.isBillingEnabled());
            dialog.pack();
            dialog.setLocationRelativeTo(frame);
            // Bounds are bound and restored after pack and centering, so any saved size and
            // position replace the computed defaults.
            WindowBounds.bindBounds(dialog, PreferenceKeys.reportProjectsBounds);
            WindowBounds.restoreBounds(dialog, PreferenceKeys.reportProjectsBounds);
            dialog.setVisible(true);
        }
    }
}
