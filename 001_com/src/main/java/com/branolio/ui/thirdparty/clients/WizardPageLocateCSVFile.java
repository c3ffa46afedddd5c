/*
 * Supplies the client-specific parts of the CSV import page built on
 * AbstractWizardPageLocateCSVFile: the two AppSettings entries for import formats and the import
 * directory, the list of importable fields, and the conversion of parsed rows into Client objects.
 * getRecords parses the file with CSVImporter using the same field list that getFields returns,
 * then builds one new Client for each row.
 */
package com.branolio.ui.thirdparty.clients;

import com.branolio.common.I18nSupport;
import com.branolio.common.csvimport.CSVField;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.csvimport.CSVImporter;
import com.branolio.common.settings.Setting;
import com.branolio.config.AppSettings;
import com.branolio.data.Client;
import com.branolio.repository.Repository;
import com.branolio.ui.thirdparty.AbstractWizardPageLocateCSVFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WizardPageLocateCSVFile extends AbstractWizardPageLocateCSVFile {

    @Override
    protected Setting getImportCSVFormatsSetting() {
        return AppSettings.clientsImportFormats;
    }

    @Override
    protected Setting getImportDirSetting() {
        return AppSettings.clientsImportDir;
    }

    public static String getDescription() {
        return I18nSupport.getString("common.action.import.locatefile");
    }

    /**
     * Source system fields.
     */
    @Override
    protected List<CSVField> getFields() {
        // Builds a new list on every call. The field IDs are also the keys that getRecords reads
        // from each parsed row, so renaming one here means renaming it there as well.
        List<CSVField> fields = new ArrayList<CSVField>();
        // company.name is the only field created with true as its second argument. Every field
        // also carries its own numeric argument, such as 255 here.
        fields.add(CSVField.text("company.name", true, 255));
        fields.add(CSVField.text("company.registration.code", false, 15));
        fields.add(CSVField.text("company.registration.legalname", false, 255));
        fields.add(CSVField.text("company.registration.businessnumber", false, 30));
        fields.add(CSVField.text("company.registration.othernumber", false, 30));
        fields.add(CSVField.text("company.registration.taxnumber", false, 30));
        fields.add(CSVField.text("contact.attention", false, 255));
        fields.add(CSVField.text("contact.address", false, 255));
        fields.add(CSVField.text("contact.city", false, 100));
        fields.add(CSVField.text("contact.zip", false, 10));
        fields.add(CSVField.text("contact.state", false, 100));
        fields.add(CSVField.text("contact.country", false, 100));
        fields.add(CSVField.text("contact.phone", false, 20));
        fields.add(CSVField.text("contact.fax", false, 20));
        fields.add(CSVField.text("contact.mobile", false, 20));
        fields.add(CSVField.text("contact.other", false, 255));
        fields.add(CSVField.text("contact.email", false, 255));
        fields.add(CSVField.text("contact.website", false, 255));
        fields.add(CSVField.text("contact.notes", false, 4000));
        return fields;
    }

    /**
     * Return the records information of the import file.
     */
    @Override
    protected List getRecords(File file, CSVFormat format) throws IOException {
        // CSVImporter does the parsing. Each row it returns is used as a Map from field ID to
        // value, and an IOException from reading the file passes on to the caller.
        List rows = CSVImporter.importRows(file, getFields(), format);
        List<Client> clients = new ArrayList<Client>();
        // The casts below expect each value to be a String or null. A field missing from a row
        // gives null from Map.get, and the matching setter then receives null.
        for (Map row : (List<Map>) rows) {
            String name = (String) row.get("company.name");
            String code = (String) row.get("company.registration.code");
            String legalName = (String) row.get("company.registration.legalname");
            String businessNumber = (String) row.get("company.registration.businessnumber");
            String otherNumber = (String) row.get("company.registration.othernumber");
            String taxNumber = (String) row.get("company.registration.taxnumber");
            String attention = (String) row.get("contact.attention");
            String address = (String) row.get("contact.address");
            String city = (String) row.get("contact.city");
            String zip = (String) row.get("contact.zip");
            String state = (String) row.get("contact.state");
            String country = (String) row.get("contact.country");
            String phone = (String) row.get("contact.phone");
            String fax = (String) row.get("contact.fax");
            String mobile = (String) row.get("contact.mobile");
            String other = (String) row.get("contact.other");
            String email = (String) row.get("contact.email");
            String website = (String) row.get("contact.website");
            String notes = (String) row.get("contact.notes");
            // Construct client
            Client client = new Client();
            client.setName(name);
            client.setCode(code);
            client.setLegalName(legalName);
            client.setBusinessNumber(businessNumber);
            client.setOtherNumber(otherNumber);
            client.setTaxNumber(taxNumber);
            client.setAttention(attention);
            client.setAddress(address);
            client.setCity(city);
            client.setZip(zip);
            client.setState(state);
            client.setCountry(country);
            client.setPhone(phone);
            client.setFax(fax);
            client.setMobile(mobile);
            client.setOther(other);
            client.setEmail(email);
            client.setWebsite(website);
            client.setNotes(notes);
            // Each imported client records the repository's current person as its creator.
            client.setCreator(Repository.getInstance().getPerson());
            clients.add(client);
        }
        // Returns unsaved clients, one for each row, in the order importRows gave them. A file
        // with no rows gives an empty list.
        return clients;
    }
}
