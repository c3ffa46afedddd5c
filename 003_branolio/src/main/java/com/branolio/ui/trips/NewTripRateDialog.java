/*
 * Dialog that creates a new trip rate for a given distance unit. showDialog builds, packs, centers
 * and shows it, then returns the rate that doInputAction made, if any.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.data.TripRate;

import java.awt.Dialog;
import java.util.Date;

public class NewTripRateDialog extends TripRateDialog {

	/**
	 * Stays null unless doInputAction ran, so showDialog returns null when no rate was created.
	 */
	private TripRate createdRate;
	
	public NewTripRateDialog(Dialog owner, DistanceUnit unit) {
		super(owner, I18nSupport.getString("trip.rate.action.new"), true);
		distanceUnitBox.setSelectedItem(unit);
		enabledBox.setVisible(false);
		okButton.setText(I18nSupport.getString("common.action.create"));
	}

	
	@Override
	protected void doInputAction() {
		createdRate = new TripRate();
		saveRate(createdRate);
		createdRate.setCreated(new Date());
	}
	
	public static TripRate showDialog(Dialog owner, DistanceUnit unit) {
		NewTripRateDialog dialog = new NewTripRateDialog(owner, unit);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		// createdRate is read as soon as setVisible returns; for a modal dialog that happens only
		// after the dialog is closed.
		dialog.setVisible(true);
		return dialog.createdRate;
	}
}
