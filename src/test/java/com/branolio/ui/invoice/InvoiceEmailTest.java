package com.branolio.ui.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.crypto.CryptoUtil;
import com.branolio.common.mail.Mailer;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.QuantityType;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** An invoice is e-mailed as a PDF attachment to an SMTP server on this machine. */
class InvoiceEmailTest {

    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("me@localhost", "me", "secret"));

    @BeforeAll
    static void usLocale() {
        Locale.setDefault(Locale.US);
    }

    static Invoice invoice() {
        Currency usd = Currency.getInstance("USD");
        Business business = new Business();
        business.setName("Acme Consulting");
        Client client = Client.createDefaultClient(business);
        client.setName("Globex Ltd");
        client.setEmail("billing@globex.test");
        business.addClient(client);
        Invoice invoice = new Invoice(new Date(), "INV-7", usd, 30);
        invoice.setExchangeRates(new HashSet<>());
        invoice.addItem(new Item("Design work", null, "", new BigDecimal("4"), QuantityType.UNIT, "h",
                Money.valueOf(new BigDecimal("50"), usd)));
        client.addInvoice(invoice);
        return invoice;
    }

    static Session session(String password) throws Exception {
        // The dialog keeps the password encrypted in the settings and decrypts it for the session.
        char[] stored = CryptoUtil.decrypt(CryptoUtil.encrypt(password.toCharArray()));
        return Mailer.createSession("localhost", smtp.getSmtp().getPort(), false, false, true, "me", stored);
    }

    @Test
    void theInvoiceReachesTheServerWithItsPdf() throws Exception {
        Invoice invoice = invoice();
        File template = new File(getClass().getClassLoader().getResource("share/templates/invoices/invoice.ftl").toURI());
        BodyPart attachment = InvoiceEmailDialog.createAttachment(invoice, template);

        Session session = session("secret");
        Transport transport = session.getTransport();
        transport.connect();
        try {
            MimeMessage message = Mailer.createMessage("test", session, invoice.getClient().getEmail(), null, null,
                    "me@localhost", "Invoice INV-7", "Please find the invoice attached.", attachment);
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            transport.close();
        }

        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("Invoice INV-7", received[0].getSubject());
        assertEquals("billing@globex.test", received[0].getAllRecipients()[0].toString());
        Multipart parts = (Multipart) received[0].getContent();
        assertEquals(2, parts.getCount());
        BodyPart pdf = parts.getBodyPart(1);
        assertEquals("INV-7.pdf", pdf.getFileName());
        assertTrue(pdf.getContentType().startsWith("application/pdf"), pdf.getContentType());
        try (InputStream in = pdf.getInputStream(); PDDocument document = PDDocument.load(in)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("Design work") && text.contains("$200.00"), text);
        }
    }

    @Test
    void aWrongPasswordIsRefusedByTheServer() {
        assertThrows(AuthenticationFailedException.class,
                () -> Mailer.send("localhost", smtp.getSmtp().getPort(), false, false, true, "me", "wrong".toCharArray()));
    }
}
