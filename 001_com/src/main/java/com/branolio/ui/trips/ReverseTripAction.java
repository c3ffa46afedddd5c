package com.branolio.ui.trips;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Trip;

import javax.swing.JFrame;

/**
 * Action to create a copy of a trip with reversed start and end locations and 
 * opens a new trip dialog with this information prefilled.
 */
public class ReverseTripAction extends BaseAction {

	public ReverseTripAction() {
		super(I18nSupport.getString("trip.action.reverse"));
	}

	@Override
	public void perform() {
		Trip originalTrip = null;
		// The last Trip among the selected objects wins. Other objects are ignored.
		for (int i=0; arguments != null && i<arguments.length; ++i) {
			if (arguments[i] instanceof Trip) {
				originalTrip = (Trip)arguments[i];
			}
		}
		// Cleared before the null check, so the selection is dropped even when no trip was found.
		arguments = null;
		if (originalTrip == null) return;
		Trip newTrip = originalTrip.makeCopy();
		// The project is set on the copy explicitly.
		newTrip.setProject(originalTrip.getProject());
		// Start and end are swapped, so a trip from A to B becomes B to A.
		newTrip.setStartLocation(originalTrip.getEndLocation());
		newTrip.setEndLocation(originalTrip.getStartLocation());
		JFrame mainFrame = WindowManager.getInstance().getActiveFrame();
		NewTripDialog newTripDialog = new NewTripDialog(mainFrame, originalTrip.getProject(), newTrip);
		newTripDialog.pack();
		newTripDialog.setLocationRelativeTo(mainFrame);
		newTripDialog.setVisible(true);
	}
}
