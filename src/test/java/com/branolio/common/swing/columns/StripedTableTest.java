package com.branolio.common.swing.columns;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** The program's tables (the timesheet among them) show a time worked as hours and minutes. */
class StripedTableTest {

    @Test
    void aDurationShowsAsAClock() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{Duration.ofMinutes(95)}, {Duration.ofHours(26)}},
                new Object[] {"Time"}) {
            @Override
            public Class<?> getColumnClass(int column) {
                return Duration.class;
            }
        };
        StripedTable table = new StripedTable();
        table.setModel(model);

        assertEquals("01:35", text(table, 0));
        assertEquals("26:00", text(table, 1));
    }

    private static String text(StripedTable table, int row) {
        return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0)).getText();
    }
}
