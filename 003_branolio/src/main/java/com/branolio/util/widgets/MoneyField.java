/*
 * Composite Swing editor for a Money value: a formatted amount field plus a currency combo box,
 * optionally followed by a separator and a unit label when a QuantityType is set. setMoney pushes
 * the amount and currency into the two controls, and getMoney rebuilds a Money by parsing the
 * displayed text with the DecimalFormat's symbols. Edits to either control fire an "amount"
 * property change carrying a freshly built Money, so listeners on the panel see every committed
 * change. The constructor must create the format before initComponents, which builds the formatter
 * from it, and must build the components before setMoney uses them.
 */
package com.branolio.util.widgets;

import com.branolio.common.money.Money;
import com.branolio.data.QuantityType;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.NumberFormatter;

public class MoneyField extends JPanel {

    private static final String DEFAULT_PATTERN = "#,###,##0.00";
    
    /**
     * Used by the constructors that take no pattern. Changing it with setDefaultPattern affects
     * only fields created afterwards, since each field builds its own DecimalFormat at
     * construction.
     */
    private static String defaultPattern = DEFAULT_PATTERN;
    
    private JFormattedTextField amountField;

    private JComboBox currencyBox;

    private JLabel unitLabel;

    private JLabel separatorLabel;
    
    private Component unitSpacer;
    
    private Component currencySpacer;

    private QuantityType quantityType;

    private DecimalFormat format;
    
    public MoneyField() {
        this(new Money());
    }

    public MoneyField(Money moneyToEdit) {
        this(moneyToEdit, defaultPattern);
    }
    
    public MoneyField(Money moneyToEdit, String format) {
        this.format = new DecimalFormat(format);
        initComponents();
        setMoney(moneyToEdit);
    }
    
    public static void setDefaultPattern(String value) {
        defaultPattern = value;
    }
    
    public static String getDefaultPattern() {
        return defaultPattern;
    }
    
    public final void setMoney(Money money) {
        amountField.setValue(money.getAmount());
        currencyBox.setSelectedItem(money.getCurrency());
    }

    public void setCurrencies(Currency[] values) {
        // A DefaultComboBoxModel built from a non-empty array selects its first entry, so the
        // previously selected currency is not kept.
        currencyBox.setModel(new DefaultComboBoxModel<Currency>(values));
    }
    
    public final Money getMoney() {
        // Turns the displayed text into a plain decimal string by removing grouping separators and
        // turning the decimal separator into '.'. With grouping ',' and decimal '.', "1,234.50"
        // becomes "1234.50"; with '.' and ',', "1.234,50" also becomes "1234.50". Text that is
        // still not a number, such as an empty field, makes the BigDecimal constructor throw
        // NumberFormatException.
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        String value = stripChar(amountField.getText(), 
                symbols.getGroupingSeparator()).
                replace(symbols.getDecimalSeparator(), '.');
        BigDecimal amount = new BigDecimal(value);
        Currency currency = (Currency)currencyBox.getSelectedItem();
        return new Money(amount, currency);
    }

    public void setQuantityType(QuantityType quantityType) {
        this.quantityType = quantityType;

        // All four extras are hidden first and shown together only for a non-null type, so they
        // always appear or disappear as a set.
        unitSpacer.setVisible(false);
        separatorLabel.setVisible(false);
        currencySpacer.setVisible(false);
        unitLabel.setVisible(false);
        
        if (quantityType == null) {
            unitLabel.setText("");
        } else {
            // The unit text is the QuantityType's toString. It is shown after the currency as " ⁄
            // " followed by the unit.
            unitLabel.setText(quantityType.toString());

            unitSpacer.setVisible(true);
            separatorLabel.setVisible(true);
            currencySpacer.setVisible(true);
            unitLabel.setVisible(true);
        }
    }

    public QuantityType getQuantityType() {
        return quantityType;
    }

    private String stripChar(String text, char symbol) {
        StringBuffer builder = new StringBuffer(text);
        // Walks backwards so that deleting a character never shifts the positions still to be
        // checked. Every occurrence is removed: "1,234,567" with ',' gives "1234567".
        for (int i = builder.length() - 1; i >= 0; i--) {
            if (builder.charAt(i) == symbol) {
                builder.deleteCharAt(i);
            }
        }
        return builder.toString();
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);        
        amountField.setEnabled(enabled);
        currencyBox.setEnabled(enabled);
        unitLabel.setEnabled(enabled);        
        separatorLabel.setEnabled(enabled);        
    }
    
    @Override
    public void requestFocus() {
        amountField.requestFocus();
        // The selection is deferred to the event queue so that it runs after the pending focus
        // handling, which keeps the text selected.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                amountField.selectAll();
            }
        });
    }
    
    private void initComponents() {
        
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setFormat(format);
        // Invalid text is allowed while typing, and each edit that parses is committed at once.
        // This makes the "value" listener below fire during typing rather than only on focus loss
        // or Enter.
        formatter.setAllowsInvalid(true);
        formatter.setCommitsOnValidEdit(true);

        amountField = new JFormattedTextField(formatter);
        amountField.setColumns(10);
        amountField.setHorizontalAlignment(JFormattedTextField.TRAILING);
        
        amountField.addPropertyChangeListener("value", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Passing null as the old value means firePropertyChange always delivers the
                // event, because it only suppresses events whose old and new values are both
                // non-null and equal.
                firePropertyChange("amount", null, getMoney());
            }
        });
        amountField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        amountField.selectAll();
                    }
                });
            }
        });
        
        currencyBox = new JComboBox(Money.getCurrencyList().toArray());
        currencyBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                firePropertyChange("amount", null, getMoney());
            }
        });
        // Shows each currency by its ISO 4217 code, such as "EUR". A null entry keeps the default
        // renderer text.
        currencyBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    Currency currency = (Currency)value;
                    label.setText(currency.getCurrencyCode());
                }
                return label;
            }
        });

        separatorLabel = new JLabel(" \u2044 ");
        unitLabel = new JLabel();
        
        unitSpacer = Box.createHorizontalStrut(5);
        currencySpacer = Box.createHorizontalStrut(5);
        
        unitSpacer.setVisible(false);
        currencySpacer.setVisible(false);
        unitLabel.setVisible(false);
        separatorLabel.setVisible(false);

        this.setLayout(new GridBagLayout());
        // Only the amount field has a horizontal weight, so it takes all extra width while the
        // currency box and the unit parts keep their preferred sizes.
        this.add(amountField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        this.add(currencyBox, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(currencySpacer, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(separatorLabel, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(unitSpacer, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(unitLabel, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
}
