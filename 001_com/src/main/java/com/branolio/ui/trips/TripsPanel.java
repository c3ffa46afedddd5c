/*
 * Describes the trips view by its localized title, given position and TripListPanel class.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.ui.ViewType;

public class TripsPanel extends ViewType {
    public TripsPanel(int position) {
        super(I18nSupport.getString("trips"), position, TripListPanel.class);
    }
}
