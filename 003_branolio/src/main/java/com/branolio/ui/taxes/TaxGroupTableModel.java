/*
 * Table model for tax groups that keeps its own list alongside the row storage of
 * FilteredTableModel. addGroup and removeGroup update both, so the two stay in step. The column
 * hooks turn each group into a TaxGroup cell and a Boolean cell.
 */
package com.branolio.ui.taxes;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.TaxGroup;

import java.util.ArrayList;
import java.util.List;

public class TaxGroupTableModel extends FilteredTableModel {
    private List<TaxGroup> groups;

    public TaxGroupTableModel(List<TaxGroup> groups) {
        this.groups = groups;
        refresh();
    }

    public void addGroup(TaxGroup group) {
        this.groups.add(group);
        super.add(group);
    }

    public void removeGroup(TaxGroup group) {
        // List.remove uses equals and drops only the first matching entry.
        this.groups.remove(group);
        super.remove(group);
    }

    public TaxGroup getGroup(int row) {
        return groups.get(row);
    }

    protected List getAllObjects() {
        return new ArrayList<TaxGroup>(groups);
    }

    protected String[] createColumnNames() {
        return new String[] {
                I18nSupport.getString("taxgroup"),
                I18nSupport.getString("taxgroup.enabled")
        };
    }

    /**
     * The index order must match createColumnNames and getColumnValue. These types select the
     * renderers registered in TaxGroupTable.
     */
    protected Class[] createColumnTypes() {
        return new Class[] {
                TaxGroup.class,
                Boolean.class
        };
    }

    protected Object[] getColumnValue(Object object) {
        TaxGroup group = (TaxGroup) object;
        return new Object[] {
                group,
                group.getEnabled()
        };
    }
}
