/*
 * Opens the sales report dialog when templates exist. perform first asks for the viewable
 * templates in the repository's sales report folder. If there are none, it shows an error naming
 * that folder and stops; otherwise it builds, sizes and shows the dialog.
 */
package com.branolio.ui.invoice.salesreport;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.SystemUtilities;
import com.branolio.util.widgets.WindowBounds;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SalesReportAction extends BaseAction {
	/**
	 * Creates a new action.
	 */
	public SalesReportAction() {
		super(I18nSupport.getStringWithEllipsis("salesreport"));
	}

	@Override
	public void perform() {
		JFrame parentFrame = WindowManager.getInstance().getCurrentFrame();
		File templateFolder = Repository.getInstance().getSalesReportTemplatesFolder();

		// The dialog is never built without a template to render, since it previews one as soon as
		// it is constructed.
		if (SystemUtilities.getViewableTemplates(SystemUtilities.getSalesReportsTemplates(templateFolder)).isEmpty()) {
			// The folder path is substituted into the localized message, and the only button
			// offered is Close.
			JOptionPane.showOptionDialog(parentFrame,
					MessageFormat.format(I18nSupport.getString("template.notfound"), templateFolder),
					I18nSupport.getString("salesreport"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null,
					new Object[] { I18nSupport.getString("common.action.close") }, null);
			return;
		}

		SalesReportDialog templateDialog = new SalesReportDialog(parentFrame);
		templateDialog.pack();
		templateDialog.setLocationRelativeTo(parentFrame);
		// Bounds are restored after pack and centring, so stored bounds, if any, replace the
		// packed size and centred position.
		WindowBounds.bindBounds(templateDialog, PreferenceKeys.reportSalesBounds);
		WindowBounds.restoreBounds(templateDialog, PreferenceKeys.reportSalesBounds);
		// The dialog is modal, so this call blocks until the user closes it.
		templateDialog.setVisible(true);
	}
}
