/*
 * Defines a view tab, titled with the localized timesheet label, that opens TimeEntriesView at the
 * given position.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.ui.ViewType;

public class TimesheetTab extends ViewType {

  public TimesheetTab(int position) {
    super(I18nSupport.getString("timeentry.timesheet"), position, TimeEntriesView.class);
  }

}
