package com.branolio.common.fileformat;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.print.Pageable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.resource.XMLResource;

public class DocumentPrintable {

    /**
     * Failures are logged here and then rethrown wrapped in a plain Exception.
     */
    private static Logger LOG = LoggerFactory.getLogger(DocumentPrintable.class
            .getName());

    private DocumentPrintable() {
    }

    /**
     * Convert HTML to PDF using Flying Saucer library.
     * 
     * Uses a {@link PDFCreationListener} to add metadata to the PDF.
     * 
     * @param creator
     *            The name of the application sending the data into PDF
     * @param htmlReader
     *            The HTML stream
     * @param url
     *            Used to resolve relative paths (for stylesheets for instance)
     * @param output
     *            the result stream which will receive PDF content
     */
    public static synchronized void print(String creator,
            Reader htmlReader, URL url, OutputStream output) throws Exception {
        // Calls are serialized across threads by the static synchronized lock. If the head links a
        // PDF as a stylesheet, that PDF is the background. It is resolved against url, and page 1
        // of it is stamped under every rendered page.
        Document doc = XMLResource.load(htmlReader).getDocument();
        String bkUrl = HtmlMetaReader.getStylesheetHref(doc);
        if (bkUrl != null) {
            // With a background, the rendered PDF goes to memory first, and only the stamped
            // result reaches output.
            ByteArrayOutputStream intermediateStream = new ByteArrayOutputStream();
            renderDocument(creator, doc, url, intermediateStream);
            addBackground(new ByteArrayInputStream(intermediateStream
                    .toByteArray()), new URL(url, bkUrl), output);
        } else {
            renderDocument(creator, doc, url, output);
        }
    }

    private static void addBackground(InputStream in, URL bkUrl,
            OutputStream out) throws Exception {
        InputStream bkIn = null;
        try {
            // Both streams are closed in finally, including the caller's output, whether or not
            // stamping succeeds.
            PdfStamper stamper = new PdfStamper(new PdfReader(in), out);
            bkIn = bkUrl.openStream();
            PdfImportedPage page = stamper.getImportedPage(new PdfReader(bkIn), 1);
            // iText pages are numbered from 1, so the loop bound is inclusive.
            for (int i = 1; i <= stamper.getReader().getNumberOfPages(); i++) {
                // Under-content places the background beneath the existing page content.
                PdfContentByte cb2 = stamper.getUnderContent(i);
                cb2.addTemplate(page, 0, 0);
            }
            stamper.close();
        } catch (Exception e) {
            LOG.warn("Failed to add a background layer to the pdf. " + bkUrl, e);
            throw new Exception(e);
        } finally {
            if (bkIn != null)
                bkIn.close();
            in.close();
            out.close();
        }
    }

    private static void renderDocument(String creator, Document doc, URL url,
            OutputStream output) throws Exception {
        ITextRenderer renderer = new ITextRenderer();
        // url is the base for resolving relative links such as stylesheets and images.
        renderer.setDocument(doc, url.toString());

        MetadataPdfListener listener = new MetadataPdfListener(doc, creator);
        renderer.setListener(listener);

        // Fonts are loaded only when url is a local file URL that names a directory.
        File file = toFile(url);
        if (file != null) {
            String fontCharset = HtmlMetaReader.getCharset(doc);
            if (fontCharset == null)
                fontCharset = "Identity-H";
            addFonts(renderer, file, fontCharset, true);
        }

        try {
            renderer.layout();
            renderer.createPDF(output);
        } catch (Exception e) {
            LOG.warn("Failed to create the PDF", e);
            throw new Exception(e);
        } finally {
            // Output is always closed here, even on failure.
            output.close();
        }
    }

    /**
     * Lays out an XHTML document as PDF pages and hands them to the printer. Fonts and relative
     * links resolve against the folder.
     */
    public static Pageable createPageable(String creator, Document doc, File folder) throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        renderDocument(creator, doc, folder.toURI().toURL(), pdf);
        return new PDFPageable(PDDocument.load(pdf.toByteArray()));
    }

    /**
     * Add all fonts from a directory.
     * 
     * @param reproducibleOutput
     *            whether the fonts are embedded in the PDF.
     */
    private static void addFonts(ITextRenderer renderer, File fontsDir,
            String charset, boolean reproducibleOutput)
            throws DocumentException, IOException {
        // Flushing the cache first leaves only the fonts found in this directory.
        ITextFontResolver fontResolver = renderer.getFontResolver();
        fontResolver.flushCache();

        if (fontsDir.isDirectory()) {
            for (File ttf : Arrays.asList(fontsDir
                    .listFiles((java.io.FileFilter) new SuffixFileFilter(new String[] { ".ttf",
                            ".otf" })))) {
                fontResolver.addFont(ttf.getAbsolutePath(), charset,
                        reproducibleOutput);
            }
        }
    }

    /**
     * Add all PDF properties to the rendered PDF.
     * 
     * @param pdfProperties
     *            The PDF keys indexed by name. The names "creator" and "title"
     *            map to actual PDF properties of the same names.
     */
    public static void setPdfInfo(PdfWriter writer, Properties pdfProperties) {
        // The names title, creator, author, subject and keywords are matched ignoring case and go
        // to the standard info keys. Any other name becomes a custom key, spelled as given.
        for (Enumeration<?> enumeration = pdfProperties.propertyNames(); enumeration
                .hasMoreElements();) {
            String name = (String) enumeration.nextElement();
            String property = pdfProperties.getProperty(name);
            // UnicodeBig encoding keeps non-Latin text intact in the info dictionary.
            PdfString pdfProperty = new PdfString(property, "UnicodeBig");
            if (name.toLowerCase().equals("title")) {
                writer.getInfo().put(PdfName.TITLE, pdfProperty);
            } else if (name.toLowerCase().equals("creator")) {
                writer.getInfo().put(PdfName.CREATOR, pdfProperty);
            } else if (name.toLowerCase().equals("author")) {
                writer.getInfo().put(PdfName.AUTHOR, pdfProperty);
            } else if (name.toLowerCase().equals("subject")) {
                writer.getInfo().put(PdfName.SUBJECT, pdfProperty);
            } else if (name.toLowerCase().equals("keywords")) {
                writer.getInfo().put(PdfName.KEYWORDS, pdfProperty);
            } else {
                writer.getInfo().put(new PdfName(name), pdfProperty);
            }
        }
    }

    /**
     * Returns null for non-file schemes and for any URL that cannot be converted to a URI or file.
     */
    private static File toFile(URL url) {
        try {
            if (!url.toURI().getScheme().equals("file"))
                return null;
            else
                return new File(url.toURI());
        } catch (Exception e) {
            return null;
        }
    }
}
