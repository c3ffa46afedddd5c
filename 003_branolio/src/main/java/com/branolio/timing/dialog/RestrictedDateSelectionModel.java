/*
 * Decides whether a date is selectable: null only when an empty selection is allowed, otherwise
 * within the optional minimum and maximum bounds and not disabled.
 */
package com.branolio.timing.dialog;

import com.standbysoft.component.date.DefaultDateSelectionModel;

import java.util.Date;

class RestrictedDateSelectionModel extends DefaultDateSelectionModel {
	
	/**
	 * @see com.standbysoft.component.date.DateSelectionModel#isDateSelectable(java.util.Date)
	 */
	public boolean isDateSelectable(Date date) {
		if( date == null ) {
			if( isEmptySelectionAllowed() )
				return true;
			else
				return false;
		}

		// The bounds are inclusive: a date equal to the minimum or the maximum passes.
		if( getMinimumAllowed() != null && getMinimumAllowed().after(date) && !getMinimumAllowed().equals(date) )
			return false;

		if( getMaximumAllowed() != null && getMaximumAllowed().before(date) && !getMaximumAllowed().equals(date) )
			return false;

		if( isDisabled(date) )
			return false;

		return true;
	}

}
