/*
 * Opens the trips report dialog from an action labelled with the localized trips report text and
 * an ellipsis. If the template folder holds no viewable trips report templates, perform shows an
 * error naming that folder, offers a single close button and stops. Otherwise it builds the dialog
 * with the business's billing flag, then sizes and centers it over the current frame.
 */
package com.branolio.ui.trips.report;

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

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TripsReportAction extends BaseAction
{
	public TripsReportAction()
	{
		super(I18nSupport.getStringWithEllipsis("tripsreport"));
	}

	@Override
	public void perform()
	{
		JFrame currentFrame = WindowManager.getInstance().getCurrentFrame();
		File templateFolder = Repository.getInstance().getTripsReportTemplatesFolder();

		if (SystemUtilities.getViewableTemplates(SystemUtilities.getTripsReportsTemplates(templateFolder)).isEmpty())
		{
			JOptionPane.showOptionDialog(currentFrame, MessageFormat.format(I18nSupport.getString("template.notfound"), templateFolder), I18nSupport.getString("tripsreport"),
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new Object[] { I18nSupport.getString("common.action.close") }, null);
			return;
		}

		Business business = Repository.getInstance().getData();
		TripsReportDialog dialog = new TripsReportDialog(currentFrame, business.isBillingEnabled());
		dialog.pack();
		dialog.setLocationRelativeTo(currentFrame);
		WindowBounds.bindBounds(dialog, PreferenceKeys.reportTripsBounds);
		// Bounds are restored after pack and centering, so saved bounds override the packed size
		// and position.
		WindowBounds.restoreBounds(dialog, PreferenceKeys.reportTripsBounds);
		dialog.setVisible(true);
	}
}
