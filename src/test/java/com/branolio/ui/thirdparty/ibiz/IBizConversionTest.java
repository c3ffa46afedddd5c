/*
 * Writes a minimal source folder of property-list XML files: a clients file listing two clients
 * and one project file. It then runs the converter, which produces a backup. The backup is
 * restored into a new repository folder and opened. The checks are that both clients come across
 * and that only the client whose projectIds names the project file gets that project.
 */
package com.branolio.ui.thirdparty.ibiz;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.common.lang.DistanceUnit;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;
import com.branolio.data.TimeRoundingRule;
import com.branolio.repository.Repository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Currency;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An iBiz folder converted as the setup wizard's iBiz page does it, into a backup that the new
 * repository is restored from: its clients and their projects come across.
 */
class IBizConversionTest {

    /**
     * The XML declaration and opening plist element shared by both files; each file appends its
     * dict and the closing tag.
     */
    private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">";

    /**
     * A new folder for each case, holding the source folder, the backup and the restored
     * repository.
     */
    @TempDir
    File folder;

    @AfterEach
    void close() {
        // Closes the repository opened after the restore.
        Repository.getInstance().close();
    }

    @Test
    void convertsTheClientsAndTheirProjects() throws Exception {
        File ibiz = new File(folder, "iBiz");
        // mkdirs creates the source folder and its Projects subfolder before any file is written
        // into them.
        new File(ibiz, "Projects").mkdirs();
        // A top-level dict with an identifier, counters and the array of client dicts.
        Files.write(new File(ibiz, "clients").toPath(), (PLIST + "<dict>"
                + "<key>uniqueIdentifier</key><string>6f1c2c4e-8a53-4d0e-9d3f-1f2a3b4c5d6e</string>"
                + "<key>lastInvoiceNumber</key><integer>7</integer>"
                + "<key>lastProjectNumber</key><string>0042</string>"
                + "<key>clients</key><array>"
                + client("Zeta Co", "AB-1", "<string>11111111-2222-3333-4444-555555555555</string>")
                + client("Eta Ltd", "AB-2", "")
                + "</array></dict></plist>").getBytes(StandardCharsets.UTF_8));
        // The file name is the project identifier plus the .ibiz extension, the same identifier
        // the first client lists in projectIds.
        Files.write(new File(ibiz, "Projects/11111111-2222-3333-4444-555555555555.ibiz").toPath(), (PLIST + "<dict>"
                + "<key>uniqueIdentifier</key><string>11111111-2222-3333-4444-555555555555</string>"
                + "<key>projectName</key><string>Brochure</string>"
                + "<key>projectStatus</key><integer>0</integer>"
                + "<key>lastModifiedDate</key><date>2024-02-01T10:00:00Z</date>"
                + "<key>projectStartDate</key><date>2024-01-15T00:00:00Z</date>"
                + "<key>jobEvents</key><array/><key>estimateJobEvents</key><array/><key>toDos</key><array/>"
                + "</dict></plist>").getBytes(StandardCharsets.UTF_8));
        // The converter must accept the folder before it is converted.
        assertTrue(IBizConverter.isValidIBizFolder(ibiz));

        // The administrator written into the backup, given a creation date before conversion.
        Person administrator = new Person("admin", "Admin", "", "", true, PersonRole.ADMIN);
        administrator.setCreated(new Date());
        // Returns the backup file that the new repository is restored from.
        File backup = IBizConverter.convert(ibiz, folder, Currency.getInstance("USD"), DistanceUnit.KILOMETER, "Tax",
                "", false, 30, TimeRoundingRule.DEFAULT_TIME_ROUNDING, new Date(), administrator);

        // A separate folder, so the restored repository does not mix with the source files.
        File repositoryFolder = new File(folder, "repository");
        Repository.getInstance().restore(backup, repositoryFolder);
        // Opened as admin, the username of the administrator passed to the converter.
        Repository.getInstance().open(repositoryFolder, "admin", true);
        Business business = Repository.getInstance().getData();
        // Each client as name:projects, sorted; the client with no projects has nothing after its
        // colon.
        assertEquals("Eta Ltd:,Zeta Co:Brochure", business.getClients().stream()
                .map((Client c) -> c.getName() + ":" + c.getProjects().stream().map(p -> p.getName()).collect(Collectors.joining()))
                .sorted().collect(Collectors.joining(",")));
    }

    /**
     * Builds one client dict; projectIds is raw XML placed inside the array, empty for a client
     * without projects, and invoiceIds is always empty.
     */
    private static String client(String company, String addressBookId, String projectIds) {
        return "<dict><key>clientAvailable</key><true/>"
                + "<key>addressBookId</key><string>" + addressBookId + "</string>"
                + "<key>clientCompany</key><string>" + company + "</string>"
                + "<key>projectIds</key><array>" + projectIds + "</array>"
                + "<key>invoiceIds</key><array/></dict>";
    }
}
