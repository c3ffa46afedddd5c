/*
 * Edits an existing CSV format in place. The constructor loads the given format into the controls
 * after the base has read the sample file. doInputAction writes the controls back into that same
 * object, so the caller's reference sees the changes.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;

import java.awt.Frame;
import java.io.File;

public class TimeEntryCSVFormatDialogEdit extends TimeEntryCSVFormatDialogBase {

    private TimeEntryCSVFormat editedFormat;

    public TimeEntryCSVFormatDialogEdit(Frame owner, File inputSampleFile,
            TimeEntryCSVFormat c) {
        super(owner, I18nSupport
                .getString("timeentry.timesheet.action.import.csv.format.edit"),
                inputSampleFile);
        this.editedFormat = c;

        okButton.setText(I18nSupport.getString("common.action.done"));
        load(c);
    }

    @Override
    protected void doInputAction() {
        save(editedFormat);
    }

}
