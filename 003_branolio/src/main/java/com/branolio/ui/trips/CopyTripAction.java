/*
 * Action that duplicates the trip given as its first argument and adds the copy to that trip's own
 * project through the repository's trip DAO.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class CopyTripAction extends BaseAction {
  public CopyTripAction() {
    super(I18nSupport.getString("trip.action.copy"));
    
    putValue(SMALL_ICON, null);
  }
  
  @Override
  public void actionPerformed(ActionEvent event) {
    Trip trip = null;
    if (arguments != null && arguments.length > 0) {
      trip = (Trip) arguments[0];
      // Clearing arguments uses them up, so firing again without new arguments does nothing.
      arguments = null;
      Repository.getInstance().getDAOAccess().getTripDAO().addTrip(trip.getProject(), trip.makeCopy());
    }
  }
}
