/*
 * Swing panel for entering an amount of money: a formatted number field, a currency combo box, and
 * an optional separator and quantity label after them. setMoney pushes a Money into both controls,
 * and getMoney parses the field's text back using the format's own symbols and pairs it with the
 * selected currency. Every committed edit and every currency item event is republished as an
 * "amount" property change carrying a fresh getMoney result. The number pattern comes from a
 * static default unless a constructor is given one.
 */
package com.branolio.util.dialogs;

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

@SuppressWarnings("serial")
public class MoneyField extends JPanel
{
	private static final String DEFAULT_PATTERN = "#,###,##0.00";

	/**
	 * Read by the constructors that take no pattern, so changing it affects only fields created
	 * afterwards; existing fields keep their own DecimalFormat.
	 */
	private static String defaultPattern = DEFAULT_PATTERN;
	
	public static void setDefaultPattern(final String pattern)
	{
		defaultPattern = pattern;
	}
	
	public static String getDefaultPattern()
	{
		return defaultPattern;
	}

	/**
	 * Built from the pattern with the default locale's symbols; getMoney relies on these same
	 * symbols to undo the formatting.
	 */
	private DecimalFormat format;
	private JFormattedTextField amountField;
	private JComboBox currencyBox;

	private Component separatorSpacer;
	private JLabel separatorLabel;
	private Component quantitySpacer;
	private JLabel quantityLabel;
	private QuantityType quantityType;

	public MoneyField()
	{
		this(Money.valueOf());
	}

	public MoneyField(final Money value)
	{
		this(value, defaultPattern);
	}

	public MoneyField(final Money value, final String pattern)
	{
		format = new DecimalFormat(pattern);

		// initComponents must run first, because setMoney writes to the amount field and currency
		// box it creates.
		initComponents();
		setMoney(value);
	}

	public void setCurrencyEnabled(final boolean enable)
	{
		currencyBox.setEnabled(enable);
	}

	public boolean isCurrencyEnabled()
	{
		return currencyBox.isEnabled();
	}

	public void setCurrencyVisible(boolean visible)
	{
		currencyBox.setVisible(visible);
	}
	
	public boolean isCurrencyVisible()
	{
		return currencyBox.isVisible();
	}

	/**
	 * value must be non-null; its amount becomes the field value and its currency is selected in
	 * the box.
	 */
	public final void setMoney(final Money value)
	{
		amountField.setValue(value.getAmount());
		currencyBox.setSelectedItem(value.getCurrency());
	}

	public void setCurrencies(final Currency[] currencies)
	{
		// A new DefaultComboBoxModel selects the first currency of the array, so the previous
		// selection is not kept.
		currencyBox.setModel(new DefaultComboBoxModel(currencies));
	}

	public final Money getMoney()
	{
		// Turns the displayed text into plain decimal form before BigDecimal sees it: grouping
		// separators are dropped, then the decimal separator and minus sign become '.' and '-'.
		// With '.' grouping and ',' decimal symbols, "1.234,50" becomes "1234,50" and then
		// "1234.50". Grouping must go first, or in that example the '.' produced from ',' would be
		// stripped as well.
		final DecimalFormatSymbols ds = format.getDecimalFormatSymbols();
		final String moneyValue = removeChar(amountField.getText(), ds.getGroupingSeparator())
				.replace(ds.getDecimalSeparator(), '.').replace(ds.getMinusSign(), '-');

		return Money.valueOf(new BigDecimal(moneyValue), (Currency) currencyBox.getSelectedItem());
	}
	
	public void setQuantityType(final QuantityType type)
	{
		this.quantityType = type;

		// Everything is hidden first, so a null type leaves only the amount and currency shown.
		quantitySpacer.setVisible(false);
		separatorLabel.setVisible(false);
		separatorSpacer.setVisible(false);
		quantityLabel.setVisible(false);

		if (type == null)
			quantityLabel.setText("");
		else
		{
			quantityLabel.setText(type.toString());

			quantitySpacer.setVisible(true);
			separatorLabel.setVisible(true);
			separatorSpacer.setVisible(true);
			quantityLabel.setVisible(true);
		}
	}
	
	public QuantityType getQuantityType()
	{
		return quantityType;
	}

	private String removeChar(String value, final char removedChar)
	{
		StringBuffer buffer = new StringBuffer(value);

		// Walking from the end keeps the indexes of characters not yet checked valid after a
		// deletion.
		for (int i = buffer.length() - 1; i >= 0; i--)
			if (buffer.charAt(i) == removedChar)
				buffer.deleteCharAt(i);

		return buffer.toString();
	}
	
	/**
	 * JPanel does not pass its enabled state to its children, so each control is switched here.
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);

		amountField.setEnabled(enabled);
		currencyBox.setEnabled(enabled);
		quantityLabel.setEnabled(enabled);
		separatorLabel.setEnabled(enabled);
	}

	/**
	 * Selection is deferred with invokeLater so it runs after the events already queued by the
	 * focus request.
	 */
	@Override
	public void requestFocus()
	{
		amountField.requestFocus();
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				amountField.selectAll();
			}
		});
	}

	private void initComponents()
	{
		NumberFormatter nf = new NumberFormatter(format);
		nf.setFormat(format);
		// Any text may be typed, and each edit that parses is committed at once, which updates the
		// value property and so triggers the "amount" event below.
		nf.setAllowsInvalid(true);
		nf.setCommitsOnValidEdit(true);
		
		amountField = new JFormattedTextField(nf);
		amountField.setColumns(10);
		amountField.setHorizontalAlignment(JFormattedTextField.TRAILING);
		
		amountField.addPropertyChangeListener("value", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(final PropertyChangeEvent event)
			{
				// The old value is null, so PropertyChangeSupport never finds old and new equal
				// and always fires.
				MoneyField.this.firePropertyChange("amount", null, getMoney());
			}
		});
		
		amountField.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent event)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						amountField.selectAll();
					}
				});
			}
		});
		
		currencyBox = new JComboBox(Money.getCurrencyList().toArray());
		
		// JComboBox sends one event for the deselected item and one for the selected item, so a
		// currency change fires "amount" twice.
		currencyBox.addItemListener(new ItemListener()
        {
			@Override
        	public void itemStateChanged(ItemEvent e)
			{
				MoneyField.this.firePropertyChange("amount", null, getMoney());
        	}
		});
		
		// Shows each currency by its code; a null entry keeps the default text.
		currencyBox.setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value != null)
					label.setText(((Currency)value).getCurrencyCode());
				return label;
			}
		});

		separatorLabel = new JLabel(" ⁄ ");
		quantityLabel = new JLabel();

		quantitySpacer = Box.createHorizontalStrut(5);
		separatorSpacer = Box.createHorizontalStrut(5);

		quantitySpacer.setVisible(false);
		separatorSpacer.setVisible(false);
		quantityLabel.setVisible(false);
		separatorLabel.setVisible(false);

		// Column 0, the amount field, takes all extra width; columns 2 to 5 hold the spacers,
		// separator and quantity label that setQuantityType shows or hides together.
		setLayout(new GridBagLayout());
		
		add(amountField, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(currencyBox, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

		add(separatorSpacer, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(separatorLabel, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(quantitySpacer, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(quantityLabel, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}
}
