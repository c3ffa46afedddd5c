/*
 * Resolves names read during an import to clients, projects, tasks, expense categories and trip
 * rates inside a working Business that starts as a copy of the repository's data. Each
 * createXIfMissing method first searches the working copy. On a miss it copies a matching entry
 * from the repository's data if one exists; otherwise it builds a new entry stamped with the
 * current time and the repository's person. The result is added to the working copy, or to the
 * given client or project, so repeated calls with the same name return the same object.
 */
package com.branolio.ui.thirdparty;

import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.ExpenseCategory;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;

import java.util.Collection;
import java.util.Date;

public class ImportRepository {

    /**
     * Working copy filled in the constructor; all lookups and additions of clients, expense
     * categories and trip rates go here.
     */
    private Business business;

    public ImportRepository() {
        business = new Business();
        business.copyFrom(Repository.getInstance().getData());
    }

    /**
     * Exact, case-sensitive name match returning the first hit or null; every entry's name must be
     * non-null. The other name-based finders below follow the same rule.
     */
    public static Client findClient(Collection<Client> clients, String name) {
        for (Client client : clients) {
            if (client.getName().equals(name)) {
                return client;
            }
        }
        return null;
    }

    public static Project findProject(Collection<Project> projects, String name) {
        for (Project project : projects) {
            if (project.getName().equals(name)) {
                return project;
            }
        }
        return null;
    }

    public static ExpenseCategory findExpenseCategory(Collection<ExpenseCategory> expenseCategories, String name) {
        for (ExpenseCategory expenseCategory : expenseCategories) {
            if (expenseCategory.getName().equals(name)) {
                return expenseCategory;
            }
        }
        return null;
    }

    /**
     * All three of name, unit and price must be equal, so a rate with the same name but a
     * different price counts as another rate and gets added separately.
     */
    public static TripRate findTripRate(Collection<TripRate> tripRates, String name, DistanceUnit distanceUnit, Money price) {
        for (TripRate tripRate : tripRates) {
            if (tripRate.getName().equals(name)
                && tripRate.getDistanceUnit().equals(distanceUnit)
                && tripRate.getPrice().equals(price)) {
                return tripRate;
            }
        }
        return null;
    }

    public static Task findTask(Collection<Task> tasks, String name) {
        for (Task task : tasks) {
            if (task.getName().equals(name)) {
                return task;
            }
        }
        return null;
    }

    public Client createClientIfMissing(String clientName) {

        Client item = findClient(business.getClients(), clientName);
        if (item == null) {

            // Copying the repository's client keeps its existing fields instead of creating a
            // blank default with only the name set.
            Client originalClient = findClient(Repository.getInstance().getData().getClients(), clientName);
            if (originalClient != null) {
                item = new Client();
                item.copyFrom(originalClient);
            } else {
                item = Client.createDefaultClient(business);
                item.setName(clientName);
                item.setCreated(new Date());
                item.setCreator(Repository.getInstance().getPerson());
            }
            business.addClient(item);
        }
        return item;
    }

    public Project createProjectIfMissing(Client client, String projectName) {

        // Only the given client's projects are searched, so the same project name under two
        // clients yields two projects.
        Project item = findProject(client.getProjects(), projectName);
        if (item == null) {

            Project originalProject = null;
            // The original is looked up by the client's UUID; when that UUID is not in the
            // repository's data, no original is searched and a new project is built.
            Client clientOriginal = Repository.getInstance().getData().getClient(client.getUuid());
            if (clientOriginal != null) {
                originalProject = findProject(clientOriginal.getProjects(), projectName);
            }

            if (originalProject != null) {
                item = new Project();
                item.copyFrom(originalProject);
            } else {
                item = Project.createDefaultProject(client);
                item.setName(projectName);
                item.setCreated(new Date());
                item.setCreator(Repository.getInstance().getPerson());
            }
            client.addProject(item);
        }
        return item;
    }

    public ExpenseCategory createExpenseCategoryIfMissing(String expenseCategoryName) {

        // An empty name means the row has no category, so null is returned and nothing is added.
        if (expenseCategoryName.isEmpty()) {
            return null;
        }

        ExpenseCategory item = findExpenseCategory(business.getExpenseCategories(), expenseCategoryName);
        if (item == null) {

            ExpenseCategory originalItem = findExpenseCategory(Repository.getInstance().getData().getExpenseCategories(), expenseCategoryName);
            if (originalItem != null) {
                item = new ExpenseCategory();
                item.copyFrom(originalItem);
            } else {
                item = new ExpenseCategory();
                item.setName(expenseCategoryName);
                item.setCreated(new Date());
                item.setCreator(Repository.getInstance().getPerson());
            }
            business.addExpenseCategory(item);
        }
        return item;
    }

    public TripRate createTripRateIfMissing(String tripRateName, String tripRatePrice, String tripRateUnit) {

        if (tripRateName.isEmpty()) {
            return null;
        }

        // Price and unit are parsed before the lookup, so matching compares the parsed Money and
        // DistanceUnit values rather than the raw strings.
        Money price = Money.parseMoney(tripRatePrice);
        DistanceUnit distanceUnit = DistanceUnit.getInstance(tripRateUnit);
        TripRate item = findTripRate(business.getTripRates(), tripRateName, distanceUnit, price);
        if (item == null) {

            TripRate originalItem = findTripRate(Repository.getInstance().getData().getTripRates(), tripRateName, distanceUnit, price);
            if (originalItem != null) {
                item = new TripRate();
                item.copyFrom(originalItem);
            } else {
                item = new TripRate();
                item.setName(tripRateName);
                item.setPrice(price);
                item.setDistanceUnit(distanceUnit);
                // Rates built here start enabled; copied rates keep the enabled state of their
                // original.
                item.setEnabled(true);
                item.setCreated(new Date());
                item.setCreator(Repository.getInstance().getPerson());
            }
            business.addTripRate(item);
        }
        return item;
    }

    public Task createTaskIfMissing(Project project, String taskName) {

        Task item = findTask(project.getTasks(), taskName);
        if (item == null) {

            Task originalTask = null;
            // Mirrors createProjectIfMissing one level down: the original project is found by UUID
            // and only its tasks are searched.
            Project projectOriginal = Repository.getInstance().getData().getProject(project.getUuid());
            if (projectOriginal != null) {
                originalTask = findTask(projectOriginal.getTasks(), taskName);
            }

            if (originalTask != null) {
                item = new Task();
                item.copyFrom(originalTask);
            } else {
                item = Task.createDefaultTask(project);
                item.setName(taskName);
                item.setCreated(new Date());
                item.setCreator(Repository.getInstance().getPerson());
            }
            project.addTask(item);
        }
        return item;
    }
}
