/*
 * Deletes one or more trips after checking ownership and invoicing, then asks the user to confirm.
 * The static canDelete applies three rules: the list is not empty, no trip is invoiced, and the
 * user is an admin or created every trip. actionPerformed checks the trips passed in through
 * arguments again and explains any refusal in a warning dialog. Deletion goes through the trip DAO
 * one trip at a time.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.BaseObject;
import com.branolio.data.Person;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DeleteTripsAction extends BaseAction {

	
	public DeleteTripsAction() {
		super(I18nSupport.getString("trip.action.delete"));
		// No icon for this action
		putValue(Action.SMALL_ICON, null);
	}

	/**
	 * Returns true only for a non-empty list with no invoiced trip, where the logged-in person is
	 * an admin or created every trip; e.g. a non-admin selecting two trips, one created by someone
	 * else, gets false.
	 */
	public static boolean canDelete(List<Trip> theTrips) {
		// Disable action if trips list is empty
		if (theTrips.isEmpty())
			return false;
		// Disable action if one or more selected trips are invoiced
		if (Trip.hasInvoiced(theTrips))
			return false;
		// Disable action if one or more selected trips are created by other
		// persons and logged-in person is not an administrator 
		Person loggedPerson = Repository.getInstance().getPerson();
		if (!loggedPerson.isAdmin() && BaseObject.hasCreatedByOthers(loggedPerson, theTrips))
			return false;
		// Else ok
		return true;
	}
	
	@Override
	public void actionPerformed(ActionEvent theEvent) {
		List<Trip> trips = new ArrayList<Trip>();
		// arguments holds either a single Trip or a List of trips; any other value leaves the list
		// empty, and with no arguments nothing happens at all.
		if (arguments != null && arguments.length > 0) {
			if (arguments[0] instanceof Trip) {
				trips.add((Trip)arguments[0]);
			} else if (arguments[0] instanceof List) {
				trips = (List<Trip>)arguments[0];
			}
			// Cleared straight away so a later invocation does not reuse these trips.
			arguments = null;
			JFrame mainFrame = WindowManager.getInstance().getActiveFrame();
			Person loggedPerson = Repository.getInstance().getPerson();
			// Ownership is checked before invoicing, so a non-admin selecting another person's
			// invoiced trip sees the ownership warning.
			if (!loggedPerson.isAdmin() && BaseObject.hasCreatedByOthers(loggedPerson, trips)) {
				if (trips.size() == 1 ) {
					JOptionPane.showMessageDialog(mainFrame, 
							I18nSupport.getString("trip.message.ownerdeletewarning"), 
							I18nSupport.getString("trip.action.delete"),
							JOptionPane.WARNING_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(mainFrame, 
							I18nSupport.getString("trip.message.ownerdeletemultiplewarning"), 
							I18nSupport.getString("trip.action.delete"),
							JOptionPane.WARNING_MESSAGE);
				}
			} else if (Trip.hasInvoiced(trips)) {
				if (trips.size() == 1 ) {
					JOptionPane.showMessageDialog(mainFrame, 
							I18nSupport.getString("trip.message.deletewarning"), 
							I18nSupport.getString("trip.action.delete"),
							JOptionPane.WARNING_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(mainFrame, 
							I18nSupport.getString("trip.message.deletemultiplewarning"), 
							I18nSupport.getString("trip.action.delete"),
							JOptionPane.WARNING_MESSAGE);
				}
			} else {
				String question = null;
				if (trips.size() == 1) {
					question = I18nSupport.getString("trip.message.deletequestion");
				} else {
					// For three selected trips, the count 3 is passed as the format argument of
					// the question.
					question = I18nSupport.getStringWithFormat("trip.message.deletemultiplequestion", new Object[] {trips.size()});
				}
				int choice = JOptionPane.showConfirmDialog(mainFrame, 
						question,
						I18nSupport.getString("trip.action.delete"), 
						JOptionPane.YES_NO_OPTION);
				// Trips are removed only after a Yes answer; No or closing the dialog leaves them
				// untouched.
				if (choice == JOptionPane.YES_OPTION) {
					DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
					for (Trip trip : trips) {
						daoAccess.getTripDAO().removeTrip(trip);
					}
				}
			}
		}
	}
	
}
