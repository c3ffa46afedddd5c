/*
 * Menu action that opens the sales report dialog, refusing with an error message when the
 * templates folder holds no sales report templates.
 */
package com.branolio.ui.invoice.salesreport;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.config.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.repository.Repository;
import com.branolio.util.dialogs.WindowBounds;
import com.branolio.util.SystemUtilities;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ReportSalesAction extends BaseAction {

    public ReportSalesAction() {
        super(I18nSupport.getStringWithEllipsis("salesreport"));
    }

    @Override
    public void perform() {
        JFrame frame = com.branolio.common.swing.toolbar.WindowManager.getInstance().getActiveFrame();
        File templatesFolder = Repository.getInstance().getSalesReportTemplatesFolder();
        // Uses the same folder and lookup as the dialog's template list, so the dialog is not
        // opened without templates.
        if (SystemUtilities.getSalesReportsTemplates(templatesFolder).isEmpty()) {
            // The options array holds one entry, so only a Close button appears despite
            // YES_NO_OPTION; the message names the folder searched.
            JOptionPane.showOptionDialog(frame,
                    I18nSupport.getStringWithFormat("template.notfound", new Object[] { templatesFolder }),
                    I18nSupport.getString("salesreport"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                    null, new Object[] { I18nSupport.getString("common.action.close") }, null);
        } else {
            ReportSalesDialog dialog = new ReportSalesDialog(frame);
            dialog.pack();
            dialog.setLocationRelativeTo(frame);
            WindowBounds.saveBoundsOnClose(dialog, AppSettings.reportSalesBounds);
            // Restoring runs after pack and centring, so any stored bounds take precedence over
            // the default size and place.
            WindowBounds.restoreBounds(dialog, AppSettings.reportSalesBounds);
            dialog.setVisible(true);
        }
    }
}
