package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Invoice;
import com.branolio.data.Project;
import com.branolio.data.Tags;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ExpenseTableModel extends FilteredTableModel {

    /**
     * The business whose clients, projects and expenses make up the full data set.
     */
    private Business business;

    public ExpenseTableModel(Business business, Filter filter) {
        this.business = business;
        // The filter is assigned before refresh so that the first load already sees it.
        this.filter = filter;
        refresh();
    }

    /**
     * Walks each project of the client and adds its expenses one at a time.
     */
    public void addClient(Client client) {
        for(Project project : client.getProjects()) {
            addProject(project);
        }
    }

    /**
     * Removes the expenses of each project of the client, one at a time.
     */
    public void removeClient(Client client) {
        for(Project project : client.getProjects()) {
            removeProject(project);
        }
    }

    public void addProject(Project project) {
        for(Expense expense : project.getExpenses()) {
            add(expense);
        }
    }

    public void removeProject(Project project) {
        for(Expense expense : project.getExpenses()) {
            remove(expense);
        }
    }

    /**
     * Collects the full row set in client, project and expense order, before any filtering by the
     * superclass.
     */
    @Override
    protected List getAllObjects() {
        List list = new ArrayList();
        for(Client client : business.getClients()) {
            for(Project project : client.getProjects()) {
                for(Expense expense : project.getExpenses()) {
                    list.add(expense);
                }
            }
        }
        return list;
    }

    /**
     * Sums getAmount over the rows currently held in objects, billable or not.
     */
    public MoneyBag getAmountTotal() {
        MoneyBag total = new MoneyBag();
        for(Expense expense : (List<Expense>) objects) {
            total.add(expense.getAmount());
        }
        return total;
    }

    /**
     * Only billable rows count, and their getTotal is used rather than getAmount. For example, an
     * unbillable 10 and a billable 20 with total 25 give an amount total of 30 and a billable
     * total of 25.
     */
    public MoneyBag getBillableTotal() {
        MoneyBag total = new MoneyBag();
        for(Expense expense : (List<Expense>) objects) {
            if(expense.isBillable())
                total.add(expense.getTotal());
        }
        return total;
    }

    /**
     * The description column is the one reported as the widest.
     */
    @Override
    public String getMaximumWidthColumnId() {
        return("expense.description");
    }

    /**
     * These are the last four column identifiers: billable, invoiced, invoice and total.
     */
    public String[] getTotalColumnIds() {
        return new String[] {"expense.billing.billable",
            "expense.invoicedstatus.invoiced", "invoice", "expense.total"};
    }

    /**
     * This order must match createColumnNames, createColumnTypes and getColumnValue position by
     * position, with 13 entries in each.
     */
    @Override
    protected String[] createColumnIds() {
        return new String[] {"client", "project", "expense.date",
            "expense.description",
            "expense.notes",
            "expense.category",
            "expense.reference",
            "expense.tags",
            "expense.amount",
            "expense.billing.billable",
            "expense.invoicedstatus.invoiced", "invoice", "expense.total"};
    }

    /**
     * Notes, reference, tags, the invoiced flag and the invoice number start hidden until the user
     * enables them.
     */
    @Override
    protected String[] createHiddenByDefaultColumnIds() {
        return new String[] {
            "expense.notes",
            "expense.reference",
            "expense.tags",
            "expense.invoicedstatus.invoiced", "invoice"};
    }

    @Override
    protected String[] createColumnNames() {
        return new String[] { I18nSupport.getString("client"),
            I18nSupport.getString("project"),
            I18nSupport.getString("expense.date"),
            I18nSupport.getString("expense.description"),
            I18nSupport.getString("expense.notes"),
            I18nSupport.getString("expense.category"),
            I18nSupport.getString("expense.reference"),
            I18nSupport.getString("expense.tags"),
            I18nSupport.getString("expense.amount"),
            I18nSupport.getString("expense.billing.billable"),
            I18nSupport.getString("expense.invoicedstatus.invoiced"), I18nSupport.getString("invoice"), I18nSupport.getString("expense.total") };
    }

    @Override
    protected Class[] createColumnTypes() {
        // The two Boolean columns use the table's yes/no renderer, and the Invoice column uses the
        // invoice number renderer.
        return new Class[] { Client.class, Project.class, Date.class,
            String.class, String.class, ExpenseCategory.class,
            String.class, Tags.class, Money.class, Boolean.class, Boolean.class, Invoice.class, Money.class };
    }

    @Override
    protected Object[] getColumnValue(Object object) {
        Expense expense = (Expense) object;
        // A missing project gives a null client cell instead of a failure.
        Project project = expense != null ? expense.getProject() : null;
        Client client = project != null ? project.getClient() : null;
        // The invoice is read through the expense's item, and only when isInvoiced is true.
        return new Object[] { client, project, expense.getDate(),
            expense.getDescription(),
            expense.getNotes(),
            expense.getCategory(),
            expense.getReference(),
            expense.getTags(),
            expense.getAmount(),
            expense.isBillable(), expense.isInvoiced(), expense.isInvoiced() ? expense.getItem().getInvoice() : null, expense.getTotal() };
    }
}
