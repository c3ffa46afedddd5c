/*
 * Modal dialog that edits an existing trip in place and saves it through the trip DAO. The
 * constructor fills the fields from the trip and subscribes a TripListener to the trip DAO. Both
 * the save path (doInputAction) and the cancel path unsubscribe that listener. While the dialog is
 * open, DAO events about the same trip, matched by UUID, either close the dialog or offer to
 * reload the fields.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.TripDAOEvent;
import com.branolio.repository.dao.event.TripDAOListener;

import java.awt.Frame;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class EditTripDialog extends TripDialogBase {
	private Trip trip;
	private TripDAOListener tripListener;
	
	public EditTripDialog(Frame theParent, Trip theTrip) {
		super(theParent, I18nSupport.getString("trip.action.edit"), true);
		trip = theTrip;
		populateFields(theTrip);
		okButton.setText(I18nSupport.getString("common.action.done"));
		tripListener = new TripListener();
		Repository.getInstance().getDAOAccess().getTripDAO().addTripDAOListener(tripListener);
		restoreDescriptionSize();
	}
	
	@Override
	protected void doInputAction() {
		// Unsubscribing first keeps events raised by the persist and move below from reaching this
		// dialog's own listener and prompting about its own save.
		Repository.getInstance().getDAOAccess().getTripDAO().removeTripDAOListener(tripListener);
		updateTrip(trip);
		trip.setUpdated(new Date());
		Repository.getInstance().getDAOAccess().getTripDAO().persist(trip);
		// Handle project change
		Project currentProject = trip.getProject();
		Project updatedProject = projectPicker.getProject();
		// Projects are compared by reference, so moveTrip runs only when the picker holds a
		// different Project object than the trip.
		if (currentProject != updatedProject) {
			Repository.getInstance().getDAOAccess().getTripDAO().moveTrip(trip, updatedProject);
		}
	}
	
	@Override
	protected void cancelHandler() {
		Repository.getInstance().getDAOAccess().getTripDAO().removeTripDAOListener(tripListener);
		super.cancelHandler();
	}
	
	class TripListener implements TripDAOListener {
		public void tripAdded(final TripDAOEvent e) {
			// Ignore
		}
		
		public void tripMoved(final TripDAOEvent e) {
			// Ignore
		}
		
		/**
		 * Events can name any trip, so only those whose UUID matches the edited trip are handled;
		 * invokeLater queues the dialog work onto the Swing event thread.
		 */
		public void tripRemoved(final TripDAOEvent e) {
			if (e.getTrip().getUuid().equals(trip.getUuid())) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(EditTripDialog.this, 
								I18nSupport.getString("trip.message.editdeletedwarning"), 
								EditTripDialog.this.getTitle(), 
								JOptionPane.WARNING_MESSAGE);
						// cancelHandler also unsubscribes this listener before closing the dialog.
						cancelHandler();
					}
				});
			}
		}
		
		public void tripChanged(final TripDAOEvent e) {
			if (e.getTrip().getUuid().equals(trip.getUuid())) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// If the trip became invoiced while the billable box is unchecked, the
						// edit is abandoned; otherwise the user can overwrite the fields with the
						// changed trip's values or keep the current ones.
						if (e.getTrip().isInvoiced() && !billableCheck.isSelected()) {
							JOptionPane.showMessageDialog(EditTripDialog.this, 
									I18nSupport.getString("trip.message.editinvoiceddwarning"), 
									EditTripDialog.this.getTitle(), 
									JOptionPane.WARNING_MESSAGE);
							cancelHandler();					
						} else {
							int choice = JOptionPane.showConfirmDialog(EditTripDialog.this, 
									I18nSupport.getString("trip.message.editupdatedquestion"),
									EditTripDialog.this.getTitle(), 
									JOptionPane.YES_NO_OPTION);
							if (choice == JOptionPane.YES_OPTION) {
								populateFields(e.getTrip());
							}
						}
					}
				});
			}
		}
		
		/**
		 * An attach event for the edited trip also ends the edit with a warning.
		 */
		public void tripAttached(final TripDAOEvent e) {
			if (e.getTrip().getUuid().equals(trip.getUuid())) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(EditTripDialog.this, 
								I18nSupport.getString("trip.message.editinvoicedwarning"), 
								EditTripDialog.this.getTitle(), 
								JOptionPane.WARNING_MESSAGE);
						cancelHandler();
					}
				});
			}
		}
		
		public void tripDetached(final TripDAOEvent e) {
			// Ignore
		}
	}
}
