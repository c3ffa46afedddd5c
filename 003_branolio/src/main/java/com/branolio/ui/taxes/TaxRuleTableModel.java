/*
 * Checklist model with a tick column and a tax column, one row per tax. Each tax is wrapped in a
 * new TaxRule, and a map from rule to Boolean records whether that rule is ticked. Only the tick
 * column is editable, and each edit fires a cell update that listeners can react to.
 */
package com.branolio.ui.taxes;

import com.branolio.common.I18nSupport;
import com.branolio.data.Tax;
import com.branolio.data.TaxRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class TaxRuleTableModel extends AbstractTableModel {
    /**
     * Static, so the localized header is read once when the class loads, not once per model.
     */
    private static String[] columnNames = new String[] {
            "+",
            I18nSupport.getString("tax")
    };

    private static Class[] columnClasses = new Class[] {
            Boolean.class,
            Tax.class
    };

    private List<TaxRule> rules;
    /**
     * Keyed by TaxRule, so lookups depend on TaxRule's equals and hashCode.
     */
    private Map<TaxRule, Boolean> enabledByRule = new HashMap<TaxRule, Boolean>();

    public TaxRuleTableModel(List<Tax> taxes) {
        this.rules = new ArrayList<TaxRule>();
        for (Tax tax : taxes) {
            TaxRule rule = new TaxRule(tax);
            this.rules.add(rule);
            // Every rule starts ticked.
            this.enabledByRule.put(rule, true);
        }
    }

    public boolean isEnabled(TaxRule rule) {
        return this.enabledByRule.get(rule);
    }

    public TaxRule getRule(int row) {
        return rules.get(row);
    }

    /**
     * Walks the rules in row order but returns a HashSet. For taxes A, B and C with B unticked,
     * the set holds the rules for A and C.
     */
    public Set<TaxRule> getEnabledRules() {
        Set<TaxRule> set = new HashSet<TaxRule>();
        for (TaxRule rule : rules) {
            if (enabledByRule.get(rule)) {
                set.add(rule);
            }
        }
        return set;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    public int getRowCount() {
        return rules == null ? 0 : rules.size();
    }

    public Object getValueAt(int row, int column) {
        TaxRule rule = getRule(row);
        if (column == 0) {
            return enabledByRule.get(rule);
        }
        else if (column == 1) {
            return rule.getTax();
        }
        return "-";
    }

    public void setValueAt(Object value, int row, int column) {
        TaxRule rule = getRule(row);
        if (column == 0) {
            Boolean enabled = (Boolean) value;
            enabledByRule.put(rule, enabled);
            // Notifying the single cell lets listeners, such as the OK-button updater in
            // TaxGroupCreateDialog, recheck the ticked set.
            fireTableCellUpdated(row, column);
        }
    }

    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }

}
