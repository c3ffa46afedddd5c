/*
 * Checklist table of tax rules. loadTaxes builds a fresh TaxRuleTableModel from a list of taxes
 * and sizes the columns to fit.
 */
package com.branolio.ui.taxes;

import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Tax;
import com.branolio.data.TaxRule;

import java.awt.Dimension;
import java.util.List;
import java.util.Set;

public class TaxRuleTable extends StripedTable {
    private TaxRuleTableModel model;

    public TaxRuleTable() {
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
        setPreferredScrollableViewportSize(new Dimension(250, 55));
    }

    public void loadTaxes(List<Tax> taxes) {
        this.model = new TaxRuleTableModel(taxes);
        setModel(model);
        TableColumnManager.autoSizeAllColumns(this);
    }

    /**
     * loadTaxes must have run first, because the model field is assigned only there.
     */
    public Set<TaxRule> getEnabledRules() {
        return this.model.getEnabledRules();
    }

}
