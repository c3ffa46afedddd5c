package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.project.ProjectLinkLabel;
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

public class MoveExpensesDialog extends BaseDialog {

    private ProjectLinkLabel projectSelector;
    private List<Expense> expenses;
    /**
     * All moves and saves go through this DAO access, which the caller supplies.
     */
    private DAOAccess daoAccess;

    public MoveExpensesDialog(Frame owner, List<Expense> expenses, DAOAccess daoAccess) {
        super(owner, I18nSupport.getString("expense.action.move"), true);
        this.expenses = expenses;
        this.daoAccess = daoAccess;
        okButton.setText(I18nSupport.getString("common.action.move"));
        // This depends on createContentPanel having already created projectSelector by this point.
        setSelectedProject(getCommonProject(expenses));
    }

    /**
     * Returns the project shared by all given expenses, or null if they belong to different projects.
     */
    private static Project getCommonProject(List<Expense> expenses) {
        // The list must hold at least one expense, and the first expense must have a project. For
        // example, projects A, A, B give null, so nothing is preselected.
        Project commonProject = expenses.get(0).getProject();
        for(int i=1; i<expenses.size(); i++) {
            if(!commonProject.equals(expenses.get(i).getProject()))
                return null;
        }
        return commonProject;
    }

    private void setSelectedProject(Project project) {
        projectSelector.setProject(project);
        // The dialog is repacked so its size fits the text of the newly shown project.
        pack();
    }

    @Override
    protected JPanel createContentPanel() {
        JLabel projectLabel = new JLabel(I18nSupport.getStringWithColon("project"));
        projectSelector = new ProjectLinkLabel();
        projectSelector.addPropertyChangeListener("project", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Project selectedProject = projectSelector.getProject();
                // Re-applying the selection repacks the dialog whenever the user picks another
                // project.
                setSelectedProject(selectedProject);
            }
        });
        JPanel contentPanel = new JPanel();
        // Two columns, a right-aligned label and the selector, separated by a 4dlu gap. Only the
        // first row holds components.
        contentPanel.setLayout(new FormLayout("right:pref, 4dlu, fill:pref", "pref, fill:pref"));
        CellConstraints cc = new CellConstraints();
        contentPanel.add(projectLabel, cc.xy(1, 1));
        contentPanel.add(projectSelector, cc.xy(3, 1));
        return contentPanel;
    }

    @Override
    protected boolean isInputValid() {
        Project selectedProject = projectSelector.getProject();
        if(selectedProject == null) {
            JOptionPane.showMessageDialog(this,
                        I18nSupport.getString("expense.message.noprojectwarning"),
                                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void doInputAction() {
        Project selectedProject = projectSelector.getProject();
        for(Expense expense : expenses) {
            // Expenses already in the target project are skipped, so they are neither moved,
            // changed nor re-stamped.
            if(!selectedProject.equals(expense.getProject())) {
                daoAccess.getExpenseDAO().moveExpense(expense, selectedProject);
                // A non-billable target cannot keep billable expenses. The flag is cleared and the
                // total is replaced by a new Money in the currency of the expense amount.
                if(!selectedProject.isBillable() && expense.isBillable()) {
                    expense.setBillable(false);
                    expense.setTotal(new Money(expense.getAmount().getCurrency()));
                }
                // The update time and the save happen after the move, so the persisted state
                // includes any billing change.
                expense.setUpdated(new Date());
                daoAccess.getExpenseDAO().persist(expense);
            }
        }
    }
}
