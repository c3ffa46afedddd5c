/*
 * Shows tax groups and their enabled flag, backed by a TaxGroupTableModel that setGroups replaces
 * wholesale. Add, remove and lookup calls forward to whichever model is current. containsTax scans
 * every group's taxes to find whether a given tax is still referenced.
 */
package com.branolio.ui.taxes;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class TaxGroupTable extends StripedTable {
    private TaxGroupTableModel model;

    public TaxGroupTable() {
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
        setGroups(new ArrayList<TaxGroup>());
        setPreferredScrollableViewportSize(new Dimension(400, 100));
        registerRenderers();
    }

    private void registerRenderers() {
        setDefaultRenderer(TaxGroup.class, new DefaultTableCellRenderer() {
            protected void setValue(Object value) {
                // A group renders as its toString text, and null renders as an empty cell.
                setText(value == null ? "" : ((TaxGroup) value).toString());
            }
        });
        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
            protected void setValue(Object value) {
                // A Boolean renders as centered, localized yes/no text instead of the default
                // checkbox.
                setText(value == null ? "" : booleanText(((Boolean) value).booleanValue()));
                setHorizontalAlignment(CENTER);
            }

            private String booleanText(boolean b) {
                return (b ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no"));
            }
        });
    }

    public void addGroup(TaxGroup group) {
        model.addGroup(group);
    }

    public void removeGroup(TaxGroup group) {
        model.removeGroup(group);
    }

    public void setGroups(List<TaxGroup> groups) {
        model = new TaxGroupTableModel(groups);
        setModel(model);

        // Column 1 is the enabled column. It is sized to its content and then capped at that
        // width, so the yes/no column stays narrow when the table widens.
        TableColumn column = this.getColumnModel().getColumn(1);
        TableColumnManager.autoSizeColumn(this, 1);
        column.setMaxWidth(column.getPreferredWidth());
    }

    /**
     * Matches by UUID, not by object identity, and checks every group even after a hit. With no
     * groups it returns false.
     */
    public boolean containsTax(Tax tax) {
        boolean found = false;
        for (Object object : model.getAllObjects()) {
            TaxGroup group = (TaxGroup) object;
            for (Tax test : group.getTaxes()) {
                if (test.getUuid().equals(tax.getUuid()))
                    found = true;
            }
        }
        return found;
    }

    /**
     * Returns the copy made by getAllObjects, so changing the returned list does not change the
     * table.
     */
    public List getGroups() {
        return model.getAllObjects();
    }

    public TaxGroup getGroup(int row) {
        return model.getGroup(row);
    }

}
