/*
 * Discount editor for a quantity discount label: it supplies an amount field with a units or hours
 * caption as the fixed-value input of the base discount dialog, and on apply builds a
 * QuantityDiscount from the radio buttons and both fields and sets it on the label.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.AmountField;
import com.branolio.data.Discount;
import com.branolio.data.QuantityDiscount;
import com.branolio.data.QuantityType;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class QuantityDiscountDialog extends DiscountDialog
{
  private QuantityDiscountLabel target;

  private AmountField amountField;

  private JLabel unitLabel;

  /** Creates new form QuantityDiscountDialog */
  public QuantityDiscountDialog(java.awt.Dialog parent,
      final QuantityDiscountLabel target, QuantityType quantityType)
  {
    super(parent, target.getDiscount());
    this.target = target;
    // unitLabel and amountField are built in createFixedField, so that hook must have run within
    // the super constructor; the caption is units unless the quantity type is HOUR.
    this.unitLabel.setText(I18nSupport.getString("measure.units"));
    if (quantityType.equals(QuantityType.HOUR))
    {
      this.unitLabel.setText(I18nSupport.getString("measure.hours"));
    }
    getAmountField().setAmount(target.getDiscount().getFixedValue());
  }

  @Override
  protected void doInputAction()
  {
    // FIXED only when the fixed radio is selected, otherwise PERCENTAGE even when none is
    // selected; enabled is false only for none, and both values are always passed along.
    Integer type = fixedRadio.isSelected() ? Discount.FIXED
        : Discount.PERCENTAGE;
    Boolean enabled = !noneRadio.isSelected();
    BigDecimal percentageValue = percentageField.getAmount();
    BigDecimal fixedValue = getAmountField().getAmount();
    target.setDiscount(QuantityDiscount.valueOf(enabled, type, percentageValue,
        fixedValue));
  }

  protected JComponent createFixedField()
  {
    amountField = new AmountField();
    unitLabel = new JLabel();

    // Swing's setEnabled does not reach child components, so the override passes the state on to
    // the field and caption; requestFocus is likewise sent to the field.
    JPanel panel = new JPanel()
    {
      public void requestFocus()
      {
        amountField.requestFocus();
      }

      public void setEnabled(boolean enabled)
      {
        super.setEnabled(enabled);
        amountField.setEnabled(enabled);
        unitLabel.setEnabled(enabled);
      }
    };

    panel.setLayout(new GridBagLayout());
    // The field keeps its natural width (weight 0) while the caption takes the spare width, 5 px
    // to its right.
    panel.add(amountField, new GridBagConstraints(0, 0, 1, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(unitLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

    return panel;
  }

  private AmountField getAmountField()
  {
    return amountField;
  }
}
