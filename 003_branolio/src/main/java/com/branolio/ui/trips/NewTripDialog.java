/*
 * Dialog for entering a new trip. The constructor seeds the form from a template trip when one is
 * given; otherwise it uses the current time and the business default distance unit. On
 * confirmation, doInputAction builds a fresh Trip and adds it under the selected project.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;

import java.awt.Frame;
import java.util.Date;

public class NewTripDialog extends AbstractTripEditor {
	
	public NewTripDialog(Frame owner, Project project, Trip prefs) {
		super(owner, I18nSupport.getString("trip.action.new"), true);
		projectSelector.setProject(project);
		// A non-null prefs trip supplies every starting value; without it, the trip date, start
		// time and end time all start at the same current moment.
		if (prefs != null) {
			loadTrip(prefs);
		} else {
			Date now = new Date();
			tripDatePicker.setSelectedDate(now);
			startTimeField.setSelectedDate(now);
			endTimeField.setSelectedDate(now);
			distanceUnitCombo.setSelectedItem(Repository.getInstance().getData().getDefaultDistanceUnit());
		}
		okButton.setText(I18nSupport.getString("common.action.create"));
	}
	
	@Override
	protected void doInputAction() {
		Project p = projectSelector.getProject();
		// A new Trip is built rather than reusing prefs. It is passed to saveTrip, stamped with
		// the current time and then added to project p.
		Trip trip = new Trip();
		saveTrip(trip);
		trip.setCreated(new Date());
		Repository.getInstance().getDAOAccess().getTripDAO().addTrip(p, trip);
	}	
}
