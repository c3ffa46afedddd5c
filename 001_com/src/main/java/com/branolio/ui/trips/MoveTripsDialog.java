/*
 * Modal dialog that moves a selection of trips to one project. The constructor preselects the
 * project the trips share, if they all share one. The label's property listener repacks the dialog
 * whenever the chosen project changes. isInputValid refuses an empty choice, and doInputAction
 * moves and saves each trip that is not already in the chosen project.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MoveTripsDialog extends OkCancelDialog {
	private ProjectLabel projectField;
	private List<Trip> trips;
	private DAOAccess daoAccess;

	public MoveTripsDialog(Frame theParent, List<Trip> theTrips, DAOAccess theDAOAccess) {
		super(theParent, I18nSupport.getString("trip.action.move"), true);
		trips = theTrips;
		daoAccess = theDAOAccess;
		okButton.setText(I18nSupport.getString("common.action.move"));
		applyProject(commonProject(theTrips));
	}
	
	/**
	 * Needs a non-empty list whose first trip has a project. Returns null as soon as one project
	 * differs; e.g. projects A, A, B give null, while A, A give A.
	 */
	private static Project commonProject(List<Trip> theTrips) {
		Project project = theTrips.get(0).getProject();
		for (int i = 1; i < theTrips.size(); i++) {
			if (!project.equals(theTrips.get(i).getProject()))
				return null;
		}
		return project;
	}
	
	/**
	 * projectField must already exist here, which holds once createContentPanel has run.
	 */
	private void applyProject(Project theProject) {
		projectField.setProject(theProject);
		// Repacking resizes the dialog to fit the newly shown project.
		pack();
	}
	
	protected JPanel createContentPanel() {
		JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));		
		projectField = new ProjectLabel();
		projectField.addPropertyChangeListener("project", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent theEvent) {
				Project project = projectField.getProject();
				applyProject(project);
			}
		});
		
		JPanel result = new JPanel();
		// A right-aligned label column, a 4dlu gap, then the field; only the first of the two rows
		// is filled.
		result.setLayout(new FormLayout("right:pref, 4dlu, fill:pref", "pref, fill:pref"));
		CellConstraints cc = new CellConstraints();
		result.add(projectLabel, cc.xy(1,1));
		result.add(projectField, cc.xy(3,1));
		return result;
	}
	
	@Override
	protected boolean isInputValid() {
		// Check project
		if (projectField.getProject() == null) {
			JOptionPane.showMessageDialog(this, 
					I18nSupport.getString("trip.message.noprojectwarning"), 
					getTitle(), 
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
		
	@Override
	protected void doInputAction() {
		Project project = projectField.getProject();
		for (Trip trip : trips) {
			// Trips already in the target project are neither moved nor saved again; e.g. for
			// trips in A, A and B moved to A, only the B trip changes.
			if (!project.equals(trip.getProject())) {
				daoAccess.getTripDAO().moveTrip(trip, project);
				// Also adjust billing and rate
				if (!project.isBillable() && trip.isBillable()) {
					trip.setBillable(false);
					trip.setRate(null);
				}
				// The move and any billing change are saved with a fresh update time.
				trip.setUpdated(new Date());
				daoAccess.getTripDAO().persist(trip);
			}
		}
	}
}
