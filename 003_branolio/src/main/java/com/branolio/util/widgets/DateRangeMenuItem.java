/*
 * Menu item for one preset DateRange: its label comes from DateRangeSelector.formatRange, and
 * choosing it hands the same range object to the DateRangeChooser as the selected range.
 */
package com.branolio.util.widgets;

import com.branolio.data.DateRange;
import com.branolio.util.dialogs.DateRangeSelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

class DateRangeMenuItem extends JMenuItem {

    public DateRangeMenuItem(final DateRangeChooser chooser, final DateRange range) {
        super(DateRangeSelector.formatRange(range));

        this.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooser.setSelectedRange(range);
            }
        });

    }
}
