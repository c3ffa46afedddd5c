/*
 * Opens the tasks report dialog. It first checks that the report templates folder holds at least
 * one viewable template; if it holds none, it shows an error naming the folder and stops. The
 * dialog receives the billing flag of the current data, so its billing filters appear only when
 * billing is enabled. Its window bounds are bound to and restored from a preference key.
 */
package com.branolio.ui.tasks.report;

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

public class TasksReportAction extends BaseAction {

	public TasksReportAction() {
		super(I18nSupport.getStringWithEllipsis("tasksreport"));
	}

	@Override
	public void perform() {
		JFrame currentFrame = WindowManager.getInstance().getCurrentFrame();
		File templatesFolder = Repository.getInstance().getTasksReportTemplatesFolder();
        List<File> list = SystemUtilities.getViewableTemplates(SystemUtilities.getTasksReportsTemplates(templatesFolder));

        // Returning early here keeps the dialog from opening with an empty template list.
        if (list.isEmpty()) {
        	JOptionPane.showOptionDialog(currentFrame, MessageFormat.format(I18nSupport.getString("template.notfound"), templatesFolder), 
        			I18nSupport.getString("tasksreport"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, 
        			new Object[] { I18nSupport.getString("common.action.close") }, null);
            return;
        }
        Business business = Repository.getInstance().getData();
        
        TasksReportDialog dialog = new TasksReportDialog(currentFrame, business.isBillingEnabled());
        dialog.pack();
        dialog.setLocationRelativeTo(currentFrame); 
        // The dialog is packed and centred first. The saved bounds are then bound and restored as
        // the last steps before it is shown.
        WindowBounds.bindBounds(dialog, PreferenceKeys.reportTasksBounds);
        WindowBounds.restoreBounds(dialog, PreferenceKeys.reportTasksBounds);
        dialog.setVisible(true);
	}
	
}
