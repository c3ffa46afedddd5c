/*
 * Two-column model of tax groups, backed by a caller-supplied list whose contents it also feeds to
 * FilteredTableModel. addGroup and removeGroup change both the list and the superclass rows, so
 * the two stay in step.
 */
package com.branolio.ui.tax;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.data.TaxGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Table model listing the tax groups and whether each one is enabled.
 */
public class TaxGroupTableModel extends FilteredTableModel {

    private List<TaxGroup> taxGroups;

    public TaxGroupTableModel(List<TaxGroup> taxGroups) {
        this.taxGroups = taxGroups;
        refresh();
    }

    public void addGroup(TaxGroup group) {
        taxGroups.add(group);
        super.add(group);
    }

    public void removeGroup(TaxGroup group) {
        taxGroups.remove( group );
        super.remove( group );
    }

    public TaxGroup getGroup(int index) {
        return taxGroups.get(index);
    }
    
    @Override
    protected List getAllObjects() {
        // Returns a copy, so whatever the superclass does with the result leaves taxGroups
        // unchanged.
        return new ArrayList(taxGroups);
    }

    @Override
    protected String[] createColumnNames() {
        return new String[] { I18nSupport.getString("taxgroup"),
            I18nSupport.getString("taxgroup.enabled"),
        };     
    }

    @Override
    protected Class<?>[] createColumnTypes() {
        return new Class[] { TaxGroup.class, Boolean.class, };
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Rows come from the superclass through getRowValue, so the row index refers to what the
        // superclass holds.
        TaxGroup group = (TaxGroup) getRowValue(rowIndex);
        switch ( columnIndex ) {
            case 0 : return group;
            case 1 : return group.getEnabled();
            default : return null;
        }
    }
    
}
