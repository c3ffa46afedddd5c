/*
 * Table of tax rules with checkboxes. setTaxes builds a fresh TaxRuleTableModel and resizes all
 * columns, and getEnabledRules reads back the ticked rules, which needs setTaxes to have run
 * first.
 */
package com.branolio.ui.tax;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Tax;
import com.branolio.data.TaxRule;

import java.awt.Dimension;
import java.util.List;
import java.util.Set;

public class TaxTable extends StripedTable {

    private TaxRuleTableModel model;

    public TaxTable() {
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
        setPreferredScrollableViewportSize(new Dimension(250, 55));
    }


    public void setTaxes(List<Tax> taxes) {
        model = new TaxRuleTableModel(taxes);

        setModel(model);
        ColumnVisibilityManager.autosizeAllColumns(this);
    }

    public Set<TaxRule> getEnabledRules() {
        return model.getEnabledRules();
    }

}
