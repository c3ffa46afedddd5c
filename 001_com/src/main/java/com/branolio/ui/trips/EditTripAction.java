package com.branolio.ui.trips;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Person;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Allows to edit selected trip.
 */
public class EditTripAction extends BaseAction {

    /**
     * Creates edit selected trip action.
     */
    public EditTripAction() {
        super(I18nSupport.getString("trip.action.edit")); //$NON-NLS-1$
        // No small icon.
        putValue(SMALL_ICON, null);
    }

    /**
     * Check can edit.
     * 
     * @param selectedTrips
     *            Selected trips.
     * @return <code>true</code> if selected trip can be edited or <code>false</code> otherwise.
     */
    public static boolean canEditTrip(List<Trip> selectedTrips) {
        // Make sure 1 item is selected.
        if (selectedTrips.size() != 1) {
            return false;
        }
        // Get trip.
        Trip editedTrip = selectedTrips.get(0);
        if (editedTrip.isInvoiced()) {
            return false;
        }
        Person admin = Repository.getInstance().getPerson();
        // Make sure user's rights are ok.
        if (!admin.isAdmin() && !editedTrip.isCreator(admin)) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Trip t = null;
        if (arguments != null && arguments.length > 0) {
            // Only the first selected object is used, and it must be a Trip.
            t = (Trip) arguments[0];
            // Release.
            arguments = null;
            JFrame frame = WindowManager.getInstance().getActiveFrame();
            Person person = Repository.getInstance().getPerson();
            // Make sure user's rights are ok.
            if (!person.isAdmin() && !t.isCreator(person)) {
                // Warn about admin rights.
                if (JOptionPane.showConfirmDialog(frame,
                        I18nSupport.getString("trip.message.ownereditquestion"), //$NON-NLS-1$
                        I18nSupport.getString("trip.action.edit"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { //$NON-NLS-1$
                    // Edit.
                    TripDialog dlg = new TripDialog(frame, t);
                    dlg.pack();
                    dlg.setLocationRelativeTo(frame);
                    dlg.setVisible(true);
                }
                return;
            }
            // Ask before editing an invoiced trip.
            if (t.isInvoiced()) {
                if (JOptionPane.showConfirmDialog(frame,
                        I18nSupport.getString("trip.message.editquestion"), //$NON-NLS-1$
                        I18nSupport.getString("trip.action.edit"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { //$NON-NLS-1$
                    // Edit.
                    TripDialog dlg = new TripDialog(frame, t);
                    dlg.pack();
                    dlg.setLocationRelativeTo(frame);
                    dlg.setVisible(true);
                }
                return;
            }
            // Edit.
            EditTripDialog dlg = new EditTripDialog(frame, t);
            dlg.pack();
            dlg.setLocationRelativeTo(frame);
            dlg.setVisible(true);
        }
    }
}
