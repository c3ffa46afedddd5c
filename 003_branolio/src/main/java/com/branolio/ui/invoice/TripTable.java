/*
 * Striped table that lists trips through a selection model, showing projects by name. setTrips
 * must be called before the other methods: it builds a model with every trip selected, installs
 * it, sizes the columns and sorts by column 2 ascending. selectAll, deselectAll and
 * getSelectedTrips delegate to that model.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Project;
import com.branolio.data.Trip;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

class TripTable extends StripedTable {

    private TripSelectionTableModel model;

    public TripTable() {
        setPreferredScrollableViewportSize(new Dimension(850, 100));
        registerRenderers();
    }
    /**
     * Registra los diversos manejadores de columna para cada
     * tipo de clase.
     */
    private void registerRenderers() {
        // Proyecto
        setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {
            protected void setValue(Object value) {
                setText(value == null ? "N/A" : ((Project) value).getName());
            }
        });
    }
    public void setTrips(List<Trip> trips) {
        // Each call builds a new model, so selections made for an earlier list are dropped.
        model = new TripSelectionTableModel(trips);
        model.selectAll();
        setModel(model);
        TableColumnManager.autoSizeAllColumns(this);
        // After every column is auto-sized, column 3 is stretched to take the leftover width.
        TableColumnManager.stretchColumnAt(this, 3);
        getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(2, SortOrder.ASCENDING)));
    }
    public void selectAll() {
        model.selectAll();
    }
    public void deselectAll() {
        model.deselectAll();
    }
    public List<Trip> getSelectedTrips() {
        return model.getSelectedTrips();
    }
}
