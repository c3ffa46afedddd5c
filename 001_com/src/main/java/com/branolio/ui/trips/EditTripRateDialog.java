/*
 * Edits an existing trip rate: the dialog's fields are filled from the rate at construction, and
 * on confirmation the values are written back, the rate is stamped as updated and the rates table
 * is repainted.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.data.TripRate;

import java.awt.Dialog;
import java.util.Date;

public class EditTripRateDialog extends TripRateDialog {
    private TripRate rate;
    private TripRateTable ratesTable;

    public EditTripRateDialog(Dialog parent, final TripRate rate, TripRateTable ratesTable, boolean lockDistance, boolean lockPrice) {
        super(parent, I18nSupport.getString("trip.rate.action.edit"), true);
        this.rate = rate;
        this.ratesTable = ratesTable;
        
        // The price field is locked only when the distance is locked as well, so lockPrice alone
        // has no effect.
        if (lockDistance) {
            distanceUnitBox.setEnabled(false);
            
            if (lockPrice) {
                priceField.setEnabled(false);
            }
        }
        okButton.setText(I18nSupport.getString("common.action.done"));
        loadRate(rate);
    }


    @Override
    protected void doInputAction() {
        saveRate(rate);
        // saveRate runs first, then the update time is set and the table repaints to show the
        // result.
        rate.setUpdated(new Date());
        this.ratesTable.repaint();
    }
}
