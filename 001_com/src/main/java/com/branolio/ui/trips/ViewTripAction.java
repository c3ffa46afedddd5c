/*
 * Opens TripDialog for the trip passed as the first element of the inherited arguments array,
 * centred over the active frame. The arguments are cleared once read, so each call shows the trip
 * it was given.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Trip;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Allows to view selected trip.
 */
public class ViewTripAction extends BaseAction {

    /**
     * Creates view selected trip action.
     */
    public ViewTripAction() {
        super(I18nSupport.getString("trip.action.view")); //$NON-NLS-1$
        // No small icon.
        putValue(SMALL_ICON, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Trip t = null;
        // Without arguments the action does nothing.
        if (arguments != null && arguments.length > 0) {
            // The first argument is cast straight to Trip, so callers must pass a single trip
            // here, not a list.
            t = (Trip) arguments[0];
            // Release.
            arguments = null;
            // View.
            JFrame frame = WindowManager.getInstance().getActiveFrame();
            // Unlike the edit actions, no rights or invoicing checks run before the dialog opens.
            TripDialog dlg = new TripDialog(frame, t);
            dlg.pack();
            dlg.setLocationRelativeTo(frame);
            dlg.setVisible(true);
        }
    }
}
