/*
 * Selects a list of expenses once, in the constructor. People and projects default to all of the
 * business's when passed as null. An expense is kept when its creator is selected, its date is in
 * the range and it passes all three filters. The public helpers filter, group and total any list
 * passed to them, not the stored list. The group methods collect into HashSets, so the order of
 * their results is not defined.
 */
package com.branolio.data;

import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.DateRanges;
import com.branolio.common.lang.WeekCalendar;
import com.branolio.common.money.MoneyBag;

import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpensesReport {

    /**
     * Filled once by the constructor. getExpenses returns this same list, so changes a caller
     * makes to it change the report.
     */
    private List<Expense> expenses;
    private DateRange dateRange;

    public ExpensesReport(Business business, List<Person> people,
                          List<Project> projects, DateRange dateRange,
                          Filter2 projectStatusFilter,
                          Filter2 clientStatusFilter, Filter2 expenseStatusFilter) {
        this.dateRange = dateRange;
        this.expenses = new ArrayList<>();
        List<Person> selectedPeople = new ArrayList<>();
        // A null people list means every person of the business. An empty list selects nobody, so
        // no expense is kept.
        if (people == null) {
            selectedPeople.addAll(business.getPeople());
        } else {
            selectedPeople.addAll(people);
        }

        List<Project> selectedProjects = new ArrayList<>();
        // A null projects list means every project of every client of the business.
        if (projects == null) {
            for (Client c : business.getClients()) {
                selectedProjects.addAll(c.getProjects());
            }
        } else {
            selectedProjects.addAll(projects);
        }

        for (Project p : selectedProjects) {
            for (Expense e : p.getExpenses()) {
                // The conditions short-circuit in order, so a filter runs only for expenses that
                // passed the checks before it. A project listed twice adds its expenses twice.
                if (selectedPeople.contains(e.getCreator())
                        && this.dateRange.contains(e.getDate(), false)
                        && projectStatusFilter.matches(e)
                        && clientStatusFilter.matches(e)
                        && expenseStatusFilter.matches(e)) {
                    this.expenses.add(e);
                }
            }
        }

    }

    public Date getDateIntervalStart() {
        return this.dateRange.getStartDate();
    }

    public Date getDateIntervalEnd() {
        return this.dateRange.getStopDate();
    }

    public List<Expense> getExpenses() {
        return expenses;
    }

    /**
     * Filters the given expenseList by its creator.
     */
    public List<Expense> filterByPerson(List<Expense> expenseList, Person person) {
        List<Expense> list = new ArrayList<>();
        for (Expense expense : expenseList) {
            // Throws if an expense has no creator. A null person matches nothing.
            if (expense.getCreator().equals(person)) {
                list.add(expense);
            }
        }
        return list;
    }

    /**
     * Filters the given expenseList by date.
     */
    public List<Expense> filterByDate(List<Expense> expenseList, Temporal date) {
        List<Expense> list = new ArrayList<>();
        // The range is built once from the type and value of date, then applied to every expense
        // with the same contains check the constructor uses.
        DateRange dateRange = DateRange.createDateRange(date);
        for (Expense expense : expenseList) {
            if (dateRange.contains(expense.getDate(), false)) {
                list.add(expense);
            }
        }
        return list;
    }

    /**
     * Filters the given expenseList by its client.
     */
    public List<Expense> filterByClient(List<Expense> expenseList, Client client) {
        List<Expense> list = new ArrayList<>();
        for (Expense expense : expenseList) {
            // Throws if an expense has no project or its project has no client.
            if (expense.getProject().getClient().equals(client)) {
                list.add(expense);
            }
        }
        return list;
    }

    /**
     * Filters the given expenseList by its project.
     */
    public List<Expense> filterByProject(List<Expense> expenseList, Project project) {
        List<Expense> list = new ArrayList<>();
        for (Expense expense : expenseList) {
            if (expense.getProject().equals(project)) {
                list.add(expense);
            }
        }
        return list;
    }

    /**
     * Filters the given expenseList by its category.
     */
    public List<Expense> filterByExpenseCategory(List<Expense> expenseList, ExpenseCategory category) {
        List<Expense> list = new ArrayList<>();
        for (Expense expense : expenseList) {
            ExpenseCategory eCat = expense.getCategory();
            // A null category matches only expenses that have no category, which gives the same
            // result as filterByExpenseCategoryNone.
            if ((eCat != null && category != null && eCat.equals(category))
                    || (eCat == null && category == null)) {
                list.add(expense);
            }
        }
        return list;
    }

    /**
     * Filters the given expenseList to the expenses without a category.
     */
    public List<Expense> filterByExpenseCategoryNone(List<Expense> expenseList) {
        List<Expense> list = new ArrayList<>();
        for (Expense expense : expenseList) {
            ExpenseCategory eCat = expense.getCategory();
            if (eCat == null) {
                list.add(expense);
            }
        }
        return list;
    }

    /**
     * Gets the list of all creators from the given expenseList. Each
     * person is unique.
     */
    public List<Person> groupPeople(List<Expense> expenseList) {
        // The HashSet removes duplicate creators by equals, and a null creator would be kept as
        // one entry.
        Set<Person> people = new HashSet<>();
        for (Expense expense : expenseList) {
            people.add(expense.getCreator());
        }
        return new ArrayList<>(people);
    }

    /**
     * Gets the list of all clients from the given expenseList. Each
     * client is unique.
     */
    public List<Client> groupClients(List<Expense> expenseList) {
        Set<Client> clients = new HashSet<>();
        for (Expense expense : expenseList) {
            clients.add(expense.getProject().getClient());
        }
        return new ArrayList<>(clients);
    }

    /**
     * Gets the list of all projects from the given expenseList. Each
     * project is unique.
     */
    public List<Project> groupProjects(List<Expense> expenseList) {
        Set<Project> projects = new HashSet<>();
        for (Expense expense : expenseList) {
            projects.add(expense.getProject());
        }
        return new ArrayList<>(projects);
    }

    /**
     * Gets the list of all expense categories from the given expenseList. Each
     * category is unique.
     */
    public List<ExpenseCategory> groupExpenseCategories(List<Expense> expenseList) {
        Set<ExpenseCategory> categories = new HashSet<>();
        for (Expense expense : expenseList) {
            ExpenseCategory category = expense.getCategory();
            // Expenses without a category are skipped, so the result never contains null.
            if (category != null) {
                categories.add(category);
            }
        }
        return new ArrayList<>(categories);
    }

    /**
     * Returns the unique days from the expense list.
     */
    public Set<LocalDate> groupDatesByDate(List<Expense> expenseList) {
        Set<LocalDate> dates = new HashSet<>();
        for (Expense expense : expenseList) {
            // Times are dropped by converting each date to a LocalDate. Expenses at 09:00 and
            // 17:00 on the same day give a single entry.
            dates.add(DateRanges.toAdjustedDate(expense.getDate(), false));
        }
        return dates;
    }

    /**
     * Returns the unique weeks of year from the expense list.
     */
    public Set<WeekCalendar> groupDatesByWeek(List<Expense> expenseList) {
        Set<WeekCalendar> dates = new HashSet<>();
        for (Expense expense : expenseList) {
            // Days collapse into one entry only when WeekCalendar.of gives equal values for them.
            dates.add(WeekCalendar.of(DateRanges.toAdjustedDate(expense.getDate(), false)));
        }
        return dates;
    }

    /**
     * Returns the unique months from the expenses list.
     */
    public Set<YearMonth> groupDatesByMonth(List<Expense> expenseList) {
        Set<YearMonth> dates = new HashSet<>();
        for (Expense expense : expenseList) {
            LocalDate date = DateRanges.toAdjustedDate(expense.getDate(), false);
            // Only year and month are kept. Expenses on 3 and 28 March of one year give a single
            // entry for that month.
            dates.add(YearMonth.of(date.getYear(), date.getMonthValue()));
        }
        return dates;
    }

    /**
     * Returns the unique years from the expense list.
     */
    public Set<Year> groupDatesByYear(List<Expense> expenseList) {
        Set<Year> dates = new HashSet<>();
        for (Expense expense : expenseList) {
            dates.add(Year.of(DateRanges.toAdjustedDate(expense.getDate(), false).getYear()));
        }
        return dates;
    }

    public Set<Tax> groupTaxAmountsTaxes(final List<Expense> expenseList) {
        final Set<Tax> taxes = new HashSet<>();
        for (final Expense expense: expenseList) {
            if (expense.getTaxAmountsTaxGroup() != null) {
                // Taxes come from each expense's tax-amounts tax group, not from its TaxAmount
                // set. Expenses without that group add nothing.
                taxes.addAll(expense.getTaxAmountsTaxGroup().getTaxes());
            }
        }
        return taxes;
    }

    /**
     * Calculates the amounts for the given expenseList.
     */
    public MoneyBag calculateAmount(List<Expense> expenseList) {
        MoneyBag amounts = new MoneyBag();
        for (Expense expense : expenseList) {
            // Gives the same result as Expense.getAmount(List) and adds every amount with no
            // filter.
            amounts.add(expense.getAmount());
        }
        return amounts;
    }

    public TaxAmountsBag calculateTaxAmountsBag(final List<Expense> expenseList) {
        return Expense.getTaxAmountsBag(expenseList);
    }

    /**
     * Calculates the total for the given expenseList.
     */
    public MoneyBag calculateTotal(List<Expense> expenseList) {
        MoneyBag totals = new MoneyBag();
        for (Expense expense : expenseList) {
            // Unlike Expense.getTotal(List), non-billable expenses are included. Each adds its
            // getTotal value, which is a Money.valueOf in the amount's currency.
            totals.add(expense.getTotal());
        }
        return totals;
    }

}
