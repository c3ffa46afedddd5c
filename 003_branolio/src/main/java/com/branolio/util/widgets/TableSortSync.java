/*
 * Persists a JTable's sort column and direction in two Settings entries and restores them later.
 * bindSortListener makes every sorter change call saveSortState. restoreSortState reads the two
 * ints and applies a single sort key, which, with a bound listener, immediately saves the same
 * values again. The table must already have a RowSorter.
 */
package com.branolio.util.widgets;

import com.branolio.common.settings.Setting;
import com.branolio.common.settings.Settings;

import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

public class TableSortSync {

    public static void bindSortListener(final JTable table,
            final Setting columnSetting, final Setting orderSetting) {
        
        table.getRowSorter().addRowSorterListener(new RowSorterListener() {

            public void sorterChanged(RowSorterEvent e) {
                saveSortState(table, columnSetting, orderSetting);
            }
        });
    }

    public static void saveSortState(JTable table,
            Setting columnSetting, Setting orderSetting) {
        
        RowSorter rowSorter = table.getRowSorter();
        int column = 0;
        int order = 0;
        // Only the first sort key is stored. With no sort keys, column 0 and order 0 (unsorted)
        // are saved.
        if (!rowSorter.getSortKeys().isEmpty()) {
            RowSorter.SortKey sortKey = (RowSorter.SortKey)rowSorter.getSortKeys().get(0);
            column = sortKey.getColumn();
            order = toSortValue(sortKey.getSortOrder());
        }
        Settings settings = Settings.getInstance();
        settings.setValue(columnSetting, new Integer(column));
        settings.setValue(orderSetting, new Integer(order));
    }    
    
    public static void restoreSortState(JTable table,
            Setting columnSetting, Setting orderSetting) {
                        
        Settings settings = Settings.getInstance();
        int column = settings.getInt(columnSetting);
        int order = settings.getInt(orderSetting);
        
        // For example, stored column 3 and order -1 restore as a descending sort on model column
        // 3.
        table.getRowSorter().setSortKeys(
                Arrays.asList(new RowSorter.SortKey(column, toSortOrder(order))));
    }    

    private static SortOrder toSortOrder(int value) {
        // Any positive value means ascending and any negative value descending, so this accepts
        // more than the 1, 0 and -1 that toSortValue writes.
        if (value > 0) {
            return SortOrder.ASCENDING;
        } else if (value == 0) {
            return SortOrder.UNSORTED;
        } else {
            return SortOrder.DESCENDING;
        }        
    }
    
    private static int toSortValue(SortOrder sortOrder) {
        if (sortOrder.equals(SortOrder.ASCENDING)) {
            return 1;
        } else if (sortOrder.equals(SortOrder.UNSORTED)) {
            return 0;
        } else {
            return -1;
        }
    }    
}
