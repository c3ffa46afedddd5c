/*
 * Renders task categories in a list. A null value shows the localized "none" text. Otherwise the
 * label shows the category name, and the price per unit is appended when the category is billable
 * and its business has billing enabled.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.data.TaskCategory;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * List cell renderer for Task Categories (with prices)
 */
class TaskCategoryRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(final JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass sets up selection and focus styling on the label, and only its text is
        // replaced below.
        JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (null == value) {
            lbl.setText(I18nSupport.getString("task.category.none"));
        }
        else {
            TaskCategory cat = (TaskCategory) value;
            String labelText = cat.getName();

            if (cat.getBillable() && cat.getBusiness().isBillingEnabled()) {
                // A category named Design with price P and unit U is shown as "Design (P / U)".
                labelText += " (" + cat.getPrice() + " / " + cat.getUnitOfMeasure() + ")";
            }
            lbl.setText(labelText);
        }

        return lbl;
    }

}
