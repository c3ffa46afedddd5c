/*
 * Builds an invoice in memory and exports it through the shipped invoice and payment templates,
 * through a template rendered from the meta template, and through a hand-made HTML template. It
 * then checks the HTML or the PDF text for the expected names and amounts. invoice() gives each
 * test a fresh invoice linked to its client, shipped finds the templates on the class path, and
 * pdfText reads a PDF back with PDFBox. A PdfAttachment's round trip through JSON is also checked.
 */
package com.branolio.common.fileformat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.MoneyDiscount;
import com.branolio.data.Payment;
import com.branolio.data.QuantityType;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.template.Models;
import com.branolio.ui.invoice.PdfAttachment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An invoice of several items with a tax and a discount, exported through the shipped templates. */
class InvoiceExportTest {

    static final Currency USD = Currency.getInstance("USD");

    /**
     * The US default locale keeps amounts such as $270.00 independent of the machine.
     */
    @BeforeAll
    static void usLocale() {
        Locale.setDefault(Locale.US);
    }

    /**
     * Two items, 4 × 50 and 1 × 100, under a 10 % tax, with a 10 % discount on the total.
     */
    static Invoice invoice() {
        Business business = new Business();
        business.setName("Acme Consulting");
        Client client = Client.createDefaultClient(business);
        client.setName("Globex Ltd");
        business.addClient(client);
        Invoice invoice = new Invoice(new Date(), "INV-7", USD, 30);
        invoice.setExchangeRates(new HashSet<>());
        invoice.setTaxGroup(new TaxGroup(new TaxRule(new Tax("Sales tax", new BigDecimal("0.10")))));
        invoice.addItem(new Item("Design work", null, "", new BigDecimal("4"), QuantityType.UNIT, "h",
                Money.valueOf(new BigDecimal("50"), USD)));
        invoice.addItem(new Item("Hosting", null, "", new BigDecimal("1"), QuantityType.UNIT, "month",
                Money.valueOf(new BigDecimal("100"), USD)));
        invoice.setTotalDiscount(MoneyDiscount.valueOf(true, MoneyDiscount.PERCENTAGE, new BigDecimal("0.10"),
                Money.valueOf(BigDecimal.ZERO, USD)));
        // Adding the invoice to the client links the two, and the templates print the client's
        // name.
        client.addInvoice(invoice);
        return invoice;
    }

    /**
     * new File(URI) accepts only file: URIs, so this works while the resources sit in a folder,
     * not inside a jar.
     */
    static File shipped(String path) throws Exception {
        return new File(InvoiceExportTest.class.getClassLoader().getResource(path).toURI());
    }

