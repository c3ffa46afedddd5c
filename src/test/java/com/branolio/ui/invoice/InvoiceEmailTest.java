/*
 * Tests e-mailing an invoice through a GreenMail SMTP server on a dynamic local port. One test
 * checks that the server rejects a wrong password. The other stores a business, client and
 * invoice, copies the invoice template into the repository, points the application's SMTP settings
 * at the local server, and confirms the email dialog once its send button is enabled. It then
 * checks the sender, the recipient and the subject, and the text of the PDF attachment.
 */
package com.branolio.ui.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branolio.common.I18nSupport;
import com.branolio.common.crypto.CryptoUtil;
import com.branolio.common.mail.Mailer;
import com.branolio.common.money.Money;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.QuantityType;
import com.branolio.repository.Repository;
import com.branolio.repository.TestRepository;
import com.branolio.repository.dao.DAOAccess;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/** An invoice is e-mailed as a PDF attachment to an SMTP server on this machine. */
class InvoiceEmailTest {

    /**
     * A local SMTP server on a free port, with one account whose login is me; the extension starts
     * and stops it around each test.
     */
    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("me@localhost", "me", "secret"));

    @BeforeAll
    static void usLocale() {
        // The US locale makes the invoice total print as $200.00, which the PDF text check
        // expects.
        Locale.setDefault(Locale.US);
        // The dialog lays out labels from the bundle that Main names.
        I18nSupport.setBundleName("branolio_i18n");
    }

    @Test
    void aWrongPasswordIsRefusedByTheServer() {
        // Authentication is attempted with a password the server does not know, so it fails with
        // AuthenticationFailedException.
        assertThrows(AuthenticationFailedException.class,
                () -> Mailer.send("localhost", smtp.getSmtp().getPort(), false, false, true, "me", "wrong".toCharArray()));
    }

    @Test
    void theEmailDialogSendsTheInvoiceWithItsPdfToTheServerOfTheSettings(@TempDir File folder) throws Exception {
        Business business = TestRepository.createAndOpen(folder).getData();
        DAOAccess dao = Repository.getInstance().getDAOAccess();
        // The business address becomes the sender checked on the received message.
        business.setEmail("me@localhost");
        dao.getBusinessDAO().persist(business);
        Client client = new Client();
        client.setName("Globex Ltd");
        client.setEmail("billing@globex.test");
        dao.getClientDAO().addClient(business, client);
        Invoice invoice = new Invoice(new Date(), "INV-8", Currency.getInstance("USD"), 30);
        invoice.setExchangeRates(new HashSet<>());
        dao.getInvoiceDAO().addInvoice(client, invoice);
        // 4 hours at 50 USD each comes to the $200.00 expected in the PDF.
        dao.getItemDAO().addItem(invoice, new Item("Design work", null, "", new BigDecimal("4"), QuantityType.UNIT, "h",
                Money.valueOf(new BigDecimal("50"), Currency.getInstance("USD"))));
        File templates = Repository.getInstance().getInvoiceTemplatesFolder();
        templates.mkdirs();
        // The template comes from the class path into the repository's template folder so the
        // dialog can render the PDF; the copy fails if the resource is missing or the file already
        // exists.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("share/templates/invoices/invoice.ftl")) {
            Files.copy(in, new File(templates, "invoice.ftl").toPath());
        }
        // Edit > Preferences > Email: this machine's server, with the password kept encrypted.
        AppSettings settings = AppSettings.getInstance();
        // Settings are written to a file in the temporary folder during the test, and finally
        // points them back at settings.properties.
        settings.setFile(new File(folder, "settings.properties"));
        settings.setValue(com.branolio.config.AppSettings.smtpServer, "localhost");
        settings.setValue(com.branolio.config.AppSettings.smtpPort, smtp.getSmtp().getPort());
        settings.setValue(com.branolio.config.AppSettings.smtpSsl, false);
        settings.setValue(com.branolio.config.AppSettings.smtpStartTls, false);
        settings.setValue(com.branolio.config.AppSettings.smtpAuthentication, true);
        settings.setValue(com.branolio.config.AppSettings.smtpAuthenticationUser, "me");
        // The password is stored encrypted with CryptoUtil.
        settings.setValue(com.branolio.config.AppSettings.smtpAuthenticationPassword, CryptoUtil.encrypt("secret".toCharArray()));
        try {
            // Invoice > Email: sent once the invoice is attached.
            InvoiceEmailDialog[] dialog = new InvoiceEmailDialog[1];
            SwingUtilities.invokeAndWait(() -> dialog[0] = new InvoiceEmailDialog(null, invoice));
            // Waits up to 100 × 100 ms for the send button to become enabled; the empty
            // invokeAndWait lets pending event-thread work finish before the next check.
            for (int i = 0; i < 100 && !dialog[0].getRootPane().getDefaultButton().isEnabled(); i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> { });
            }
            SwingUtilities.invokeAndWait(() -> dialog[0].getRootPane().getDefaultButton().doClick());
            // Waits up to 10 000 ms for exactly one message to arrive.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
        } finally {
            settings.setFile(new File("settings.properties"));
            Repository.getInstance().close();
        }

        MimeMessage received = smtp.getReceivedMessages()[0];
        assertEquals("me@localhost", received.getFrom()[0].toString());
        assertEquals("billing@globex.test", received.getAllRecipients()[0].toString());
        assertTrue(received.getSubject().contains("INV-8"), received.getSubject());
        // The second body part of the multipart message is read as the PDF.
        BodyPart pdf = ((Multipart) received.getContent()).getBodyPart(1);
        // PDFBox extracts the attachment's text so the item and the total can be found in it.
        try (InputStream in = pdf.getInputStream(); PDDocument document = PDDocument.load(in)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("Design work") && text.contains("$200.00"), text);
        }
    }
}
