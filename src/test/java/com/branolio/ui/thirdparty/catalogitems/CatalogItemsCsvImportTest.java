/*
 * Writes a two-row CSV file and reads it through the catalogue page's getRecords. The format maps
 * five item fields each to one column, and no other fields get a mapping. Each row becomes a
 * CatalogItem whose price is parsed from a single cell holding an amount and a currency code. No
 * repository is opened, since only reading is checked.
 */
package com.branolio.ui.thirdparty.catalogitems;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.common.csvimport.CSVFormat;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.money.Money;
import com.branolio.data.CatalogItem;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Currency;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Catalogue items read from a CSV file by the catalogue import wizard's file page.
 */
class CatalogItemsCsvImportTest {

    @BeforeAll
    static void registerSettings() {
        // As the program does at its start, before any wizard page reads its saved formats.
        AppSettings.getInstance().registerAll(com.branolio.config.AppSettings.allSettings);
    }

    @Test
    void readsEveryRowAsAnEnabledCatalogItem(@TempDir File folder) throws Exception {
        File file = new File(folder, "items.csv");
        // The second row ends with an empty description cell after its last comma.
        Files.write(file.toPath(), ("Code,Name,Unit,Price,Description\n"
                + "C-1,Consulting,hour,85.50 USD,On site\n"
                + "C-2,Hosting,month,20 EUR,\n").getBytes(StandardCharsets.UTF_8));
        // Comma-separated, with double quotes as the quote character.
        CSVFormat format = new CSVFormat("items", ',', '"');
        format.addMapping("item.code", "${column(\"Code\")}");
        format.addMapping("item.name", "${column(\"Name\")}");
        format.addMapping("item.unitofmeasure", "${column(\"Unit\")}");
        // The price cell holds the amount and the currency code together, as in 85.50 USD.
        format.addMapping("item.price", "${column(\"Price\")}");
        format.addMapping("item.description", "${column(\"Description\")}");

        // The page is created directly; reading records needs no open repository here.
        List<CatalogItem> items = new WizardPageLocateCSVFile().getRecords(file, format);

        assertEquals(2, items.size());
        CatalogItem first = items.get(0);
        assertEquals("C-1", first.getCode());
        assertEquals("Consulting", first.getName());
        assertEquals("hour", first.getUnitOfMeasure());
        assertEquals("On site", first.getDescription());
        // The price keeps both parts of the cell: 85.50 as the amount and USD as the currency.
        assertEquals(Money.valueOf(new BigDecimal("85.50"), Currency.getInstance("USD")), first.getPrice());
        // Enabled even though no column supplies that value.
        assertTrue(first.getEnabled());
        assertEquals("Hosting", items.get(1).getName());
        // A whole amount with no decimals, 20 EUR, still parses into an amount and a currency.
        assertEquals(Money.valueOf(new BigDecimal("20"), Currency.getInstance("EUR")), items.get(1).getPrice());
    }
}
