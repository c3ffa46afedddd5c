package com.branolio.ui.thirdparty.timesheet;

import java.awt.Frame;
import java.io.File;

@SuppressWarnings("serial")
public class TimeEntryCSVFormatDialogEdit extends TimeEntryCSVFormatDialogBase {
  
  /**
   * Same instance that was passed in. Confirming the dialog overwrites its fields in place.
   */
  private TimeEntryCSVFormat editedFormat;
  
  public TimeEntryCSVFormatDialogEdit(Frame owner, File file, TimeEntryCSVFormat format) {
    super(owner, com.branolio.common.A_2.E("timeentry.timesheet.action.import.csv.format.edit"), file);
    this.editedFormat = format;
    okButton.setText(com.branolio.common.A_2.E("common.action.done"));
    // Called after super so the boxes exist and their column models are filled before selections
    // are made.
    load(format);
  }

  @Override
  protected void doInputAction() {
    save(editedFormat);
  }
}
