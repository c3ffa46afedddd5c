package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;

import java.awt.Frame;
import java.util.Date;

/**
 * The dialog used to change trip data.
 *
 */
@SuppressWarnings("serial")
public class EditTripDialog extends AbstractTripEditor {

  /** The trip to update. */
  private Trip trip;

  /**
   * Creates a new trip edit dialog.
   *
   * @param parent the parent frame
   * @param trip the trip to edit
   */
  public EditTripDialog(Frame parent, Trip trip) {
    super(parent, I18nSupport.getString("trip.action.edit"), true);

    // initialize fields
    this.trip = trip;
    loadTrip(trip);

    okButton.setText(I18nSupport.getString("common.action.done"));
  }

  /**
   * The update date is set before persist so the stored trip carries it. moveTrip runs only when
   * the selected project is a different instance, since != compares references.
   */
  @Override
  protected void doInputAction() {
    // get changes
    saveTrip(trip);

    // update modification date
    trip.setUpdated(new Date());

    // update data
    Repository.getInstance().getDAOAccess().getTripDAO().persist(trip);

    // check if the project has changed
    Project oldProject = trip.getProject();
    Project newProject = projectSelector.getProject();
    if (oldProject != newProject) {
      // remove the trip from old project and link it to the new project
      Repository.getInstance().getDAOAccess().getTripDAO().moveTrip(trip, newProject);
    }
  }

}
