/*
 * Modal dialog that edits an existing trip rate in place. The constructor loads the rate into the
 * inherited fields and can disable unit or price editing. On confirm, the fields are written back
 * into the same rate object, its updated date is set, and the rate table is repainted.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.data.TripRate;

import java.awt.Dialog;
import java.util.Date;

@SuppressWarnings("serial")
public class TripRateEditDialog extends TripRateDialog {
  private TripRate rate;
  private TripRateTable view;
  
  public TripRateEditDialog(Dialog dialog, TripRate rate, TripRateTable view, boolean lockUnit, boolean lockPrice) {
    super(dialog, I18nSupport.getString("trip.rate.action.edit"), true);
    
    this.rate = rate;
    this.view = view;
    
    // Price locking is checked only inside the unit lock, so lockPrice on its own changes nothing.
    if (lockUnit) {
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
    rate.setUpdated(new Date());
    // Repaint is needed because the rate was changed in place and no table model event is fired
    // here.
    view.repaint();
  }
}
