package com.branolio.ui.thirdparty.catalogitems;

import com.branolio.common.F.A_2;
import com.branolio.common.I18nSupport;
import com.branolio.common.csvimport.CSVField;
import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.csvimport.F;
import com.branolio.common.csvimport.J;
import com.branolio.common.money.Money;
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
    protected A_2 getImportCSVFormatsSetting() {
        return com.branolio.C.A_2.P;
    }

    protected A_2 getImportDirSetting() {
        return com.branolio.C.A_2.ň;
    }

    public static String getDescription() {
        return I18nSupport.getString("common.action.import.locatefile");
    }

    /**
     * getRecords reads each record by these same keys, so a key renamed here must be renamed there
     * too.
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
        List records = J.A(f, getFields(), fmt);

        List<CatalogItem> catalogItems = new ArrayList<CatalogItem>();
        for(Map<String, String> record : (List<Map<String,String>>)records) {
            String code = record.get("item.code");
            String name = record.get("item.name");
            String description = record.get("item.description");
            String unitOfMeasure = record.get("item.unitofmeasure");
            // The price text goes through F.C, while the other fields are used as read.
            Money price     = F.C(record.get("item.price"));
            catalogItems.add(new CatalogItem(code, name, description, unitOfMeasure, price, true));
        }

        return catalogItems;
    }
}
