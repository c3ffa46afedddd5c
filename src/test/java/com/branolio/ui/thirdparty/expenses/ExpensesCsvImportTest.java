/*
 * Sets up a repository with one client and one project. It reads a two-row CSV through the
 * expenses page, ticks every row in an ExpenseTable and calls ExpensesImportResultProducer.finish
 * with the file and table in the wizard data map. The repository is then reopened from disk. The
 * checks are that both expenses sit under the existing project, no extra client appeared, and a
 * category named in a row was stored.
 */
package com.branolio.ui.thirdparty.expenses;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.common.csvimport.CSVField;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Expenses read from a CSV file by the expenses import wizard's file page and stored as the wizard
 * finishes: under the project of the row, with the category created where the repository lacks it.
 */
class ExpensesCsvImportTest {

    /**
     * A new folder for each case that holds the repository, the CSV file and any backup.
     */
    @TempDir
    File folder;

    @AfterEach
    void close() {
        // Closes the shared repository instance after each case.
        Repository.getInstance().close();
    }

    @Test
    void storesEveryTickedRowUnderItsProject() throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        // Any backup taken while storing goes into the temporary folder as well.
        repository.setBackupFolder(folder);
        // The business the client is added to; after reopening, the same data is read from disk.
        Business business = repository.getData();
        Client client = new Client();
        client.setName("Acme Inc.");
        repository.getDAOAccess().getClientDAO().addClient(business, client);
        Project project = new Project();
        project.setName("Website");
        repository.getDAOAccess().getProjectDAO().addProject(client, project);

        File file = new File(folder, "expenses.csv");
        // The second row has an empty category cell; amounts carry their currency code and the
        // last column is true or false.
        Files.write(file.toPath(), ("Client,Project,Date,Category,Amount,Note,Billable\n"
                + "Acme Inc.,Website,2024-03-05,Travel,12.50 USD,Taxi,true\n"
                + "Acme Inc.,Website,2024-03-06,,8.00 USD,Lunch,false\n").getBytes(StandardCharsets.UTF_8));
        Map<String, String> columns = new HashMap<>();
        columns.put("client", "${column(\"Client\")}");
        columns.put("project", "${column(\"Project\")}");
        columns.put("expense.date", "${column(\"Date\")}");
        columns.put("expense.category", "${column(\"Category\")}");
        columns.put("expense.amount", "${column(\"Amount\")}");
        columns.put("expense.description", "${column(\"Note\")}");
        // The billable flag is read from the text true or false.
        columns.put("expense.billing.billable", "${column(\"Billable\")}");
        WizardPageLocateCSVFile page = new WizardPageLocateCSVFile();
        CSVFormat format = new CSVFormat("expenses", ',', '"');
        for (CSVField field : page.getFields()) {
            format.addMapping(field.getName(), columns.getOrDefault(field.getName(), ""));
        }

        // The table holds the parsed expenses and selectAll ticks every row, so both rows are
        // candidates for storing.
        ExpenseTable table = new ExpenseTable();
        table.setBusiness(page.getRecords(file, format));
        table.selectAll();
        // The wizard data handed to finish, holding the source file and the table of ticked rows.
        Map<String, Object> wizardData = new HashMap<>();
        wizardData.put("file", file);
        wizardData.put("table", table);
        new ExpensesImportResultProducer().finish(wizardData);

        // Reopened from disk so the checks see what was stored rather than the objects in memory.
        business = TestRepository.reopen(folder);
        Project stored = business.getClients().iterator().next().getProjects().iterator().next();
        // One client only: the rows' client name matched the existing client instead of creating
        // another.
        assertEquals(1, business.getClients().size());
        // Each expense becomes description|amount|billable|category, sorted, with - for no
        // category; stripTrailingZeros turns 8.00 into 8 and 12.50 into 12.5.
        assertEquals("Lunch|8|false|-,Taxi|12.5|true|Travel", stored.getExpenses().stream()
                .map((Expense e) -> e.getDescription() + "|" + e.getAmount().getAmount().stripTrailingZeros().toPlainString() + "|" + e.isBillable() + "|"
                        + (e.getCategory() == null ? "-" : e.getCategory().getName()))
                .sorted().collect(Collectors.joining(",")));
        // The category named in the first row was created; the empty cell of the second row gave
        // no category, as the - above shows.
        assertEquals("Travel", business.getExpenseCategories().iterator().next().getName());
    }
}
