/*
 * Edits an existing expense and keeps the form consistent with changes the expense DAO reports
 * while the dialog is open. The constructor fills the form from the expense and registers an
 * ExpenseEditListener. Both exit paths, done and cancel, unregister that listener. While the
 * dialog is open, events for an expense with the same UUID can close the dialog with a warning or
 * offer to reload the form. On done, the form is written back into the same Expense object and
 * persisted, and the expense is moved if another project was picked.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.ExpenseDAOEvent;
import com.branolio.repository.dao.event.ExpenseDAOListener;

import java.awt.Frame;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Dialog for editing expenses.
 */
@SuppressWarnings("serial")
public class ExpenseEditorDialog extends ExpenseDialog {
	
    /** The expense being edited. */
    private Expense expense;                    
    
    /**
     * Registered in the constructor and removed in doInputAction and in cancelHandler. If it were
     * not removed, it would keep reacting to DAO events after the dialog closed.
     */
    private ExpenseDAOListener daoListener;
    
    /**
     * Creates a dialog to edit the given expense and restores its size.
     * @param owner the owner
     * @param expense the expense to edit
     */    
    public ExpenseEditorDialog(Frame owner, Expense expense) {
        super(owner, I18nSupport.getString("expense.action.edit"), true);
        this.expense = expense;
        fillFromExpense(expense);
        okButton.setText(I18nSupport.getString("common.action.done"));
        this.daoListener = new ExpenseEditListener();
        Repository.getInstance().getDAOAccess().getExpenseDAO()
            .addExpenseDAOListener(daoListener);
        // The saved size is restored after the form is filled and the listener is added.
        restoreDialogSize();
    }
    
    /**
     * Called when the done button is pressed.  Saves the edited expense and
     * moves it if another project was selected.
     */
    @Override
	protected void doInputAction() {
        // when the dialog is done, remove listener
        Repository.getInstance().getDAOAccess().getExpenseDAO()
            .removeExpenseDAOListener(daoListener);
        
        // The listener is removed before persist and moveExpense, so events raised by this
        // dialog's own save are not delivered back to it as a reload prompt or warning.
        // saveToExpense writes the form into the original object passed to the constructor.
        saveToExpense(expense);
        // The update time is set before persist so that it is saved with the edit.
        expense.setUpdated(new Date());
        Repository.getInstance().getDAOAccess().getExpenseDAO().persist(expense);
        Project currentProject = expense.getProject();
        Project newProject = projectSelector.getProject();
        // The projects are compared by identity, not by equals, so a different Project instance
        // always leads to a moveExpense call, which runs after the persist.
        if (currentProject != newProject) {
            Repository.getInstance().getDAOAccess().getExpenseDAO()
                .moveExpense(expense, newProject);
        }
    }
 
    @Override
	protected void cancelHandler() {
        // when the dialog is done, remove listener
        Repository.getInstance().getDAOAccess().getExpenseDAO()
            .removeExpenseDAOListener(daoListener);
        // The listener's warning paths also call this method to close the dialog, so they
        // unregister the listener as well.
        super.cancelHandler();
    }
    
    class ExpenseEditListener implements ExpenseDAOListener {

        /**
         * Expenses are matched by UUID, so an event carrying a different instance of the edited
         * expense still counts.
         */
        @Override
        public void expenseChanged(ExpenseDAOEvent event) {
            // listen for changes to the edited expense
            if (event.getExpense().getUuid().equals(expense.getUuid())) {
                // The reaction is deferred with invokeLater so that the option panes and form
                // updates run on the Swing event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // stop editing if the expense got invoiced while the
                        // billable box is not selected, otherwise offer to reload it
                        if (event.getExpense().isInvoiced()
                                && !billableCheck.isSelected()) {
                            JOptionPane.showMessageDialog(
                                ExpenseEditorDialog.this,
                                I18nSupport.getString("expense.message.editinvoiceddwarning"),
                                getTitle(),
                                JOptionPane.WARNING_MESSAGE);
                            cancelHandler();
                            return;
                        }
                            
                        if (JOptionPane.showConfirmDialog(ExpenseEditorDialog.this,
                                I18nSupport.getString("expense.message.editupdatedquestion"),
                                getTitle(),
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        {
                            // This only refreshes the form from the event's expense. doInputAction
                            // still saves into the original expense held by the dialog.
                            fillFromExpense(event.getExpense());
                        }
                    }
                });
            }
        }
        /**
         * Additions need no reaction, because the edited expense already exists.
         */
        @Override
        public void expenseAdded(ExpenseDAOEvent event) {           
        }
        @Override
        public void expenseRemoved(ExpenseDAOEvent event) {
            // "stop" if the expense was removed
            if (event.getExpense().getUuid().equals(expense.getUuid())) {
                // Once the expense is deleted there is nothing left to save, so the edit always
                // ends here.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(
                            ExpenseEditorDialog.this, 
                            I18nSupport.getString("expense.message.editdeletedwarning"), 
                            getTitle(),
                            JOptionPane.WARNING_MESSAGE);
                        cancelHandler();                    
                    }
                });
            }
        }
        @Override
        public void expenseMoved(ExpenseDAOEvent event) {                
        }

        /**
         * Unlike expenseChanged, this closes the dialog whatever the state of the billable box.
         */
        @Override
        public void expenseAttached(ExpenseDAOEvent event) {
            // "stop" if the expense was just invoiced
            if (event.getExpense().getUuid().equals(expense.getUuid())) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(
                            ExpenseEditorDialog.this, 
                            I18nSupport.getString("expense.message.editinvoicedwarning"), 
                            getTitle(),
                            JOptionPane.WARNING_MESSAGE);
                        cancelHandler();                    
                    }
                });
            }
        }
        /**
         * Moves and detaches are ignored and leave the form as it is.
         */
        @Override
        public void expenseDetached(ExpenseDAOEvent event) {           
        }        
    }
}
