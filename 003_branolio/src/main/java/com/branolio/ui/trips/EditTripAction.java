/*
 * Opens the single-trip editor for the trip passed as the first argument. If that trip is already
 * invoiced, it only shows a warning over the current frame.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Trip;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class EditTripAction extends BaseAction {

  public EditTripAction() {
    super(I18nSupport.getString("trip.action.edit"));
    putValue(Action.SMALL_ICON, null);
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    Trip trip = null;
    // Without arguments nothing happens, and the argument array is cleared after use. The first
    // argument is cast straight to Trip, unlike the tag and move actions, which also accept a
    // list.
    if (arguments != null && arguments.length > 0) {
      trip = (Trip) arguments[0];
      arguments = null;
    } else {
      return;
    }

    JFrame window = WindowManager.getInstance().getCurrentFrame();
    // Invoiced trips are not opened for editing. The warning's title reuses the action's own
    // label.
    if (trip.isInvoiced()) {
      JOptionPane.showMessageDialog(window, I18nSupport.getString("trip.message.editwarning"), I18nSupport.getString("trip.action.edit"),
          JOptionPane.WARNING_MESSAGE);
    } else {
      EditTripDialog dialog = new EditTripDialog(window, trip);
      dialog.pack();
      dialog.setLocationRelativeTo(window);
      dialog.setVisible(true);
    }
  }
}
