package com.branolio.ui.trips;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Trip;

import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Action to create a copy of a trip and opens a new trip dialog to edit it.
 */
public class DuplicateTripAction extends BaseAction {

	public DuplicateTripAction() {
		super(I18nSupport.getStringWithEllipsis("trip.action.duplicate"));
		// No icon for this action
		putValue(Action.SMALL_ICON, null);
	}

	/**
	 * True only for exactly one trip.
	 */
	public static boolean isSingleTrip(List<Trip> theTrips) {
		// Enabled only for a single trip
		if (theTrips.size() != 1)
			return false;
		else
			return true;
	}
	
	@Override
	public void perform() {
		// Only the first selected object is copied.
		if (arguments != null && arguments.length > 0) {
			Trip originalTrip = (Trip)arguments[0];
			// Cleared so a later invocation cannot reuse this selection.
			arguments = null;
			Trip newTrip = originalTrip.makeCopy();
			JFrame mainFrame = WindowManager.getInstance().getActiveFrame();
			// The copy opens in the original trip's project.
			JDialog newTripDialog = new NewTripDialog(mainFrame, originalTrip.getProject(), newTrip);
			newTripDialog.setTitle(I18nSupport.getString("trip.action.duplicate"));
			newTripDialog.pack();
			newTripDialog.setLocationRelativeTo(mainFrame);
			newTripDialog.setVisible(true);
		}
	}
}
