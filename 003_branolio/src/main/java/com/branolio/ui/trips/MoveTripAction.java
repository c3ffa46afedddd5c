/*
 * Moves one trip or a list of trips, given as the first argument, through a dialog shown over the
 * current frame. If Trip.hasInvoiced reports any of them as invoiced, the move is refused with a
 * warning instead. The warning text depends on whether one trip or several were passed.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MoveTripAction extends BaseAction {

  public MoveTripAction() {
    super(I18nSupport.getString("trip.action.move"));
    putValue(Action.SMALL_ICON, null);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void actionPerformed(ActionEvent ae) {
    List<Trip> trips = new ArrayList<Trip>();
    // No arguments means no action, and arguments is reset after reading so an old selection is
    // not reused. A single Trip is wrapped in a new list, a List is used as given, and any other
    // type leaves the list empty.
    if (arguments != null && arguments.length > 0) {
      if (arguments[0] instanceof Trip) {
        trips.add((Trip) arguments[0]);
      } else if (arguments[0] instanceof List) {
        trips = (List) arguments[0];
      }
      arguments = null;
    } else {
      return;
    }

    JFrame window = WindowManager.getInstance().getCurrentFrame();
    if (!Trip.hasInvoiced(trips)) {
      MoveTripsDialog dialog = new MoveTripsDialog(window, trips, Repository.getInstance().getDAOAccess());
      dialog.pack();
      dialog.setLocationRelativeTo(window);
      dialog.setVisible(true);
    } else {
      String message;
      // Exactly one trip gets the same wording as the edit action's warning; any other count gets
      // the plural wording.
      if (trips.size() == 1) {
        message = I18nSupport.getString("trip.message.editwarning");
      } else {
        message = I18nSupport.getString("trip.message.editmultiplewarning");
      }
      JOptionPane.showMessageDialog(window, message, I18nSupport.getString("trip.action.move"), JOptionPane.WARNING_MESSAGE);
    }
  }
}
