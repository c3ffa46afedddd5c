/*
 * Builds a repository holding one client, project and task that the admin is assigned to. It then
 * feeds CSV files through the timesheet file page. getRecords turns each row into a TimeEntry by
 * evaluating the format's column expressions, and validatePermissions keeps the entries whose task
 * exists while naming the others in a message buffer. The first case builds the format by hand
 * with one mapping per page field. The second lets CSVImporter.detectFormat pick one of the page's
 * default formats from the file itself.
 */
package com.branolio.ui.thirdparty;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.common.I18nSupport;
import com.branolio.common.csvimport.CSVField;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.csvimport.CSVImporter;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskAssignment;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Time entries read from a CSV file by the timesheet import wizard's file page, then checked as
 * the page checks them before the preview: rows on a task that the repository lacks are left out
 * and named in the page's message. An iTimeSheet export is read through the page's built-in format.
 */
class TimesheetCsvImportTest {

    /**
     * A new folder for each case; the repository of that case is created inside it.
     */
    @TempDir
    File folder;

    @AfterEach
    void close() {
        // Closes the shared repository instance so that the next case can create and open another
        // one in its own folder.
        Repository.getInstance().close();
    }

    /**
     * Created anew in openRepository after the repository is open, so validatePermissions checks
     * rows against that case's tasks.
     */
    private AbstractWizardPageLocateCSVFile page;

    /** A repository whose Acme Inc. > Website > Design task the admin is assigned to. */
    @BeforeEach
    void openRepository() throws Exception {
        // Set before the page is created, so any text the page looks up comes from this bundle.
        I18nSupport.setBundleName("branolio_i18n");
        DAOAccess dao = TestRepository.createAndOpen(folder).getDAOAccess();
        Business business = dao.getBusinessDAO().getBusiness();
        // The admin is found by username; the assignment below links it only to Design.
        Person admin = business.getPersonByUsername("admin");
        Client client = new Client();
        client.setName("Acme Inc.");
        dao.getClientDAO().addClient(business, client);
        Project project = new Project();
        project.setName("Website");
        dao.getProjectDAO().addProject(client, project);
        // Design is the only task of the project, so a row naming Build finds no task and is
        // dropped.
        Task design = new Task("Design", "");
        dao.getTaskDAO().addTask(project, design);
        dao.getTaskAssignmentDAO().addTaskAssignment(design, new TaskAssignment(admin, design));
        // Written with its package because several import packages each hold a class of this
        // simple name.
        page = new com.branolio.ui.thirdparty.timesheet.WizardPageLocateCSVFile();
    }

    @Test
    void rowsOnAMissingTaskAreLeftOutAndNamed() throws Exception {
        File file = new File(folder, "time.csv");
        // Three rows where the middle one names Build, which the repository lacks. The first and
        // third rows should survive in file order.
        Files.write(file.toPath(), ("Client,Project,Task,Date,Start,Minutes,Note\n"
                + "Acme Inc.,Website,Design,05.03.2024,09:00,90,Layout\n"
                + "Acme Inc.,Website,Build,06.03.2024,13:30,30,Fix\n"
                + "Acme Inc.,Website,Design,07.03.2024,08:15,45,Review\n").getBytes(StandardCharsets.UTF_8));
        // Keyed by the page's field names. Each value is the expression that the format evaluates
        // per row to fill that field.
        Map<String, String> columns = new HashMap<>();
        columns.put("client", "${column(\"Client\")}");
        columns.put("project", "${column(\"Project\")}");
        columns.put("task", "${column(\"Task\")}");
        // The pattern d.M.yyyy reads 05.03.2024 as 5 March 2024.
        columns.put("timeentry.date", "${column(\"Date\")?date(\"d.M.yyyy\")}");
        columns.put("timeentry.start", "${column(\"Start\")?time(\"HH:mm\")}");
        // Builds a duration text from the minutes cell, so 90 gives PT90M, which is 5400 seconds
        // as asserted below.
        columns.put("timeentry.time", "PT${column(\"Minutes\")}M");
        columns.put("timeentry.description", "${column(\"Note\")}");
        CSVFormat format = new CSVFormat("time", ',', '"');
        // Every page field gets a mapping, and a field missing from the map gets an empty
        // expression.
        for (CSVField field : page.getFields()) {
            format.addMapping(field.getName(), columns.getOrDefault(field.getName(), ""));
        }

        // validatePermissions appends its message here.
        StringBuffer message = new StringBuffer();
        // getRecords must run first, since validatePermissions only filters the list it is given.
        List<TimeEntry> valid = page.validatePermissions(page.getRecords(file, format), message);

        assertEquals(2, valid.size());
        assertEquals("Layout", valid.get(0).getDescription());
        assertEquals(5400, valid.get(0).getElapsedTime());
        assertEquals("Review", valid.get(1).getDescription());
        // The dropped row is named by its client > project > task path; the full message is shown
        // if the check fails.
        assertTrue(message.toString().contains("Acme Inc. > Website > Build"), message.toString());
    }

    @Test
    void anITimeSheetExportIsReadThroughItsBuiltInFormat() throws Exception {
        File file = new File(folder, "itimesheet.csv");
        Files.write(file.toPath(), ("Client;Project;Task;Date;Start;Duration;Comment\n"
                + "Acme Inc.;Website;Design;2024-03-05;09:00;1:30;Layout\n"
                + "Acme Inc.;Website;Design;2024-03-06;14:00;0:45;Review\n").getBytes(StandardCharsets.UTF_8));

        // Picks the default format that fits this file's separator and header; the semicolon file
        // with these columns must match the one named below.
        CSVFormat format = CSVImporter.detectFormat(file, page.getFields(), page.getDefaultFormats());
        assertEquals("iTimesheet", format.getName());
        // The message is not checked here, so a throwaway buffer is passed.
        List<TimeEntry> entries = page.validatePermissions(page.getRecords(file, format), new StringBuffer());
        assertEquals(2, entries.size());
        // Duration cells in h:mm form: 1:30 gives 5400 seconds and 0:45 gives 2700.
        assertEquals(5400, entries.get(0).getElapsedTime());
        assertEquals(2700, entries.get(1).getElapsedTime());
        assertEquals("Review", entries.get(1).getDescription());
    }
}
