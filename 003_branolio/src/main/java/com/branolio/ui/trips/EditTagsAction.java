/*
 * Opens the tag editor for one trip or a list of trips passed as the action's first argument and
 * shows it over the current frame. The dialog gets every tag known to the trip DAO, so it can
 * offer tags the chosen trips do not carry yet.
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

public class EditTagsAction extends BaseAction {

  public EditTagsAction() {
    super(I18nSupport.getString("tags.action.edit"));
    putValue(Action.SMALL_ICON, null);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    List<Trip> trips = new ArrayList<Trip>();
    // Without arguments the action does nothing. The arguments are cleared after reading so a
    // later call does not reuse an old selection.
    if (arguments != null && arguments.length > 0) {
      if (arguments[0] instanceof Trip) {
        trips.add((Trip) arguments[0]);
      } else if (arguments[0] instanceof List) {
        // A list argument replaces the empty list outright. Any other argument type leaves the
        // list empty, and the dialog is still shown with it.
        trips = (List) arguments[0];
      }
      arguments = null;
    } else {
      return;
    }

    JFrame window = WindowManager.getInstance().getCurrentFrame();
    EditTagsDialog dialog = new EditTagsDialog(window, Repository.getInstance().getDAOAccess().getTripDAO().getTags(), trips,
        Repository.getInstance().getDAOAccess());
    dialog.pack();
    dialog.setLocationRelativeTo(window);
    dialog.setVisible(true);
  }
}
