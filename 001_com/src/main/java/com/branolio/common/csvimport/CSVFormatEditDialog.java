/*
 * Edits an existing CSVFormat in place. The form is loaded from it on construction and written
 * back into the same object when the input action runs, so the caller sees the changes on the
 * instance it passed.
 */
package com.branolio.common.csvimport;

import com.branolio.common.I18nSupport;

import java.awt.Dialog;
import java.io.File;
import java.util.List;

public class CSVFormatEditDialog extends AbstractCSVFormatDialog {
    private CSVFormat format;

    public CSVFormatEditDialog(Dialog owner, File file, CSVFormat format, List<CSVField> fields) {
        super(owner, I18nSupport.getString("common.action.import.csv.format.edit"), file, fields);
        this.format = format;

        okButton.setText(I18nSupport.getString("common.action.done"));

        // Runs after the superclass constructor has built the form, so all widgets exist.
        populateFrom(format);
    }

    @Override
    protected void doInputAction() {
        applyTo(format);
    }
}
