/*
 * Shows one item's rows in a striped table backed by a TimeEntryTableModel. showItem hands the
 * item to the model and resizes the columns, and refresh asks the model to reload. Custom
 * renderers write project names, task names and interval durations, and write N/A for null.
 */
package com.branolio.ui.item;

import com.branolio.common.lang.DurationFormat;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Item;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.timing.Interval;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

class ItemTable extends StripedTable {

  private TimeEntryTableModel model = new TimeEntryTableModel();

  public ItemTable() {
    setModel(model);
    setPreferredScrollableViewportSize(new Dimension(600, 100));
    registerRenderers();
    // Starts sorted ascending on model column index 1, the second column.
    getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(1, SortOrder.ASCENDING)));
  }

  public void showItem(Item item) {
    model.setItem(item);
    TableColumnManager.autoSizeAllColumns(this);
    // Columns are first fitted to their content, then column index 3 is widened to take the
    // leftover width.
    TableColumnManager.stretchColumnAt(this, 3);
  }

  public void refresh() {
    model.refresh();
  }

  private void registerRenderers() {
    setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {

      @Override
      protected void setValue(Object value) {
        setText(value == null ? "N/A" : ((Project) value).getName());
      }
    });

    setDefaultRenderer(Task.class, new DefaultTableCellRenderer() {

      @Override
      protected void setValue(Object value) {
        setText(value == null ? "N/A" : ((Task) value).getName());
      }
    });

    setDefaultRenderer(Interval.class, new DefaultTableCellRenderer() {

      @Override
      protected void setValue(Object value) {
        // The elapsed time is divided by 1000 with integer division before formatting, so 90500
        // becomes 90 and the remainder is dropped. The text is right-aligned.
        setText(value == null ? "N/A" : DurationFormat
            .formatClock(((Interval) value).getElapsedTime() / 1000L, false));
        setHorizontalAlignment(RIGHT);
      }
    });
  }
}
