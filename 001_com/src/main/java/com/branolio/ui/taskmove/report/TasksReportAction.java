/*
 * Opens the tasks report dialog. It first lists the report templates in the repository's
 * tasks-report folder; if there are none it shows an error naming that folder and stops. Otherwise
 * it shows the dialog with the billing filters only when the business has billing enabled, and
 * remembers the dialog bounds under AppSettings.reportTasksBounds.
 */
package com.branolio.ui.taskmove.report;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.data.Business;
import com.branolio.repository.Repository;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.WindowBounds;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TasksReportAction extends BaseAction {

	public TasksReportAction() {
		super(I18nSupport.getStringWithEllipsis("tasksreport"));
	}

	@Override
	public void perform() {
		JFrame frame = WindowManager.getInstance()
				.getActiveFrame();
		File templatesFolder = Repository.getInstance()
				.getTasksReportTemplatesFolder();
		List<File> templates = SystemUtilities
				.getTasksReportsTemplates(templatesFolder);
		// The dialog has nothing to report or export with when no templates exist, so the user is
		// told where templates were looked for.
		if (templates.isEmpty()) {
			JOptionPane.showOptionDialog(
					frame,
					I18nSupport.getStringWithFormat(
							"template.notfound", new Object[] { templatesFolder }),
					I18nSupport.getString("tasksreport"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null,
					new Object[] { I18nSupport.getString("common.action.close") },
					null);
			return;
		}
		Business business = Repository.getInstance().getData();
		TasksReportDialog dialog = new TasksReportDialog(
				frame, business.isBillingEnabled());
		// Packing and centring give the default size and position before any saved bounds are
		// applied.
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		WindowBounds.saveBoundsOnClose(dialog,
        AppSettings.reportTasksBounds);
		WindowBounds.restoreBounds(dialog,
        AppSettings.reportTasksBounds);
		dialog.setVisible(true);
	}

}
