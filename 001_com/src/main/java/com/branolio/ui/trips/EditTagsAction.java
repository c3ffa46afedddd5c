/*
 * Opens a tag-editing dialog for one or several trips, after checking that the current person may
 * change them. The static canEditTags applies the rule to a selection without showing anything:
 * the selection must not be empty, and a non-admin must not have selected any trip created by
 * someone else. actionPerformed takes its input from the inherited arguments array, which holds
 * either a single Trip or a List of trips, and clears it. It then applies the same rule, showing a
 * warning instead of the dialog when the rule fails. If the rule passes, it opens TripTagsDialog
 * with every tag known to the trip DAO, the chosen trips and the DAO access.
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

/**
 * Allows to edit tags of selected trips.
 */
public class EditTagsAction extends BaseAction {

    /**
     * Creates action.
     */
    public EditTagsAction() {
        // The same localized name is reused below as the title of both warning dialogs.
        super(I18nSupport.getString("tags.action.edit")); //$NON-NLS-1$
        // No small icon.
        putValue(SMALL_ICON, null);
    }

    /**
     * Check can edit tags.
     * 
     * @param selectedTrips
     *            Selected trips.
     * @return <code>true</code> if selected trips can be edited or <code>false</code> otherwise.
     */
    public static boolean canEditTags(List<Trip> selectedTrips) {
        // Make sure any selected.
        if (selectedTrips.isEmpty()) {
            // An empty selection can never be edited, whatever the person's rights.
            return false;
        }
        // Admins pass regardless of ownership; a non-admin fails as soon as one selected trip was
        // created by another person, so a mixed selection of own and foreign trips is refused as a
        // whole.
        Person admin = Repository.getInstance().getPerson();
        // Make sure user's rights are ok.
        if (!admin.isAdmin() && BaseObject.hasCreatedByOthers(admin, selectedTrips)) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Starts empty so that a first argument that is neither a Trip nor a List leaves it empty,
        // and the method then returns at the empty check without showing anything.
        List<Trip> trips = new ArrayList<Trip>();
        if (arguments != null && arguments.length > 0) {
            if (arguments[0] instanceof Trip) {
                trips.add((Trip) arguments[0]);
            } else if (arguments[0] instanceof List) {
                // Raw cast with no check of the element types; the caller's own list object, not a
                // copy, is what ends up in TripTagsDialog.
                trips = (List) arguments[0];
            }
            // Release.
            arguments = null;
            // Make sure any selected.
            if (trips.isEmpty()) {
                return;
            }
            JFrame frame = WindowManager.getInstance().getActiveFrame();
            Person person = Repository.getInstance().getPerson();
            // Make sure user's rights are ok.
            if (!person.isAdmin() && BaseObject.hasCreatedByOthers(person, trips)) {
                // The warning wording follows the count: one trip gets the single-owner message,
                // two or more get the plural message.
                if (trips.size() == 1) {
                    JOptionPane.showMessageDialog(frame,
                            I18nSupport.getString("trip.message.ownereditwarning"), //$NON-NLS-1$
                            I18nSupport.getString("tags.action.edit"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
                } else {
                    JOptionPane.showMessageDialog(frame,
                            I18nSupport.getString("trip.message.ownereditmultiplewarning"), I18nSupport //$NON-NLS-1$
                                    .getString("tags.action.edit"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
                }
                return;
            }
            // Edit.
            TripTagsDialog dlg = new TripTagsDialog(frame, Repository.getInstance().getDAOAccess()
                    .getTripDAO().getTags(), trips, Repository.getInstance().getDAOAccess());
            // pack comes before setLocationRelativeTo so the dialog is centred over the frame
            // using its final size.
            dlg.pack();
            dlg.setLocationRelativeTo(frame);
            dlg.setVisible(true);
        }
    }
}
