/*
 * Reads two semicolon-separated rows into Client objects through the client page's getRecords. The
 * format holds one mapping per page field: a column expression where the map has one, else an
 * empty one. The checks cover a quoted company name that contains the separator, and empty
 * trailing cells that must not shift the other columns of their row.
 */
package com.branolio.ui.thirdparty.clients;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.common.csvimport.CSVField;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Client;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Clients read from a CSV file by the client import wizard's file page.
 */
class ClientsCsvImportTest {

    @BeforeAll
    static void registerSettings() {
        // As the program does at its start, before any wizard page reads its saved formats.
        AppSettings.getInstance().registerAll(com.branolio.config.AppSettings.allSettings);
    }

    @Test
    void readsEveryRowAsAClient(@TempDir File folder) throws Exception {
        File file = new File(folder, "clients.csv");
        // The second name is quoted because it contains the separator, and its row ends with two
        // empty cells for email and tax.
        Files.write(file.toPath(), ("Company;City;Email;Tax\n"
                + "Acme Inc.;Springfield;office@acme.test;T-1\n"
                + "\"Beta; Sons\";Shelbyville;;\n").getBytes(StandardCharsets.UTF_8));
        // Keyed by the page's field names; unmapped fields get an empty expression in the loop
        // below.
        Map<String, String> columns = new HashMap<>();
        columns.put("company.name", "${column(\"Company\")}");
        columns.put("contact.city", "${column(\"City\")}");
        columns.put("contact.email", "${column(\"Email\")}");
        columns.put("company.registration.taxnumber", "${column(\"Tax\")}");
        WizardPageLocateCSVFile page = new WizardPageLocateCSVFile();
        // One mapping per field, empty where no column is mapped, as the format dialog stores it.
        CSVFormat format = new CSVFormat("clients", ';', '"');
        // Iterates the page's own field list, so the format covers exactly the fields the page
        // reads.
        for (CSVField field : page.getFields()) {
            format.addMapping(field.getName(), columns.getOrDefault(field.getName(), ""));
        }

        // One Client per data row; the header row gives the column names the expressions refer to.
        List<Client> clients = page.getRecords(file, format);

        assertEquals(2, clients.size());
        assertEquals("Acme Inc.", clients.get(0).getName());
        assertEquals("Springfield", clients.get(0).getCity());
        assertEquals("office@acme.test", clients.get(0).getEmail());
        assertEquals("T-1", clients.get(0).getTaxNumber());
        // The quotes are removed while the separator inside them stays part of the name.
        assertEquals("Beta; Sons", clients.get(1).getName());
        assertEquals("Shelbyville", clients.get(1).getCity());
    }
}
