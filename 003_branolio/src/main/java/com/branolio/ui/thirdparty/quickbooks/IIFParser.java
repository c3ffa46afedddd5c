/*
 * Reads a tab-separated QuickBooks IIF export and returns the records of one type as maps from
 * header name to field value. It makes three passes: it keeps only lines whose first field is
 * exactly the type or the type prefixed with "!", reads the "!" header line to map column
 * positions to names, then turns each data line into a map using those names.
 */
package com.branolio.ui.thirdparty.quickbooks;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.text.StrTokenizer;

/**
 * Parses the records of one type from a QuickBooks IIF file.
 */
public class IIFParser {

    public static List<Map<String, String>> parse(final Reader reader, final String type) throws Exception {
        StringBuffer buf = new StringBuffer();

        BufferedReader bufferedReader = new BufferedReader(reader);

        String line;
        while ((line = bufferedReader.readLine()) != null) {
            if (hasTag(line, type) || hasTag(line, "!".concat(type))) {
                buf.append(line);
                buf.append("\n");
            }
        }
        // Closing the wrapper also closes the reader passed in, so a caller needs a fresh reader
        // for each call.
        bufferedReader.close();

        Map<Integer, String> headers = new HashMap<>();
        HashMap<String, String> dataItem = null;

        bufferedReader = new BufferedReader(new StringReader(buf.toString()));

        while ((line = bufferedReader.readLine()) != null) {
            if (line.startsWith("!".concat(type))) {
                StrTokenizer tok = new StrTokenizer(line, "\t");

                // Empty fields are kept so positions stay aligned with the header. Example:
                // "!CUST\tNAME\tHIDDEN" and "CUST\tAcme\tN" give {NAME=Acme, HIDDEN=N}, index 0
                // being the tag.
                tok.setIgnoreEmptyTokens(false);

                String[] toks = tok.getTokenArray();

                for (int i = 1; i < toks.length; i++) {
                    headers.put(i, toks[i]);
                }
            }
        }
        bufferedReader.close();

        List<Map<String, String>> data = new ArrayList<>();
        bufferedReader = new BufferedReader(new StringReader(buf.toString()));

        while ((line = bufferedReader.readLine()) != null) {
            if (line.startsWith(type)) {
                dataItem = new HashMap<>();

                StrTokenizer tok = new StrTokenizer(line, "\t");

                tok.setIgnoreEmptyTokens(false);
                // Data values may be quoted, which lets a value hold a tab; the quotes are
                // stripped.
                tok.setQuoteChar('"');

                String[] toks = tok.getTokenArray();

                for (int i = 1; i < toks.length; i++) {
                    dataItem.put(headers.get(i), toks[i]);
                }

                data.add(dataItem);
            }
        }
        bufferedReader.close();

        return data;
    }

    private static boolean hasTag(final String line, final String tag) {
        // Matching the whole first field keeps, for example, "CUSTX" lines out when the type is
        // "CUST".
        return line.equals(tag) || line.startsWith(tag + "\t");
    }
}
