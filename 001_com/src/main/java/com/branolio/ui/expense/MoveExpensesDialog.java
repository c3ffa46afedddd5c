package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.OkCancelDialog;
import com.branolio.ui.project.ProjectLabel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Defines a dialog for moving expenses between projects.
 */
@SuppressWarnings("serial")
public class MoveExpensesDialog extends OkCancelDialog {
    
    /** Displays the entry's current project. */
    private ProjectLabel projectLabel;
    
    /** Entries moved by this dialog. */
    private List<Expense> expenses;
    /**
     * Used for both the move and the persist of every expense.
     */
    private DAOAccess daoAccess;
    
    /**
     * Creates a dialog for moving expenses to another project.
     * @param owner the owner frame
     * @param expenses the expenses to move
     * @param daoAccess the DAO access used to move and save the expenses
     */
    public MoveExpensesDialog(Frame owner, List<Expense> expenses, DAOAccess daoAccess) {
        super(owner, I18nSupport.getString("expense.action.move"), true);
        this.expenses = expenses;
        this.daoAccess = daoAccess;
        
        okButton.setText(I18nSupport.getString("common.action.move"));
        
        // Preselects the project only when all expenses share one. Otherwise the label starts with
        // null.
        setProject(findCommonProject(expenses));
    }
    
    /**
     * Returns a project to which all of the supplied expenses are associated.
     * @param expenses the expense to check
     * @return the project or <code>null</code> if there is no common project 
     * or not all expenses are associated to the same project 
     */
    private static Project findCommonProject(List<Expense> expenses) {
        // The list must not be empty, or get(0) throws. The first expense's project must not be
        // null, since equals is called on it.
        Project project = expenses.get(0).getProject();
        for (int i = 1; i < expenses.size(); i++) {
            if (!project.equals(expenses.get(i).getProject())) {
                return null;
            }
        }
        return project;
    }
    
    /**
     * Sets the project.
     * @param project the project
     */
    private void setProject(Project project) {               
        // Re-packs because the label's preferred size changes with the project name.
        projectLabel.setProject(project);        
        pack();
    }
    
    /**
     * Creates the main content panel.
     * @return a content panel
     */
    @Override
	protected JPanel createContentPanel() {                
        JLabel projectDescLabel = 
            new JLabel(I18nSupport.getStringWithColon("project"));
        this.projectLabel = new ProjectLabel();
        // A project picked in the label re-runs setProject, so the dialog resizes.
        projectLabel.addPropertyChangeListener("project", 
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent e) {
                    Project project = projectLabel.getProject();
                    setProject(project);
                }
            });
                
        JPanel panel = new JPanel();        
        panel.setLayout(new FormLayout(
            "right:pref, 4dlu, fill:pref", "pref, fill:pref"));        
        CellConstraints cc = new CellConstraints();
        panel.add(projectDescLabel, cc.xy(1, 1));
        panel.add(projectLabel, cc.xy(3, 1));
        return panel;
    }
  
    /**
     * Checks if the user has made valid choices in the dialog.
     * @return <code>true</code> if the user's selections are valid
     */
    @Override
	protected boolean isInputValid() {
        // Without a project, OK is refused and doInputAction never sees a null project.
        if (projectLabel.getProject() == null) {
            JOptionPane.showMessageDialog(
                this, 
                I18nSupport.getString("expense.message.noprojectwarning"), 
                getTitle(),
                JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
    
    /**
     * Called to execute the action defined by the dialog.
     */
    @Override
	protected void doInputAction() {
        Project project = projectLabel.getProject();                
        for (Expense expense : expenses) {
            // Expenses already in the target project are skipped. They are not persisted and their
            // updated date is untouched.
            if (!project.equals(expense.getProject())) {
                // Moved before the billable reset, so the persist below saves both the new project
                // and the reset flag.
                daoAccess.getExpenseDAO().moveExpense(expense, project);                        
                // billable flag must be reset when moved to a non-billable project                
                if (!project.isBillable() && expense.isBillable()) {
                    expense.setBillable(false);
                    // The total keeps the amount's currency and is rebuilt from that currency
                    // only.
                    expense.setTotal(Money.valueOf(
                        expense.getAmount().getCurrency()));
                }
                
                expense.setUpdated(new Date());
                daoAccess.getExpenseDAO().persist(expense);
            }
        }
    }
}
