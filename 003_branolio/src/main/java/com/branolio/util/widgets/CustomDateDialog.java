/*
 * Modal dialog that shows a two-month calendar for picking one day and, on apply, makes that
 * single day the range of a DateRangeChooser. createContentPanel builds the calendar from the
 * user's locale settings with today preselected, and doInputAction turns the pick into a one-day
 * DateRange for the chooser.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.settings.Settings;
import com.branolio.data.DateRange;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.BaseDialog;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.swing.JMonthView;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Date;

import javax.swing.JPanel;

public class CustomDateDialog extends BaseDialog
{
  private JMonthView monthView;
  
  private DateRangeChooser chooser;
  
  public CustomDateDialog(final Frame parent, DateRangeChooser chooser)
  {
    super(parent, I18nSupport.getString("dialog.date.title"),true);
    this.chooser = chooser;
    
    this.okButton.setText(I18nSupport.getString("common.action.apply"));
  }


  protected void doInputAction()
  {
    // The selected java.util.Date is converted to a local date and wrapped as a one-day range;
    // setSelectedRange on the chooser then fires its dateRange change and relabels it.
    com.branolio.data.DateRange range = DateRange.createDateRange(DateRanges.toLocalDate(monthView.getSelectedDate()));    
    chooser.setSelectedRange(range);
  }
  
  protected JPanel createContentPanel()
  {
    JPanel contentPanel = new JPanel();
    
    contentPanel.setLayout(new BorderLayout());
    monthView = new JMonthView();
    monthView.setLocale(Settings.getInstance().getLocale(PreferenceKeys.language));
    // Calendar text follows the language preference, but the first weekday comes from the separate
    // locale preference.
    monthView.setDowFirst(Settings.getInstance().getFirstDayOfWeek(Settings.getInstance().getLocale(PreferenceKeys.locale)));
    monthView.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
    // Today is selected before empty selection is turned off, so a selection exists from the
    // start.
    monthView.setSelectedDate(new Date());
    monthView.setColumns(2);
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
