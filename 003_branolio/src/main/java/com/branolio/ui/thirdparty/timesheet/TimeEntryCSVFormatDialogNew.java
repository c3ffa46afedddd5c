/*
 * Creates a CSV format, with blank controls except for a name taken from the sample file.
 * doInputAction fills a fresh format from the controls, appends it to the caller's combo box and
 * selects it.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;

import java.awt.Frame;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class TimeEntryCSVFormatDialogNew extends TimeEntryCSVFormatDialogBase {

    private JComboBox formatCombo;

    public TimeEntryCSVFormatDialogNew(Frame owner, File inputSampleFile,
            JComboBox cformatCombo) {
        super(owner, I18nSupport
                .getString("timeentry.timesheet.action.import.csv.format.new"),
                inputSampleFile);
        this.formatCombo = cformatCombo;
        this.okButton.setText(I18nSupport.getString("common.action.create"));
    }

    @Override
    protected void doInputAction() {
        TimeEntryCSVFormat newFormat = new TimeEntryCSVFormat();
        save(newFormat);
        ((DefaultComboBoxModel) formatCombo.getModel()).addElement(newFormat);
        formatCombo.setSelectedItem(newFormat);
    }

}
