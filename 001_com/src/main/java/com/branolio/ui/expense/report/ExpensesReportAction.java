/*
 * Opens the expenses report dialog from the active frame, but first checks the report templates
 * folder; when it holds no templates, an error naming that folder is shown instead. The dialog is
 * told whether billing is enabled, and its window bounds are saved on close and restored on
 * opening.
 */
package com.branolio.ui.expense.report;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.config.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.data.Business;
import com.branolio.repository.Repository;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.WindowBounds;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Opens the expenses report dialog.
 */
public class ExpensesReportAction extends BaseAction {

    public ExpensesReportAction() {
        super(I18nSupport.getStringWithEllipsis("expensesreport"));
    }

    @Override
    public void perform() {
        JFrame ownerFrame = WindowManager.getInstance().getActiveFrame();

        File templatesFolder = Repository.getInstance().getExpensesReportTemplatesFolder();
        List<File> templates = SystemUtilities.getExpensesReportsTemplates(templatesFolder);

        // An empty template list stops here, so the report dialog is never built without
        // templates.
        if (templates.isEmpty()) {
            JOptionPane.showOptionDialog(
                    ownerFrame,
                    I18nSupport.getStringWithFormat("template.notfound", new Object[]{templatesFolder}),
                    I18nSupport.getString("expensesreport"),
                    JOptionPane.OK_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    new Object[]{I18nSupport.getString("common.action.close")},
                    null);
            return;
        }

        Business data = Repository.getInstance().getData();
        boolean billingEnabled = data.isBillingEnabled();
        ExpensesReportDialog dialog = new ExpensesReportDialog(ownerFrame, billingEnabled);
        dialog.pack();
        dialog.setLocationRelativeTo(ownerFrame);
        WindowBounds.saveBoundsOnClose(dialog, AppSettings.reportExpensesBounds);
        // Restoring after pack and centering lets stored bounds replace the packed size and
        // position; saving is hooked before showing so that closing records the final bounds.
        WindowBounds.restoreBounds(dialog, AppSettings.reportExpensesBounds);
        dialog.setVisible(true);
    }

}
