/*
 * Styles the date picker like a combo box: createUI hands out a new instance, and createDefaults
 * pairs each DatePicker font and colour key with the current ComboBox value from UIManager.
 */
package com.branolio.common.swing.calendar;

import com.standbysoft.component.date.swing.plaf.basic.BasicDatePickerUI;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class DatePickerComboUI extends BasicDatePickerUI {

    public static ComponentUI createUI(JComponent c) {
        return new DatePickerComboUI();
    }
    
    protected Object[] createDefaults() {
        return new Object[] {
                "DatePicker.font", UIManager.getFont("ComboBox.font"), //$NON-NLS-1$
                "DatePicker.foreground", UIManager.getColor("ComboBox.foreground"),  //$NON-NLS-1$//$NON-NLS-2$
                "DatePicker.background", UIManager.getColor("ComboBox.background") };  //$NON-NLS-1$//$NON-NLS-2$
    }

}
