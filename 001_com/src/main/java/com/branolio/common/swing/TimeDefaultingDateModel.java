/*
 * Date model whose getDate first fills an unset minute with 0 and, where the AM/PM field is in use
 * but unset, fills it with AM.
 */
package com.branolio.common.swing;

import com.standbysoft.component.date.DefaultDateModel;

import java.util.Calendar;
import java.util.Date;

public class TimeDefaultingDateModel extends DefaultDateModel {

	public TimeDefaultingDateModel() {
		super();
	}
	
	@Override
	public Date getDate() {
		if(!this.isSet(Calendar.MINUTE)) {
			this.set(Calendar.MINUTE, 0);
		}
		if(this.isUsed(Calendar.AM_PM) && !this.isSet(Calendar.AM_PM)) {
			this.set(Calendar.AM_PM, Calendar.AM);
		}
		return super.getDate();
	}

}
