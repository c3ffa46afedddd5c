package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;

import java.awt.Dialog;
import java.util.Date;

/**
 * Rate input dialog.
 */
public class NewRateDialog extends TripRateDialog {

    /**
     * Stays null until doInputAction runs. createRate returns it as found after the dialog closes,
     * so it is null when doInputAction never ran.
     */
    private TripRate rate;

    /**
     * Creates rate input dialog.
     * 
     * @param owner
     *            Owner.
     * @param unit
     *            Distance unit.
     */
    public NewRateDialog(Dialog owner, DistanceUnit unit) {
        super(owner, I18nSupport.getString("trip.rate.action.new"), true); //$NON-NLS-1$
        // Set unit.
        distanceUnitBox.setSelectedItem(unit);
        // Hide enabled box.
        enabledBox.setVisible(false);
        // Change text.
        okButton.setText(I18nSupport.getString("common.action.create")); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doInputAction() {
        // Create rate.
        rate = new TripRate();
        // Store.
        saveRate(rate);
        // Creator.
        rate.setCreated(new Date());
        // Creation time and creator are the current time and the current repository person. They
        // are set after saveRate.
        rate.setCreator(Repository.getInstance().getPerson());
    }

    /**
     * Creates new trip rate.
     * 
     * @param owner
     *            Owner.
     * @param unit
     *            Distance unit.
     * @return Created rate.
     */
    public static TripRate createRate(Dialog owner, DistanceUnit unit) {
        // Create dialog.
        NewRateDialog dialog = new NewRateDialog(owner, unit);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        // Reading rate right after this assumes setVisible blocks until the dialog closes.
        dialog.setVisible(true);
        // Return rate.
        return dialog.rate;
    }
}
