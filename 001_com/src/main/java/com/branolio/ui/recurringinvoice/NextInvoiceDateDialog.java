/*
 * Modal dialog for choosing the next invoice date of a recurring invoice on a two-month calendar
 * and writing it into the caller's date picker. The calendar accepts only days after maxDate. Done
 * copies the calendar selection into the picker. The extra default button writes the picker's
 * stored default date, capped at maxDate, and closes the dialog at once.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.LocalizedDatePicker;
import com.branolio.common.swing.WeekMonthView;
import com.branolio.ui.OkCancelDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.DefaultDateSelectionModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class NextInvoiceDateDialog extends OkCancelDialog {
  protected WeekMonthView calendar;
  protected LocalizedDatePicker datePicker;
  private LocalDate maxDate;

  /**
   * Relies on calendar already having been built by createContentPanel, and the field has no
   * initializer that could reset it after the superclass constructor. The minimum is the start of
   * the day after maxDate in the system zone, so maxDate itself cannot be picked.
   */
  public NextInvoiceDateDialog(Dialog owner, LocalizedDatePicker datePicker, LocalDate nextDate, LocalDate maxDate) {
    super(owner, I18nSupport.getString("recurringinvoice.instance.next"), true);
    this.datePicker = datePicker;
    this.maxDate = maxDate;
    ((DefaultDateSelectionModel) calendar.getDateSelectionModel())
        .setMinimumAllowed(Date.from(maxDate.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant()));
    calendar.setSelectedLocalDate(nextDate);
    okButton.setText(I18nSupport.getString("common.action.done"));
  }

  /**
   * Reads the date stored under the picker's "default" client property and uses whichever is
   * earlier, that date or maxDate. For example, a default three days past maxDate yields maxDate.
   * It closes the dialog directly, so doInputAction does not run.
   */
  private void selectDefaultDate() {
    LocalDate defaultDate = (LocalDate) datePicker.getClientProperty("default");
    LocalDate selectedDate = maxDate.isBefore(defaultDate) ? maxDate : defaultDate;
    datePicker.setLocalDate(selectedDate);
    dispose();
  }

  /**
   * Copies the calendar selection into the picker.
   */
  @Override
  protected void doInputAction() {
    datePicker.setSelectedDate(calendar.getSelectedDate());
  }

  /**
   * Puts the default button at the far left and the OK/Cancel pair at the right, with a growing
   * gap between them.
   */
  @Override
  protected JComponent createButtonsPanel() {
    final JButton setDefaultButton = new JButton(I18nSupport.getString("recurringinvoice.instance.next.default"));
    setDefaultButton.addActionListener(e -> {
      selectDefaultDate();
    });
    JPanel buttonsPanel = new JPanel();
    buttonsPanel.setLayout(new GridLayout(1, 2, 5, 0));
    // RIGHT puts OK before Cancel. Any other value puts Cancel first.
    if (getCancelButtonPosition() == SwingConstants.RIGHT) {
      buttonsPanel.add(okButton);
      buttonsPanel.add(cancelButton);
    } else {
      buttonsPanel.add(cancelButton);
      buttonsPanel.add(okButton);
    }
    JPanel buttons = new JPanel(new FormLayout("left:pref, 4dlu:grow, left:pref", "center:pref:grow"));
    CellConstraints cc = new CellConstraints();
    buttons.add(setDefaultButton, cc.xy(1, 1));
    buttons.add(buttonsPanel, cc.xy(3, 1));

    return buttons;
  }

  @Override
  protected JPanel createContentPanel() {
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());
    // Today is preselected and empty selection is switched off, so the calendar starts with a
    // selection. The constructor later moves that selection to nextDate.
    calendar = new WeekMonthView();
    calendar.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
    calendar.setSelectedDate(new Date());
    calendar.setColumns(2);
    calendar.setWeekNumbersVisible(false);
    // If the model rejects this setting, the exception is dropped and the calendar is used as it
    // stands.
    try {
      calendar.setEmptySelectionAllowed(false);
    } catch (DateSelectionException e) {
      //ignore
    }
    contentPanel.add(calendar, BorderLayout.CENTER);
    return contentPanel;
  }

}
