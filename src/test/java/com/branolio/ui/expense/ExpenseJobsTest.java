/*
 * Tests the expense dialogs end to end. An expense is created with a category, tags, a tax group
 * and a paid reimbursement, then edited, then duplicated the way the duplicate action opens it,
 * and the duplicate is moved to another project. Setup uses the DAOs directly, each dialog runs on
 * the event thread and is confirmed through its default button, and every step is checked against
 * a business reloaded from the repository folder.
 */
package com.branolio.ui.expense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.ExpenseReimbursementStatus;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Tax;
import com.branolio.data.TaxAmount;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.ui.ModalDialogs;
import com.branolio.repository.dao.DAOAccess;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An expense with category, tags, tax amounts and a paid reimbursement, edited, duplicated and moved through its dialogs. */
class ExpenseJobsTest {

    private static final Currency USD = Currency.getInstance("USD");

    @AfterEach
    void close() {
        Repository.getInstance().close();
    }

    /**
     * Looks up the "Website" project in whichever business instance is passed, so the checks read
     * freshly reloaded data.
     */
    private static Project website(Business business) {
        return TestRepository.project(business, "Website");
    }

    @Test
    void anExpenseIsAddedEditedDuplicatedAndMoved(@TempDir File folder) throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        DAOAccess dao = repository.getDAOAccess();
        Business business = repository.getData();
        dao.getPersonDAO().addPerson(business, new Person("bob", "Bob", "", "", true, PersonRole.COWORKER));
        // The only expense category, so getExpenseCategoriesActive().get(0) below picks Travel.
        dao.getExpenseDAO().addExpenseCategory(business, new ExpenseCategory("Travel", true));
        Tax vat = new Tax("VAT", new BigDecimal("0.20"));
        dao.getTaxDAO().addTax(business, vat);
        // The group has a single VAT rule, so the stored expense holds exactly one tax amount.
        TaxGroup group = new TaxGroup("Standard", new TaxRule(vat));
        dao.getTaxDAO().addTaxGroup(business, group);
        Client client = new Client("Client A");
        dao.getClientDAO().addClient(business, client);
        Project project = new Project();
        project.setName("Website");
        project.setBillable(true);
        dao.getProjectDAO().addProject(client, project);
        // The second project, under the same client, is the target of the move at the end.
        Project intranet = new Project();
        intranet.setName("Intranet");
        dao.getProjectDAO().addProject(client, intranet);
        // A fixed instant, so the reloaded reimbursement date can be compared for exact equality.
        Date paid = new Date(1700000000000L);

        SwingUtilities.invokeAndWait(() -> {
            // A null third argument creates a new expense; the duplicate step below passes a copy
            // in its place.
            NewExpenseDialog create = new NewExpenseDialog(null, project, null);
            create.amountField.setMoney(Money.valueOf(new BigDecimal("60.00"), USD));
            create.categoryCombo.setSelectedItem(business.getExpenseCategoriesActive().get(0));
            create.taxGroupCombo.setSelectedItem(group);
            create.descriptionArea.setText("Train");
            create.tagsField.setTags(Tags.valueOf("onsite,q4"));
            create.reimbursableCheck.setSelected(true);
            create.reimbursementCombo.setSelectedItem(ExpenseReimbursementStatus.PAID);
            create.reimbursementDateField.setSelectedDate(paid);
            create.getRootPane().getDefaultButton().doClick();
        });

        // The project holds just this one expense, so the first element from the iterator is it.
        Expense expense = website(TestRepository.reopen(folder)).getExpenses().iterator().next();
        assertEquals("Travel", expense.getCategory().getName());
        assertEquals("onsite,q4", expense.getTags().toString());
        assertEquals("Standard", expense.getTaxAmountsTaxGroup().getName());
        TaxAmount tax = expense.getTaxAmounts().iterator().next();
        assertEquals("VAT", tax.getTax().getName());
        // The 60.00 amount includes VAT at 20 %: 60 / 1.20 = 50, and 60 − 50 = 10.00 tax.
        assertEquals(0, new BigDecimal("10.00").compareTo(tax.getAmount().getAmount()));
        assertEquals(ExpenseReimbursementStatus.PAID, expense.getReimbursementStatus());
        assertEquals(paid, expense.getReimbursementDate());
        // An effectively final copy for the lambda, since expense is reassigned further down.
        Expense added = expense;
        SwingUtilities.invokeAndWait(() -> {
            ExpenseEditorDialog edit = new ExpenseEditorDialog(null, added);
            edit.amountField.setMoney(Money.valueOf(new BigDecimal("72.00"), USD));
            edit.reimbursementCombo.setSelectedItem(ExpenseReimbursementStatus.APPROVED);
            edit.getRootPane().getDefaultButton().doClick();
        });

        expense = website(TestRepository.reopen(folder)).getExpenses().iterator().next();
        assertEquals(0, new BigDecimal("72.00").compareTo(expense.getAmount().getAmount()));
        assertEquals(ExpenseReimbursementStatus.APPROVED, expense.getReimbursementStatus());
        // Moving from PAID to APPROVED leaves no reimbursement date stored.
        assertNull(expense.getReimbursementDate());
        Expense edited = expense;
        // as ExpenseDuplicateAction opens it: a copy of the expense, which has no project of its own
        SwingUtilities.invokeAndWait(() -> {
            NewExpenseDialog duplicate = new NewExpenseDialog(null, edited.getProject(), edited.makeCopy());
            duplicate.descriptionArea.setText("Train back");
            duplicate.getRootPane().getDefaultButton().doClick();
        });

        List<String> descriptions = new ArrayList<String>();
        // Both expenses keep the category and the edited amount of 72.00, since the duplicate
        // copies them.
        for (Expense stored : website(TestRepository.reopen(folder)).getExpenses()) {
            descriptions.add(stored.getDescription());
            assertEquals("Travel", stored.getCategory().getName());
            assertEquals(0, new BigDecimal("72.00").compareTo(stored.getAmount().getAmount()));
        }
        // Sorting by natural order makes the check independent of the order the project's
        // collection returns.
        descriptions.sort(null);
        assertEquals(List.of("Train", "Train back"), descriptions);
        // The move runs on a freshly loaded business, and the target project is taken from that
        // same instance.
        Business duplicated = TestRepository.reopen(folder);
        SwingUtilities.invokeAndWait(() -> {
            List<Expense> back = new ArrayList<Expense>();
            for (Expense stored : website(duplicated).getExpenses()) {
                if (stored.getDescription().equals("Train back")) {
                    back.add(stored);
                }
            }
            MoveExpensesDialog move = new MoveExpensesDialog(null, back, Repository.getInstance().getDAOAccess());
            // The target project is set on the project label that ModalDialogs finds in the move
            // dialog's content pane.
            ModalDialogs.projectLabel(move.getContentPane()).setProject(TestRepository.project(duplicated, "Intranet"));
            move.getRootPane().getDefaultButton().doClick();
        });

        Business moved = TestRepository.reopen(folder);
        // Only the duplicate moves, and the original stays under Website.
        assertEquals("Train", website(moved).getExpenses().iterator().next().getDescription());
        assertEquals("Train back", TestRepository.project(moved, "Intranet").getExpenses().iterator().next().getDescription());
    }
}
