/*
 * Writes a two-row CSV file into a temporary folder and maps each field that the wizard's file
 * page offers to a column expression. It reads the rows into a trip table, ticks them all and lets
 * the result producer store them. It then reopens the repository to check what was saved. Both
 * rows name the client and project added beforehand, so the trips are expected under that project
 * with no second client. Both rows have the same rate price, so a single trip rate is expected.
 */
package com.branolio.ui.thirdparty.trips;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.common.csvimport.CSVField;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Trip;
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
 * Trips read from a CSV file by the trips import wizard's file page and stored as the wizard
 * finishes, under the project of the row and with the rate of the row's price.
 */
class TripsCsvImportTest {

    /**
     * JUnit makes a fresh folder for each test, which holds the repository, its backups and the
     * CSV file.
     */
    @TempDir
    File folder;

    @AfterEach
    void close() {
        // The repository is a single shared instance, so it is closed after each test before
        // another test opens a different folder.
        Repository.getInstance().close();
    }

    @Test
    void storesEveryTickedRowUnderItsProject() throws Exception {
        Repository repository = TestRepository.createAndOpen(folder);
        // Keeps backups inside the temporary folder with the rest of the test data.
        repository.setBackupFolder(folder);
        Business business = repository.getData();
        Client client = new Client();
        client.setName("Acme Inc.");
        repository.getDAOAccess().getClientDAO().addClient(business, client);
        Project project = new Project();
        project.setName("Website");
        repository.getDAOAccess().getProjectDAO().addProject(client, project);

        File file = new File(folder, "trips.csv");
        // The header names are what the column("...") expressions below refer to; distances carry
        // a unit and rates carry an amount and currency as text.
        Files.write(file.toPath(), ("Client,Project,Start,End,From,To,Distance,Note,Billable,Rate\n"
                + "Acme Inc.,Website,2024-03-05T09:00:00,2024-03-05T10:00:00,Office,Client,42 km,Visit,true,0.30 USD\n"
                + "Acme Inc.,Website,2024-03-05T16:00:00,2024-03-05T17:00:00,Client,Office,40 km,Back,true,0.30 USD\n")
                .getBytes(StandardCharsets.UTF_8));
        // Keys are field names the page offers; values are expressions that pick one header column
        // per row.
        Map<String, String> columns = new HashMap<>();
        columns.put("client", "${column(\"Client\")}");
        columns.put("project", "${column(\"Project\")}");
        columns.put("trip.description", "${column(\"Note\")}");
        columns.put("trip.start.time", "${column(\"Start\")}");
        columns.put("trip.end.time", "${column(\"End\")}");
        columns.put("trip.start.location", "${column(\"From\")}");
        columns.put("trip.end.location", "${column(\"To\")}");
        columns.put("trip.distance", "${column(\"Distance\")}");
        columns.put("trip.billing.billable", "${column(\"Billable\")}");
        columns.put("trip.rate.price", "${column(\"Rate\")}");
        WizardPageLocateCSVFile page = new WizardPageLocateCSVFile();
        CSVFormat format = new CSVFormat("trips", ',', '"');
        // Every field the page exposes gets a mapping; a field with no key in columns gets an
        // empty expression through getOrDefault.
        for (CSVField field : page.getFields()) {
            format.addMapping(field.getName(), columns.getOrDefault(field.getName(), ""));
        }

        TripTable table = new TripTable();
        table.setBusiness(page.getRecords(file, format));
        // All rows are ticked, since the stored trips are the ticked rows.
        table.selectAll();
        Map<String, Object> wizardData = new HashMap<>();
        wizardData.put("file", file);
        wizardData.put("table", table);
        // The producer takes the source file and the table from the map under the keys "file" and
        // "table".
        new TripsImportResultProducer().finish(wizardData);

        // Reloading from the folder makes the asserts check what was persisted rather than the
        // objects in memory.
        business = TestRepository.reopen(folder);
        // One client shows that the rows were matched to the existing client by name.
        assertEquals(1, business.getClients().size());
        Project stored = business.getClients().iterator().next().getProjects().iterator().next();
        // Sorting makes the check independent of set order; distances come back with two decimals,
        // so "42 km" reads as "42.00 km".
        assertEquals("Back|Client|Office|40.00 km,Visit|Office|Client|42.00 km", stored.getTrips().stream()
                .map((Trip t) -> t.getDescription() + "|" + t.getStartLocation() + "|" + t.getEndLocation() + "|"
                        + t.getDistance())
                .sorted().collect(Collectors.joining(",")));
        // Both rows give 0.30 USD, so they share one rate.
        assertEquals(1, business.getTripRates().size());
    }
}
