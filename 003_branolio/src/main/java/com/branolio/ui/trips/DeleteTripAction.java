/*
 * Deletes the trips given as the action's first argument, which is either a single Trip or a List
 * of trips. If Trip.hasInvoiced reports invoiced trips, it only shows a warning; otherwise it asks
 * for confirmation and removes each trip through the trip DAO. The arguments are cleared once
 * read, so a later invocation cannot reuse them.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Delete trip action.
 *
 */
@SuppressWarnings("serial")
public class DeleteTripAction extends BaseAction {

  public DeleteTripAction() {
    super(I18nSupport.getString("trip.action.delete"));
    // no standard icon for menus
    putValue(Action.SMALL_ICON, null);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    List<Trip> trips = new ArrayList<Trip>();

    // check if there is a trip in arguments
    if (arguments != null && arguments.length > 0) {
      // get first argument
      if (arguments[0] instanceof Trip) {
        trips.add((Trip) arguments[0]);
      }
      // get list from arguments
      else if (arguments[0] instanceof List) {
        // If the argument is neither a Trip nor a List, trips stays empty, and the size checks
        // below take the plural branch.
        trips = (List<Trip>) arguments[0];
      }

      // delete the object from the object map
      arguments = null;

      JFrame frame = WindowManager.getInstance().getCurrentFrame();

      // When hasInvoiced is true, no trip in the list is removed, not even the uninvoiced ones.
      if (!Trip.hasInvoiced(trips)) {
        String message = null;

        if (trips.size() == 1) {
          message = I18nSupport.getString("trip.message.deletequestion");
        }
        else {
          // The trip count is the format argument, so three selected trips pass 3.
          message = I18nSupport.getStringWithFormat("trip.message.deletemultiplequestion",
              new Object[] { trips.size() });
        }
        // Only YES deletes; NO or closing the dialog returns something else and leaves the trips
        // untouched.
        if (JOptionPane.showConfirmDialog(frame, message,
            I18nSupport.getString("trip.action.delete"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
          DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
          for (Trip trip : trips) {
            daoAccess.getTripDAO().removeTrip(trip);
          }
        }
      }
      else {
        String message = null;

        if (trips.size() == 1) {
          message = I18nSupport.getString("trip.message.deletewarning");
        }
        else {
          message = I18nSupport.getString("trip.message.deletemultiplewarning");
        }
        JOptionPane.showMessageDialog(frame, message,
            I18nSupport.getString("trip.action.delete"), JOptionPane.WARNING_MESSAGE);
      }
    }

  }

}
