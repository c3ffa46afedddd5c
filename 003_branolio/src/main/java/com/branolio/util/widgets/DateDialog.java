/*
 * Modal one-month calendar dialog that edits the date of another date component: it opens on the
 * target's date and minimum, and on apply writes the picked date back to the target.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.ui.BaseDialog;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.DefaultDateSelectionModel;
import com.standbysoft.component.date.swing.JDateComponent;
import com.standbysoft.component.date.swing.JMonthView;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.Date;

import javax.swing.JPanel;

public class DateDialog extends BaseDialog
{
  private JMonthView monthView;
  
  private JDateComponent target;
  
  public DateDialog(Dialog parent, JDateComponent target)
  {
    super(parent, I18nSupport.getString("dialog.date.title"),true);
    this.target = target;
    
    // monthView is assigned in createContentPanel, so that method must already have run inside the
    // super constructor. Both models are cast to DefaultDateSelectionModel, which throws
    // ClassCastException for any other model class; copying the minimum gives this calendar the
    // same lower bound as the target.
    monthView.setSelectedDate(target.getSelectedDate());
    ((DefaultDateSelectionModel)monthView.getDateSelectionModel()).setMinimumAllowed(((DefaultDateSelectionModel)target.getDateSelectionModel()).getMinimumAllowed());
    okButton.setText(I18nSupport.getString("common.action.apply"));
  }


  protected void doInputAction()
  {
    Date date = monthView.getSelectedDate();
    target.setSelectedDate(date);
  }
  
  protected JPanel createContentPanel()
  {
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());
    monthView = new JMonthView();
    monthView.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
    // Today is only a starting value; the constructor replaces it with the target's date.
    monthView.setSelectedDate(new Date());
    monthView.setColumns(1);
    try
    {
      monthView.setEmptySelectionAllowed(false);
    } catch (DateSelectionException e1)
    {
      // ignored
    }
    contentPanel.add(monthView, BorderLayout.CENTER);
    return contentPanel;
  }
}
