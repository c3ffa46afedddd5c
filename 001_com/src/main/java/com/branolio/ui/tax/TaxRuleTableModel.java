/*
 * Wraps a list of taxes as TaxRules with an on/off flag each, for choosing which rules go into a
 * tax group. A list keeps the row order and a map holds the flag for each rule; only the flag
 * column is editable.
 */
package com.branolio.ui.tax;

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

    private static String[] columnNames = {"+",
            I18nSupport.getString("tax"),
    };

    private static Class<?>[] columnClasses = {
            Boolean.class,
            Tax.class
    };

    /**
     * Flag per rule; the constructor gives every rule an entry, so lookups for listed rules find a
     * value.
     */
    private Map<TaxRule,Boolean> enabledByRule = new HashMap();
    private List<TaxRule> rules = new ArrayList();
            
    /**
     * A new TaxRule is built for each tax and starts enabled, so all rules are selected until
     * unticked.
     */
    public TaxRuleTableModel(List<Tax> taxes) {
        for (Tax tax : taxes) {
            TaxRule rule = new TaxRule(tax);
            rules.add(rule);
            enabledByRule.put(rule, true);
        }
    }

    public boolean isEnabled(TaxRule rule) {
        return enabledByRule.get(rule);
    }

    public TaxRule getRule(int rowIndex) {
        return rules.get(rowIndex);
    }

    public Set<TaxRule> getEnabledRules() {
        // Builds a new set on each call, so callers get a snapshot and the row order is not kept.
        Set<TaxRule> enabledRules = new HashSet();
        for ( TaxRule rule : rules )
            if ( enabledByRule.get(rule) )
                enabledRules.add(rule);
        return enabledRules;
    }

    /**
     * Methods required by AbstractTableModel
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return columnClasses[col];
    }

    @Override
    public int getRowCount() {
        if (rules == null)
            return 0;
        return rules.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        TaxRule rule = getRule(row);

        if (col == 0) {
            return enabledByRule.get(rule);
        } else if (col == 1) {
            return rule.getTax();
        } else {
            return "-";
        }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        TaxRule rule = getRule(row);

        if ( col == 0 ) {
            Boolean enabled = (Boolean)value;
            enabledByRule.put( rule, enabled);
            // The update event lets listeners react to a toggle, such as the Create button logic
            // in TaxGroupDialog.
            fireTableCellUpdated(row, col);
        }        
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        if ( col == 0 )
            return true;
        else
            return false;
    }

}
