/*
 * Popup menu entry that, when chosen, opens a CustomDateDialog tied to the given chooser, centred
 * over the application's current frame, so the picked day becomes the chooser's range.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

@SuppressWarnings("serial")
class CustomDateMenuItem extends JMenuItem
{
  public CustomDateMenuItem(final DateRangeChooser chooser)
  {
    super(I18nSupport.getString("date.customdate"));
    addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JFrame parent = WindowManager.getInstance().getCurrentFrame();
        CustomDateDialog dialog = new CustomDateDialog(parent,chooser);
        // pack sizes the dialog before it is centred, because setLocationRelativeTo works from the
        // dialog's current size.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
      }      
    });
  }
}
