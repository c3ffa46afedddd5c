/*
 * Opens the trips report dialog over the active frame. When the trips report template folder has
 * no templates, it shows an error naming that folder with only a close button, and stops there.
 * Otherwise the dialog is built with the business's billing flag, packed and centered. Saved
 * bounds are then restored, so they take priority over the centered position, and the bounds are
 * saved again when the dialog closes.
 */
package com.branolio.ui.trips.report;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.config.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.data.Business;
import com.branolio.repository.Repository;
import com.branolio.util.dialogs.WindowBounds;
import com.branolio.util.SystemUtilities;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class TripsReportAction extends BaseAction {

    public TripsReportAction() {
        super(I18nSupport.getStringWithEllipsis("tripsreport"));
    }

    @Override
    public void perform() {
        JFrame frame = WindowManager.getInstance().getActiveFrame();
        File tripsTemplatesFolder = Repository.getInstance().getTripsReportTemplatesFolder();
        List<File> templates = SystemUtilities.getTripsReportsTemplates(tripsTemplatesFolder);
        if (templates.isEmpty()) {
            JOptionPane.showOptionDialog(frame, I18nSupport.getStringWithFormat("template.notfound", new Object[]{tripsTemplatesFolder}), I18nSupport.getString("tripsreport"), JOptionPane.YES_OPTION, JOptionPane.ERROR_MESSAGE, null, new Object[]{I18nSupport.getString("common.action.close")}, null);
            return;
        }

        Business business = Repository.getInstance().getData();
        TripsReportDialog dialog = new TripsReportDialog(frame, business.isBillingEnabled());
        dialog.pack();
        dialog.setLocationRelativeTo(frame);

        WindowBounds.saveBoundsOnClose(dialog, AppSettings.reportTripsBounds);
        WindowBounds.restoreBounds(dialog, AppSettings.reportTripsBounds);
        dialog.setVisible(true);
    }
}
