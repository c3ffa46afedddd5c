/*
 * Lets an amount field hold a fraction while the user edits it as a percentage. setAmount moves
 * the decimal point two places right and getAmount moves it back, so 0.125 is edited as 12.5 and
 * read back as 0.125. A "%" label sits to the right of the text field and is enabled together with
 * it.
 */
package com.branolio.common.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;

import javax.swing.JLabel;

public class PercentField extends AmountField
{
   // Custom percent label
   protected JLabel percentLabel = new JLabel("%");

   public PercentField()
   {
      this("#,###,##0.00");
   }
   
   public PercentField(String pattern)
   {
      super(BigDecimal.ZERO, pattern);
      // Adjust layout
      layoutComponents();
   }
   
   private void layoutComponents()
   {
      // This replaces the superclass layout. The text field keeps its natural width in column 0,
      // and the label takes all extra horizontal space, 5 pixels to its right.
      setLayout(new GridBagLayout());
      add(textField, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
      add(
            percentLabel,
            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 0, 0), 0, 0));
   }
   
   public void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      percentLabel.setEnabled(enabled);
   }

   public void setAmount(BigDecimal val)
   {
      // A null value throws here before reaching the superclass.
      super.setAmount(val.movePointRight(2));
   }

   public BigDecimal getAmount()
   {
      // For example, a typed 7.5 is returned as 0.075.
      return super.getAmount().movePointLeft(2);
   }
}
