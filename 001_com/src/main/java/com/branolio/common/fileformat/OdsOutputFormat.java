/*
 * Singleton FreeMarker output format for ODS spreadsheets that builds on XML escaping. It gives
 * ReplacingMarkupOutputFormat a map of further text replacements, and its markup values are
 * CustomMarkupOutputModel instances.
 */
package com.branolio.common.fileformat;

import freemarker.core.XMLOutputFormat;

import java.util.HashMap;
import java.util.Map;

class OdsOutputFormat extends ReplacingMarkupOutputFormat<CustomMarkupOutputModel> {
    public static final OdsOutputFormat INSTANCE = new OdsOutputFormat();

    private OdsOutputFormat() {
        super(XMLOutputFormat.INSTANCE, buildEscapeMap());
    }

    /**
     * Maps a space, a tab and a newline to ODF text markup; the newline closes the current
     * paragraph and opens a new one.
     */
    static private Map<String, String> buildEscapeMap() {
        Map<String, String> escapeMap = new HashMap<>();
        escapeMap.put(" ", "<text:s/>");
        escapeMap.put("\t", "<text:tab/>");
        escapeMap.put("\n", "</text:p><text:p>");
        return escapeMap;
    }

    @Override
    public String getName() {
        return "ODS";
    }

    @Override
    public String getMimeType() {
        return "application/vnd.oasis.opendocument.spreadsheet";
    }

    @Override
    protected CustomMarkupOutputModel newTemplateMarkupOutputModel(String plainTextContent,
            String markupContent) {
        return new CustomMarkupOutputModel(plainTextContent, markupContent);
    }
}
