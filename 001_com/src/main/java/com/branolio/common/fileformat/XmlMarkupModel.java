/*
 * Markup output value of plain and markup text whose output format is OdtOutputFormat.INSTANCE, so
 * FreeMarker treats it as belonging to that format.
 */
package com.branolio.common.fileformat;

import freemarker.core.CommonTemplateMarkupOutputModel;

class XmlMarkupModel extends CommonTemplateMarkupOutputModel<XmlMarkupModel> {

    XmlMarkupModel(String plainTextContent, String markupContent) {
        super(plainTextContent, markupContent);
    }

    @Override
    public OdtOutputFormat getOutputFormat() {
        return OdtOutputFormat.INSTANCE;
    }
}
