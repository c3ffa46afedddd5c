/*
 * Moves trips to another project through MoveTripsDialog after checking that the current user may.
 * canMove answers the same question without dialogs: it refuses an empty list, any invoiced trip,
 * and, for non-admins, any trip created by someone else. actionPerformed takes a single trip or a
 * list from the arguments set before the call and clears them. It then shows a singular or plural
 * warning when a check fails, and otherwise shows the move dialog.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.BaseObject;
import com.branolio.data.Person;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TripMoveAction extends BaseAction {
   public TripMoveAction() {
      super(I18nSupport.getStringWithEllipsis("trip.action.move"));
      // Puts a null small icon on the action, so it carries no icon.
      this.putValue("SmallIcon", null);
   }

   public static boolean canMove(List<Trip> trips) {
      // The empty check comes first, so the invoicing and ownership checks never see an empty
      // list; the order of the other two does not change the result.
      if (trips.isEmpty()) return false;
      if (Trip.hasInvoiced(trips)) return false;
      Person person = Repository.getInstance().getPerson();
      if (!person.isAdmin() && BaseObject.hasCreatedByOthers(person, trips)) return false;
      return true;
   }

   public void actionPerformed(ActionEvent e) {
      List trips = new ArrayList();
      // Without arguments nothing happens. The arguments are cleared after one use, so a second
      // trigger needs new arguments.
      if (this.arguments != null && this.arguments.length > 0) {
         if (this.arguments[0] instanceof Trip) {
            trips.add((Trip) this.arguments[0]);
         } else if (this.arguments[0] instanceof List) {
            // The given list is used as is, not copied, and it is passed on to the dialog.
            trips = (List) this.arguments[0];
         }

         this.arguments = null;
         JFrame frame = WindowManager.getInstance().getActiveFrame();
         Person person = Repository.getInstance().getPerson();
         // Ownership is checked before invoicing, so a non-admin gets the owner warning even when
         // the trips are also invoiced.
         if (!person.isAdmin() && BaseObject.hasCreatedByOthers(person, trips)) {
            if (trips.size() == 1) {
               JOptionPane.showMessageDialog(frame, I18nSupport.getString("trip.message.ownereditwarning"), I18nSupport.getString("trip.action.move"), JOptionPane.WARNING_MESSAGE);
            } else {
               JOptionPane.showMessageDialog(frame, I18nSupport.getString("trip.message.ownereditmultiplewarning"), I18nSupport.getString("trip.action.move"), JOptionPane.WARNING_MESSAGE);
            }

         } else if (Trip.hasInvoiced(trips)) {
            if (trips.size() == 1) {
               JOptionPane.showMessageDialog(frame, I18nSupport.getString("trip.message.editwarning"), I18nSupport.getString("trip.action.move"), JOptionPane.WARNING_MESSAGE);
            } else {
               JOptionPane.showMessageDialog(frame, I18nSupport.getString("trip.message.editmultiplewarning"), I18nSupport.getString("trip.action.move"), JOptionPane.WARNING_MESSAGE);
            }

         } else {
            MoveTripsDialog dialog = new MoveTripsDialog(frame, trips, Repository.getInstance().getDAOAccess());
            dialog.pack();
            dialog.setLocationRelativeTo(frame);
            dialog.setVisible(true);
         }
      }

   }
}
