/*
 * Collects PDF document-info entries from an XHTML document when constructed, and writes them into
 * the PDF writer's info dictionary when rendering closes; the open and per-page hooks do nothing.
 */
package com.branolio.common.fileformat;

import java.util.Properties;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.pdf.PDFCreationListener;

class MetadataPdfListener implements PDFCreationListener {

    private Properties properties;

    public MetadataPdfListener(Document doc, String writerApplicationName) {
        properties = HtmlMetaReader.extractMetaTags(doc);
        String docTitle = HtmlMetaReader.getTitle(doc);
        if (docTitle != null) 
            properties.put("title", docTitle);
        // Put last, so the application name replaces any entry under the key creator from the meta
        // tags, just as a title element replaces a meta title.
        properties.put("creator", writerApplicationName);
    }

    public void preOpen(ITextRenderer iTextRenderer) {
    }

    public void preWrite(ITextRenderer iTextRenderer, int pageCount) {
    }

    public void onClose(ITextRenderer iTextRenderer) {
        DocumentPrintable.setPdfInfo(iTextRenderer.getOutputDevice()
                .getWriter(), properties);
    }

}
