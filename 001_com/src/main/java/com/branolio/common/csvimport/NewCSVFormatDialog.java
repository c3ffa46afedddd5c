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
    // The file name must contain ".csv". Otherwise indexOf returns -1 and substring throws.
    nameField.setText(file.getName().substring(0, file.getName().indexOf(".csv")));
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
