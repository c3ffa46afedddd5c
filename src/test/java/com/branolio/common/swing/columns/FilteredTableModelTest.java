/*
 * Checks FilteredTableModel through the Words subclass, which draws rows from a plain list.
 * refresh loads the rows. setFilter narrows them, and add, remove and update keep the visible rows
 * in step with the filter. Insert and delete events report the affected row.
 */
package com.branolio.common.swing.columns;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.common.filter.Filter2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

class FilteredTableModelTest {

    /**
     * Supplies column names and types, turns a row object into cells, and provides the source list
     * that refresh reads.
     */
    static class Words extends FilteredTableModel {
        final List<String> source = new ArrayList<String>(Arrays.asList("apple", "banana", "avocado"));

        protected String[] createColumnNames() {
            return new String[] { "word", "length" };
        }

        protected Class[] createColumnTypes() {
            return new Class[] { String.class, Integer.class };
        }

        protected Object[] getColumnValue(Object obj) {
            // Column 0 is the word and column 1 its length.
            return new Object[] { obj, ((String) obj).length() };
        }

        protected List getAllObjects() {
            return source;
        }
    }

    /**
     * Matches words that start with "a"; the constructor arguments are passed as they stand.
     */
    static final Filter2 STARTS_WITH_A = new Filter2(99, "test") {
        public boolean matches(Object value) {
            return ((String) value).startsWith("a");
        }
    };

    @Test
    void addsRemovesAndFiltersRows() {
        Words model = new Words();
        List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        model.addTableModelListener(events::add);
        model.refresh();
        assertEquals(3, model.getRowCount());
        // Row 1 is "banana", which has 6 letters.
        assertEquals(6, model.getValueAt(1, 1));

        model.setFilter(STARTS_WITH_A);
        // Filtering keeps the source order: apple before avocado.
        assertEquals(Arrays.asList("apple", "avocado"), model.getObjects());

        events.clear();
        // "cherry" fails the filter and "apple" is already shown, so neither adds a row or fires
        // an event.
        model.add("cherry");
        model.add("apple");
        assertEquals(2, model.getRowCount());
        assertTrue(events.isEmpty());

        // A matching new word is appended at the end: row 2, announced by a single insert event.
        model.add("apricot");
        assertEquals("apricot", model.getRowValue(2));
        assertEquals(TableModelEvent.INSERT, events.get(0).getType());
        assertEquals(2, events.get(0).getFirstRow());

        // Removing "apple" from row 0 shifts the others up and fires a delete for row 0.
        model.remove("apple");
        assertEquals(Arrays.asList("avocado", "apricot"), model.getObjects());
        assertEquals(TableModelEvent.DELETE, events.get(1).getType());
        assertEquals(0, events.get(1).getFirstRow());

        // update of a matching word that is not yet shown adds it, making 3 rows.
        model.update("almond");
        assertEquals(3, model.getRowCount());
        // update of a word that fails the filter leaves the row count at 3.
        model.update("berry");
        assertEquals(3, model.getRowCount());

        // After switching to ANY, the row count is still 3.
        model.setFilter(Filter2.ANY);
        assertEquals(3, model.getRowCount());
    }
}
