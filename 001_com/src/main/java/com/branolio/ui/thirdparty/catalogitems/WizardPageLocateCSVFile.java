/*
 * Supplies the catalog-specific parts of the CSV file step: the settings that hold the import
 * formats and the import folder, the list of expected columns, and the conversion of parsed rows
 * into CatalogItem objects. getRecords reads the file through CSVImporter with the field list from
 * getFields and returns one CatalogItem for each row.
 */
package com.branolio.ui.thirdparty.catalogitems;

import com.branolio.common.I18nSupport;
import com.branolio.common.csvimport.CSVField;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.csvimport.CSVImporter;
import com.branolio.common.csvimport.FieldType;
import com.branolio.common.money.Money;
import com.branolio.common.settings.Setting;
import com.branolio.config.AppSettings;
import com.branolio.data.CatalogItem;
import com.branolio.ui.thirdparty.AbstractWizardPageLocateCSVFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * First step in the catalog items import wizard, user selects CSV file to import.
 */

public class WizardPageLocateCSVFile extends AbstractWizardPageLocateCSVFile {
    protected Setting getImportCSVFormatsSetting() {
        return AppSettings.catalogItemsImportFormats;
    }

    protected Setting getImportDirSetting() {
        return AppSettings.catalogItemsImportDir;
    }

    public static String getDescription() {
        return I18nSupport.getString("common.action.import.locatefile");
    }

    /**
     * Each field is keyed by its resource key, and getRecords uses the same keys to read values.
     * Name, unit of measure and price get true as the second argument, while code and description
     * get false.
     */
    protected List<CSVField> getFields() {
        List<CSVField> fields = new ArrayList<CSVField>();
        fields.add(CSVField.text("item.name", true, 255));
        fields.add(CSVField.text("item.code", false, 100));
        fields.add(CSVField.text("item.description", false, 4000));
        fields.add(CSVField.text("item.unitofmeasure", true, 50));
        fields.add(CSVField.money("item.price", true));
        return fields;
    }

    @SuppressWarnings("unchecked")
    protected List getRecords(File f, CSVFormat fmt) throws IOException {
        List records = CSVImporter.importRows(f, getFields(), fmt);

        List<CatalogItem> catalogItems = new ArrayList<CatalogItem>();
        // Each imported row is treated as a map from field key to cell text; a key that a row
        // lacks gives null for that value.
        for(Map<String, String> record : (List<Map<String,String>>)records) {
            String code = record.get("item.code");
            String name = record.get("item.name");
            String description = record.get("item.description");
            String unitOfMeasure = record.get("item.unitofmeasure");
            // The price text goes through FieldType.toMoney, while the other fields are used as read.
            Money price     = FieldType.toMoney(record.get("item.price"));
            // The arguments go in the order code, name, description, unit, price, with true passed
            // for every imported item.
            catalogItems.add(new CatalogItem(code, name, description, unitOfMeasure, price, true));
        }

        return catalogItems;
    }
}
