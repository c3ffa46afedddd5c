/*
 * Checks two behaviours of StripedTable. Its renderer shows a Duration as hours and minutes that
 * do not wrap at 24. setSelectedValue selects the row holding a value and scrolls it into view,
 * even when the table is scrolled elsewhere. The second test sizes a scroll pane by hand and lays
 * it out without showing any window, so the visible rectangle can be checked.
 */
package com.branolio.common.swing.columns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** The program's tables (the timesheet among them) show a time worked as hours and minutes. */
class StripedTableTest {

    @Test
    void aDurationShowsAsAClock() {
        // 95 minutes and 26 hours test the minute carry and hours past a day.
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{Duration.ofMinutes(95)}, {Duration.ofHours(26)}},
                new Object[] {"Time"}) {
            @Override
            public Class<?> getColumnClass(int column) {
                return Duration.class;
            }
        };
        StripedTable table = new StripedTable();
        table.setModel(model);

        // 95 minutes is 1 hour 35 minutes, zero-padded to 01:35.
        assertEquals("01:35", text(table, 0));
        // 26 hours stays 26:00 rather than wrapping around to 02:00.
        assertEquals("26:00", text(table, 1));
    }

    @Test
    void aValueSelectedWhileScrolledDownIsScrolledIntoView() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            names.add("client " + i);
        }
        // A model over 100 names with no filter set, so row i holds "client i".
        FilteredTableModel model = new FilteredTableModel() {
            protected String[] createColumnNames() {
                return new String[] { "name" };
            }

            protected Class[] createColumnTypes() {
                return new Class[] { String.class };
            }

            protected Object[] getColumnValue(Object obj) {
                return new Object[] { obj };
            }

            protected List getAllObjects() {
                return names;
            }
        };
        model.refresh();
        StripedTable table = new StripedTable();
        table.setModel(model);
        JScrollPane scrollPane = new JScrollPane(table);
        // The viewport is ten rows tall, far too small to show rows 50 and 80 together.
        scrollPane.setSize(300, 10 * table.getRowHeight());
        // Manual layout gives the viewport its size without a visible window; otherwise the
        // scrolling below would have no effect.
        scrollPane.doLayout();
        scrollPane.getViewport().doLayout();
        // Scrolls to row 50 first, so row 80 starts outside the view.
        table.scrollRectToVisible(table.getCellRect(50, 0, true));

        table.setSelectedValue("client 80");

        // The value is found by content: "client 80" sits at row 80.
        assertEquals(80, table.getSelectedRow());
        Rectangle visible = table.getVisibleRect();
        // Row 80 must lie fully inside the visible rectangle, which the message prints on failure.
        assertTrue(visible.contains(table.getCellRect(80, 0, true)), "row 80 not in " + visible);
    }

    private static String text(StripedTable table, int row) {
        // prepareRenderer fills in the cell's renderer component; the JLabel cast assumes the
        // Duration renderer is label-based.
        return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0)).getText();
    }
}
