/*
 * Checks IIFParser.parse, which reads tab-separated text where a line starting with ! names the
 * columns of the record type that follows. The method returns the records of one requested type as
 * maps from column name to value, in file order. The second case makes sure a type whose name only
 * starts with the requested one is kept apart.
 */
package com.branolio.ui.thirdparty.quickbooks;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Customers and items of a QuickBooks IIF export, as the import wizard's pages read them.
 */
class IIFParserTest {

    /**
     * A header record, then for each type a ! line naming its columns followed by its records.
     */
    private static final String IIF = String.join("\n",
            "!HDR\tPROD\tVER\tCOMPANYNAME",
            "HDR\tQuickBooks Pro\t2014\tSample Co",
            "!CUST\tNAME\tBADDR1\tHIDDEN",
            "CUST\tAcme\t\"1 Main St\"\tN",
            "CUST\tOld Client\t\tY",
            "!INVITEM\tNAME\tINVITEMTYPE\tPRICE",
            "INVITEM\tConsulting\tSERV\t120",
            "INVITEM\tCable\tINVENTORY\t5",
            "INVITEM\tDesign\tSERV\t90",
            "");

    @Test
    void readsTheCustomersAndItemsByTheirHeaders() throws Exception {
        // A new reader for each call, since parse reads its reader through.
        List<Map<String, String>> customers = IIFParser.parse(new StringReader(IIF), "CUST");
        assertEquals(2, customers.size());
        assertEquals("Acme", customers.get(0).get("NAME"));
        // The quoted address is returned without its quotes.
        assertEquals("1 Main St", customers.get(0).get("BADDR1"));
        assertEquals("N", customers.get(0).get("HIDDEN"));
        // An empty cell between two tabs gives an empty string rather than a missing value.
        assertEquals("", customers.get(1).get("BADDR1"));
        assertEquals("Y", customers.get(1).get("HIDDEN"));

        List<Map<String, String>> items = IIFParser.parse(new StringReader(IIF), "INVITEM");
        // All three items are returned whatever their type; parse does no filtering by item type.
        assertEquals(3, items.size());
        assertEquals("Design", items.get(2).get("NAME"));
        assertEquals("SERV", items.get(2).get("INVITEMTYPE"));
        assertEquals("INVENTORY", items.get(1).get("INVITEMTYPE"));
    }

    @Test
    void leavesOutTheRecordsOfATypeWhoseNameBeginsWithTheType() throws Exception {
        // A type whose name begins with CUST comes first, with its own columns.
        String iif = String.join("\n",
                "!CUSTNAMEDICT\tINDEX\tLABEL\tCUSTOMER",
                "CUSTNAMEDICT\t0\tContract\tY",
                "!CUST\tNAME\tBADDR1\tHIDDEN",
                "CUST\tAcme\t1 Main St\tN",
                "");
        List<Map<String, String>> customers = IIFParser.parse(new StringReader(iif), "CUST");
        // Only the CUST record is returned, and its values come from the CUST header, not the
        // earlier one.
        assertEquals(1, customers.size());
        assertEquals("Acme", customers.get(0).get("NAME"));
        assertEquals("1 Main St", customers.get(0).get("BADDR1"));
        assertEquals("N", customers.get(0).get("HIDDEN"));
    }
}
