package com.branolio.common.csvimport;

import com.branolio.common.I18nSupport;

import java.awt.Dialog;
import java.io.File;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class NewCSVFormatDialog extends AbstractCSVFormatDialog {

  private JComboBox formatBox;

  public NewCSVFormatDialog(Dialog parent, File file, JComboBox formatBox, List<CSVField> fields) {
    super(parent, I18nSupport.getString("common.action.import.csv.format.new"), file, fields);
    // The name is the file name up to its first ".csv" in any case, or the whole file name if it has none.
    nameField.setText(file.getName().replaceFirst("(?is)\\.csv.*$", ""));
    this.formatBox = formatBox;
    okButton.setText(I18nSupport.getString("common.action.create"));
  }

  @Override
  protected void doInputAction() {
    // The new format starts with a comma separator and a double-quote delimiter. applyTo runs
    // before the format is added to the box and selected.
    CSVFormat newFormat = new CSVFormat("", ',', '"');
    applyTo(newFormat);
    ((DefaultComboBoxModel) formatBox.getModel()).addElement(newFormat);
    formatBox.setSelectedItem(newFormat);
  }
}
