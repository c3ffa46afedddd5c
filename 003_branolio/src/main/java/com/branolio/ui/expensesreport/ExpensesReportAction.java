/*
 * Opens the expenses report dialog over the current frame, but only after confirming that at least
 * one usable template exists. perform reads the template folder from the repository, lists its
 * expense report templates and keeps the viewable ones. If none remain, it shows an error naming
 * the folder and stops. Otherwise it builds the dialog with the business's billing flag, sizes and
 * centres it, applies any saved bounds and shows it.
 */
package com.branolio.ui.expensesreport;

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
 * Action that opens the expenses report dialog.
 *
 */
public class ExpensesReportAction extends BaseAction {
	
	public ExpensesReportAction() {
		super(I18nSupport.getStringWithEllipsis("expensesreport"));
	}
	
	@Override
	public void perform() {
		JFrame frame = WindowManager.getInstance().getCurrentFrame();
		
		File templateFolder = Repository.getInstance().getExpensesReportTemplatesFolder();
		List templates = SystemUtilities.getExpensesReportsTemplates(templateFolder);
		templates = SystemUtilities.getViewableTemplates(templates);
		
		// Without a template the dialog would open with nothing to render, so the user is told
		// which folder was searched and nothing else happens.
		if (templates.isEmpty()) {
			Object[] buttons = { I18nSupport.getString("common.action.close") };
			JOptionPane.showOptionDialog(
					frame,
					MessageFormat.format(
							I18nSupport.getString("template.notfound"),
							templateFolder),
					I18nSupport.getString("expensesreport"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null,
					buttons,
					null);
			return;
		}

		Business business = Repository.getInstance().getData();
		ExpensesReportDialog dialog = new ExpensesReportDialog(frame, business.isBillingEnabled() );
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		// Bounds are bound and restored only after pack and centring, so saved bounds applied here
		// take precedence over the packed size and centred position.
		WindowBounds.bindBounds(dialog, PreferenceKeys.reportExpensesBounds);
		WindowBounds.restoreBounds(dialog, PreferenceKeys.reportExpensesBounds);
		dialog.setVisible(true);
	}

}
