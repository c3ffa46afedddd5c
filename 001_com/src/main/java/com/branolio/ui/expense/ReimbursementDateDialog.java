/*
 * Asks for a single date on which a list of expenses was reimbursed, then marks each of them paid
 * with that date and persists it. createContentPanel builds the calendar view. The constructor
 * then selects the current date and forbids days before the latest expense date. doInputAction
 * writes the result when the dialog is confirmed, and firing an action in the calendar confirms
 * the dialog directly through okHandler.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.WeekMonthView;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseReimbursementStatus;
import com.branolio.repository.Repository;
import com.branolio.ui.OkCancelDialog;
import com.standbysoft.component.date.AbstractDateSelectionModel;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.DateSelectionModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ReimbursementDateDialog extends OkCancelDialog {

    private WeekMonthView dateSelector;
    private List<Expense> expenses;

    public ReimbursementDateDialog(Window parent, List<Expense> expenses) {
        super(parent, I18nSupport.getString("expense.reimbursement.reimbursable.paid.date"), true);
        this.expenses = expenses;
        Date defaultDate = new Date();
        // dateSelector is created in createContentPanel, so that method must already have run
        // during the superclass constructor; the current date replaces the today selection made
        // there.
        dateSelector.setSelectedDate(defaultDate);
        dateSelector.setTodayButtonVisible(true);
        AbstractDateSelectionModel dateSelectionModel = (AbstractDateSelectionModel) dateSelector.getDateSelectionModel();
        // A paid date before the latest expense date cannot be chosen; for expenses dated the 3rd
        // and the 10th of a month, the earliest selectable day is the 10th.
        dateSelectionModel.setMinimumAllowed(findLatestDate(expenses));
        okButton.setText(I18nSupport.getString("common.action.select"));
    }

    /**
     * Returns the latest non-null expense date, or null when the list is empty or no expense has a
     * date.
     */
    private static Date findLatestDate(List<Expense> expenses) {
        return expenses.stream()
                .map(Expense::getDate)
                .filter(Objects::nonNull)
                .max(Date::compareTo)
                .orElse(null);
    }

    @Override
    protected void doInputAction() {
        Date reimbursementDate = dateSelector.getSelectedDate();
        // Every expense gets the same status and date but its own update timestamp, and each is
        // persisted separately, so a failure midway leaves the earlier ones already stored.
        for (Expense expense : expenses) {
            expense.setReimbursementStatus(ExpenseReimbursementStatus.PAID);
            expense.setReimbursementDate(reimbursementDate);
            expense.setUpdated(new Date());
            Repository.getInstance().getDAOAccess().getExpenseDAO().persist(expense);
        }
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel cp = new JPanel();
        cp.setLayout(new BorderLayout());
        dateSelector = new WeekMonthView();

        // configure
        dateSelector.setLocale(AppSettings.getInstance().getLocale(com.branolio.config.AppSettings.language));
        dateSelector.setDowFirst(AppSettings.getInstance().getFirstDayOfWeek(AppSettings.getInstance().getLocale(com.branolio.config.AppSettings.locale)));
        dateSelector.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
        dateSelector.setColumns(1);

        // customize
        dateSelector.setTodayButtonText(I18nSupport.getString("date.today"));
        dateSelector.setNoneButtonText(I18nSupport.getString("date.none"));

        // hide week numbers and select today
        dateSelector.setWeekNumbersVisible(false);
        dateSelector.setSelectedLocalDate(DateRanges.today());
        // Reads the date back from the selector so that the month model's today matches the
        // selected day exactly.
        java.util.Date today = dateSelector.getSelectedDate();
        dateSelector.getMonthModel().setToday(today);

        dateSelector.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(UIManager.getColor("controlShadow")),
                        BorderFactory.createEmptyBorder(15, 15, 15, 15)));

        dateSelector.setPreferredSize(new Dimension(360, 360));
        dateSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // confirm the selection
                okHandler();
            }
        });

        // A DateSelectionException here is ignored; if the first call throws, the empty selection
        // setting is skipped as well.
        try {
            // disable none button
            dateSelector.setNoneButtonVisible(false);
            dateSelector.setEmptySelectionAllowed(false);
        } catch (DateSelectionException e) {
            // ignored
        }

        cp.add(dateSelector, BorderLayout.CENTER);
        return cp;
    }

}
