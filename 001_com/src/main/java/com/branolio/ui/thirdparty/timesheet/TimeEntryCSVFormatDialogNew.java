/*
 * Creates a TimeEntryCSVFormat from the widgets on confirmation and adds it to the caller's combo
 * box, where it is selected.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;

import java.awt.Frame;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class TimeEntryCSVFormatDialogNew extends TimeEntryCSVFormatDialogBase {
  
  private JComboBox formatBox;
  
  public TimeEntryCSVFormatDialogNew(Frame owner, File file, JComboBox formatComboBox) {
    super(owner, I18nSupport.getString("timeentry.timesheet.action.import.csv.format.new"), file);
    this.formatBox = formatComboBox;
    okButton.setText(I18nSupport.getString("common.action.create"));
  }

  @Override
  protected void doInputAction() {
    TimeEntryCSVFormat newFormat = new TimeEntryCSVFormat();
    save(newFormat);
    ((DefaultComboBoxModel)formatBox.getModel()).addElement(newFormat);
    formatBox.setSelectedItem(newFormat);
  }
}
