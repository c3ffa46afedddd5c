/*
 * Shows tax groups in a striped table backed by a TaxGroupTableModel. setTaxGroups replaces that
 * model wholesale; otherwise it changes only through addGroup and removeGroup. The constructor
 * starts from an empty list and then installs renderers keyed by column class; these are held by
 * the table, so they survive each later model swap. containsTax and getTaxGroups both read the
 * model's full object list.
 */
package com.branolio.ui.tax;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class TaxGroupTable extends StripedTable {
    private TaxGroupTableModel model;

    // Construction:

    public TaxGroupTable() {
        this.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        this.setTaxGroups(new ArrayList<TaxGroup>());
        this.setPreferredScrollableViewportSize(new Dimension(400, 100));
        this.setupRenderers();
    }

    private void setupRenderers() {
        this.setDefaultRenderer(TaxGroup.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object obj) {
                // Group cells show the group's toString text, and a null value shows as blank.
                setText(obj == null ? "" : ((TaxGroup) obj).toString());
            }
        });

        this.setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object obj) {
                // Boolean cells read as a localized yes or no, centered, instead of the default
                // check box.
                setText(obj == null ? "" : yesOrNo(((Boolean) obj).booleanValue()));
                this.setHorizontalAlignment(SwingConstants.CENTER);
            }

            private String yesOrNo(boolean isYes) {
                return isYes ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
            }
        });
    }

    // Public methods:

    public void addGroup(TaxGroup group) {
        this.model.addGroup(group);
    }

    public void removeGroup(TaxGroup group) {
        this.model.removeGroup(group);
    }

    public void setTaxGroups(List<TaxGroup> taxGroups) {
        this.model = new TaxGroupTableModel(taxGroups);
        this.setModel(this.model);

        // Calculate visible column widths:
        TableColumn column = this.getColumnModel().getColumn(1);
        ColumnVisibilityManager.autosizeColumn(this, 1);
        column.setMaxWidth(column.getPreferredWidth());
    }

    public boolean containsTax(Tax tax) {
        boolean contains = false;
        // Taxes match by UUID, so a different Tax object with the same UUID counts as contained.
        // The loop visits every tax of every group even after a hit, and an empty table gives
        // false.
        Iterator iter = this.model.getAllObjects().iterator();
        while (iter.hasNext()) {
            for (Tax t : ((TaxGroup) iter.next()).getTaxes()) {
                if (t.getUuid().equals(tax.getUuid())) {
                    contains = true;
                }
            }
        }
        return contains;
    }

    public List getTaxGroups() {
        return this.model.getAllObjects();

    }

    public TaxGroup getGroupAt(int row) {
        return this.model.getGroup(row);
    }

}
