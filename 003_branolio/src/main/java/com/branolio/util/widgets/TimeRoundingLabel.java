/*
 * Clickable label that shows the current time rounding rule as translated text and opens a
 * TimeRoundingDialog for it when clicked; setRoundingRule updates the text and fires a
 * timeRounding property change.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.TimeRoundingRule;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class TimeRoundingLabel extends JXLinkLabel
{
  private TimeRoundingRule roundingRule = TimeRoundingRule.DEFAULT_TIME_ROUNDING;
  
  public TimeRoundingLabel()
  {
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // The cast requires the label to sit inside a JDialog; any other window type throws
        // ClassCastException.
        JDialog parent = (JDialog)SwingUtilities.getWindowAncestor(TimeRoundingLabel.this);
        TimeRoundingDialog dialog = new TimeRoundingDialog(parent,TimeRoundingLabel.this);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
      }
    });
    
    refreshText();    
  }
  
  public TimeRoundingRule getRoundingRule()
  {
    return roundingRule;
  }
  
  public void setRoundingRule(TimeRoundingRule roundingRule)
  {
    TimeRoundingRule oldValue = this.roundingRule;
    this.roundingRule = roundingRule;
    // Text is refreshed before listeners are told, so they see the new label.
    refreshText();
    firePropertyChange("timeRounding", oldValue, roundingRule);
  }
  
  private void refreshText()
  {
    if (roundingRule.isEnabled())
    {
      // Integer division of the interval by 60: 900 gives 15, 90 gives 1.
      Integer mins = new Integer(roundingRule.getRoundingInterval()
          / 60);
      // Comparing from the constant side means a null mode falls through to the nearest message
      // instead of throwing.
      if (TimeRoundingRule.RoundingMode.DOWN
          .equals(roundingRule.getRoundingMode()))
      {
        setText(I18nSupport.getStringWithFormat(
            "item.timerounding.message.down",
            new Object[] { mins }));
      } else if (TimeRoundingRule.RoundingMode.UP
          .equals(roundingRule.getRoundingMode()))
      {
        setText(I18nSupport.getStringWithFormat(
            "item.timerounding.message.up",
            new Object[] { mins }));
      } else
      {
        setText(I18nSupport.getStringWithFormat(
            "item.timerounding.message.nearest",
            new Object[] { mins }));
      }
    } else
    {
      setText(I18nSupport
          .getString("item.timerounding.message.none"));
    }    
  }
}