    static String pdfText(byte[] pdf) throws Exception {
        // try-with-resources closes the loaded document after the text is taken.
        try (PDDocument document = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    static void assertShowsInvoice(String text) {
        // 300 regular total, 10 % off gives 270, the tax 27.00, the grand total 297.00.
        assertTrue(text.contains("Acme Consulting"), text);
        assertTrue(text.contains("Globex Ltd"), text);
        assertTrue(text.contains("Design work"), text);
        assertTrue(text.contains("Hosting"), text);
        assertTrue(text.contains("Sales tax"), text);
        assertTrue(text.contains("$270.00"), text);
        assertTrue(text.contains("$27.00"), text);
        assertTrue(text.contains("$297.00"), text);
    }

    @Test
    void theDefaultTemplateExportsTheInvoiceToHtmlAndPdf() throws Exception {
        Invoice invoice = invoice();
        File template = shipped("share/templates/invoices/invoice.ftl");

        ByteArrayOutputStream html = new ByteArrayOutputStream();
        ExportFormats.HTML.write(Models.getModel(invoice), template, Locale.US, html, new HashMap<>());
        assertShowsInvoice(html.toString("UTF-8"));

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Map<String, Object> params = new HashMap<>();
        params.put("creator", "test");
        ExportFormats.PDF.write(Models.getModel(invoice), template, Locale.US, pdf, params);
        // The first five bytes are decoded as Latin-1 to check the PDF header.
        assertTrue(new String(pdf.toByteArray(), 0, 5, "ISO-8859-1").startsWith("%PDF"));
        assertShowsInvoice(pdfText(pdf.toByteArray()));
    }

    @Test
    void aTemplateMadeFromTheMetaTemplateExportsToPdf(@TempDir Path dir) throws Exception {
        // The template editor renders the meta template with its settings into an HTML template.
        // Its settings, the meta template's own text among them, are kept in the template as JSON.
        File meta = shipped("com/branolio/template/metainvoice.html");
        Map<String, Object> settings = new HashMap<>();
        settings.put("invoiceTitle", "Invoice");
        settings.put("pageHeader", "<b>${business.name}</b>");
        settings.put("invoiceHeader", "<b>${client.name}</b>");
        settings.put("metaTemplate", new String(Files.readAllBytes(meta.toPath()), "UTF-8"));
        // The JSON is taken before generator is put, so it holds the title, both headers and the
        // meta template, but not generator.
        settings.put("json", JSONValue.toJSONString(settings));
        settings.put("generator", "test");
        StringWriter html = new StringWriter();
        FileTemplateRenderer.processToWriter(settings, FileTemplateRenderer.createTemplateWithSyntax(
                new FileReader(meta), 22), Locale.US, html);
        File template = dir.resolve("made.html").toFile();
        // The template is written to a file because the export reads its template from a File.
        try (FileWriter out = new FileWriter(template)) {
            out.write(html.toString());
        }

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Map<String, Object> params = new HashMap<>();
        params.put("creator", "test");
        // byName("pdf") yields the same constant as ExportFormats.PDF.
        assertEquals(ExportFormats.PDF, ExportFormats.byName("pdf"));
        ExportFormats.byName("pdf").write(Models.getModel(invoice()), template, Locale.US, pdf, params);
        assertShowsInvoice(pdfText(pdf.toByteArray()));

        // The editor opens the template again from the settings between the markers.
        String saved = html.toString();
        // The text between //START-SETTINGS and //END-SETTINGS is parsed as JSON.
        JSONObject json = (JSONObject) new JSONParser().parse(saved.substring(
                saved.indexOf("//START-SETTINGS") + "//START-SETTINGS".length(), saved.indexOf("//END-SETTINGS")));
        // The header comes back unrendered, with ${business.name} as written.
        assertEquals("<b>${business.name}</b>", json.get("pageHeader"));
    }

    @Test
    void aPaymentReceiptShowsThePaymentAndTheBalanceLeft() throws Exception {
        Invoice invoice = invoice();
        // 97 paid of the 297.00 total leaves 200.00.
        Payment payment = new Payment(new Date(), Money.valueOf(new BigDecimal("97"), USD));
        invoice.addPayment(payment);

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Map<String, Object> params = new HashMap<>();
        params.put("creator", "test");
        // The payment, not the invoice, is the model, yet the receipt still shows the invoice's
        // client and number.
        ExportFormats.PDF.write(Models.getModel(payment), shipped("share/templates/payments/payment.ftl"),
                Locale.US, pdf, params);
        String text = pdfText(pdf.toByteArray());
        assertTrue(text.contains("Globex Ltd") && text.contains("INV-7"), text);
        assertTrue(text.contains("$97.00"), text);
        assertTrue(text.contains("Balance due: $200.00"), text);
    }

    @Test
    void anHtmlTemplateWithIfElseifAndElseRowsShowsTheMatchingRows(@TempDir Path dir) throws Exception {
        // Each directive sits alone in a table row. The rows are dropped and the directives moved
        // around the rows between them; an assign may share the if's row.
        File template = dir.resolve("branches.html").toFile();
        try (FileWriter out = new FileWriter(template)) {
            out.write("<html><body><table>"
                    + "<tr><td>[#if client.name == \"Initech\"][#assign shown = client.name]</td></tr>"
                    + "<tr><td>Branch one</td></tr>"
                    + "<tr><td>[#elseif invoice.number == \"INV-7\"]</td></tr>"
                    + "<tr><td>Branch two</td></tr>"
                    + "<tr><td>[#else]</td></tr>"
                    + "<tr><td>Branch three</td></tr>"
                    + "<tr><td>[/#if]</td></tr>"
                    + "</table></body></html>");
        }
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        // The client is Globex Ltd, so the if fails; the number is INV-7, so the elseif matches
        // and only Branch two is kept.
        ExportFormats.HTML.write(Models.getModel(invoice()), template, Locale.US, html, new HashMap<>());
        String text = html.toString("UTF-8");
        assertTrue(text.contains("Branch two") && !text.contains("Branch one") && !text.contains("Branch three"), text);
    }

    @Test
    void aPdfAttachmentKeptInTheTemplateSettingsIsReadBackWhole() throws Exception {
        // The template editor keeps its attachment among the settings as JSON and parses it on open.
        Map<String, Object> settings = new HashMap<>();
        settings.put("attachment", new PdfAttachment("invoice.xml", "text/xml", "", "Alternative",
                "[@einvoice invoice=invoice template=\"zugferd.ftl\"/]"));
        // The attachment is turned into JSON text along with the map and parsed back, and its
        // entry's text is handed to PdfAttachment.parse.
        JSONObject json = (JSONObject) new JSONParser().parse(JSONValue.toJSONString(settings));
        PdfAttachment attachment = PdfAttachment.parse(json.get("attachment").toString());
        assertEquals("invoice.xml", attachment.getName());
        // The data, with its quotes, brackets and slash, must come back unchanged.
        assertEquals("[@einvoice invoice=invoice template=\"zugferd.ftl\"/]", attachment.getData());
    }
}
