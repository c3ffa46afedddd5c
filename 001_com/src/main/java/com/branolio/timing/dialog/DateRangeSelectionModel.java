/*
 * Decides whether a date may be picked: null passes only when empty selection is allowed, dates
 * outside the minimum and maximum bounds are rejected, and any other date passes unless disabled.
 */
package com.branolio.timing.dialog;

import com.standbysoft.component.date.DefaultDateSelectionModel;

import java.util.Date;

class DateRangeSelectionModel extends DefaultDateSelectionModel {
	
	@Override
	public boolean isDateSelectable(Date date) {
		if (date==null){
			if (isEmptySelectionAllowed()){
				return true;
			}else{
				return false;
			}
		}
		if (getMinimumAllowed()!=null){
			// Bounds are inclusive, so a date equal to the minimum or maximum stays selectable.
			if (getMinimumAllowed().after(date) && !getMinimumAllowed().equals(date)){
				return false;
			}
		}
		if (getMaximumAllowed()!=null){
			if (getMaximumAllowed().before(date) && !getMaximumAllowed().equals(date)){
				return false;
			}
		}
		return !isDisabled(date);
	}

}
