/*
 * Edits an existing TimeEntryCSVFormat in place: load fills the widgets from it, and on
 * confirmation save writes the widgets back into the same object.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;

import java.awt.Frame;
import java.io.File;

@SuppressWarnings("serial")
public class TimeEntryCSVFormatDialogEdit extends TimeEntryCSVFormatDialogBase {
  
  private TimeEntryCSVFormat editedFormat;
  
  public TimeEntryCSVFormatDialogEdit(Frame owner, File file, TimeEntryCSVFormat format) {
    super(owner, I18nSupport.getString("timeentry.timesheet.action.import.csv.format.edit"), file);
    this.editedFormat = format;
    okButton.setText(I18nSupport.getString("common.action.done"));
    load(format);
  }

  @Override
  protected void doInputAction() {
    save(editedFormat);
  }
}
