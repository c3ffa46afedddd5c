/*
 * Markup output value of plain and markup text whose output format is
 * HtmlBreakOutputFormat.INSTANCE, so FreeMarker treats it as belonging to that format.
 */
package com.branolio.common.fileformat;

import freemarker.core.CommonTemplateMarkupOutputModel;

class HtmlMarkupModel extends CommonTemplateMarkupOutputModel<HtmlMarkupModel> {

    HtmlMarkupModel(String plainTextContent, String markupContent) {
        super(plainTextContent, markupContent);
    }

    @Override
    public HtmlBreakOutputFormat getOutputFormat() {
        return HtmlBreakOutputFormat.INSTANCE;
    }
}
