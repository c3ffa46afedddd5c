/*
 * Modal dialog that emails an invoice: it fills in sender, recipient and subject from the invoice
 * and its client, renders the invoice through a chosen template into an in-memory attachment, and
 * sends it over SMTP with settings from the application preferences. Rendering and sending each
 * run on a new background thread, and those threads change the UI only through
 * SwingUtilities.invokeLater. showSendingStatus locks the Send, Cancel and template controls and
 * showReadyStatus unlocks them. The rendered bytes are shared through attachmentBytes:
 * generateAttachment replaces them when the template changes, and doInputAction reads them when
 * sending. On success the dialog disposes itself; failures are logged and shown in an error box.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.crypto.TripleDesCipher;
import com.branolio.common.export.TemplateDocumentWriter;
import com.branolio.common.mail.Mailer;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.BlankIcon;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.JXTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.template.Models;
import com.branolio.ui.BaseDialog;
import com.branolio.util.SystemUtilities;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Locale;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvoiceEmailDialog extends BaseDialog {

    static Logger logger = LoggerFactory.getLogger(InvoiceEmailDialog.class.getName());

    private UndoableTextField fromField;
    private UndoableTextField toField;
    private JCheckBox autoCcCheckBox;
    private UndoableTextField subjectField;
    private JXTextArea bodyArea;
    private UndoableTextField attachmentNameField;
    private JLabel attachmentSizeLabel;
    /**
     * Holds template File objects; the selection decides the render method, the attachment
     * extension and its MIME type.
     */
    private JComboBox templateComboBox;
    private JLabel statusLabel;
    private Invoice invoice;
    /**
     * Output of the latest successful render; null until the first render finishes, and left
     * unchanged when a later render fails.
     */
    private byte[] attachmentBytes;

    public InvoiceEmailDialog(JFrame owner, Invoice invoice) {
        // The fields used below are assigned only in createContentPanel and createAttachmentPanel,
        // so these lines rely on the content panel having been built by the superclass
        // constructor.
        super(owner, I18nSupport.getString("invoice.action.email") + " - " + invoice.getNumber(), true);

        this.invoice = invoice;
        this.okButton.setText(I18nSupport.getString("email.action.send"));

        File selectedTemplate = Settings.getInstance().getFile(
            PreferenceKeys.invoiceTemplateLastUsed);

        // The last used template is selected before the listener is attached, so this selection
        // starts no render of its own.
        templateComboBox.setSelectedItem(selectedTemplate);

        // The name depends on the selected template, so it is set after the selection.
        attachmentNameField.setText(defaultAttachmentName());

        // The sender is the client's business address, shown in a disabled field; it also becomes
        // the Cc address when auto-Cc is on.
        fromField.setText(invoice.getClient().getBusiness().getEmail());
        toField.setText(invoice.getClient().getEmail());
        autoCcCheckBox.setSelected(Settings.getInstance().getBoolean(
            PreferenceKeys.emailAutoCc));
        subjectField
            .setText(I18nSupport.getString("invoice") + " " + invoice.getNumber());

        FocusUtil.requestFocusWhenOpened(this, bodyArea);
        // This is the single initial render; adding the listener only afterwards keeps the
        // selection above from starting a second one.
        generateAttachment();

        // Each template change starts a fresh render on a new thread, and showSendingStatus
        // disables the combo box while it runs.
        templateComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                generateAttachment();
            }
        });
    }

    /**
     * Runs on the event thread after each render. It also resets the file name, so a name the user
     * typed is replaced by one with the current template's extension.
     */
    private void updateAttachmentSize(int sizeInKBytes) {
        attachmentNameField.setText(defaultAttachmentName());
        attachmentSizeLabel.setText(sizeInKBytes + "K");
    }

    @Override
    protected JPanel createContentPanel() {
        JLabel fromLabel = new JLabel(I18nSupport.getStringWithColon("email.from"));
        JLabel toLabel = new JLabel(I18nSupport.getStringWithColon("email.to"));
        JLabel subjectLabel = new JLabel(I18nSupport.getStringWithColon("email.subject"));

        fromField = new UndoableTextField();
        fromField.setEnabled(false);

        toField = new UndoableTextField();

        autoCcCheckBox = new JCheckBox(I18nSupport.getString("email.autocc"));

        subjectField = new UndoableTextField();

        bodyArea = new JXTextArea(20, 60);

        statusLabel = new JLabel();
        // Starts with the same blank icon that showReadyStatus restores, with the text to the
        // right of the icon.
        statusLabel.setIcon(new BlankIcon());
        statusLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        // Seven-row grid: labels sit right-aligned in column 0 and inputs fill column 1. Only the
        // body row (row 4) has a nonzero weighty, so it alone takes extra height when the dialog
        // grows.
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        p.add(fromLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5,
                5), 0, 0));
        p.add(fromField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
                5, 5, 0), 0, 0));
        p.add(toLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5,
                5), 0, 0));
        p.add(toField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,
                5, 5, 0), 0, 0));
        // The auto-Cc box has no label and sits in column 1, under the To field.
        p.add(autoCcCheckBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,
                5, 5, 0), 0, 0));
        p.add(subjectLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5,
                5), 0, 0));
        p.add(subjectField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,
                5, 5, 0), 0, 0));
        // The body, the attachment panel and the status line each span both columns.
        p.add(new JScrollPane(bodyArea), new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5,
                0), 0, 0));
        p.add(createAttachmentPanel(), new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 0, 5, 0), 0, 0));
        p.add(statusLabel, new GridBagConstraints(0, 6, 2, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0,
                0, 0), 0, 0));
        return p;
    }

    private JPanel createAttachmentPanel() {
        JLabel fileNameLabel = new JLabel(I18nSupport
            .getStringWithColon("common.action.export.filename"));
        JLabel templateLabel = new JLabel(I18nSupport.getStringWithColon("template"));

        attachmentNameField = new UndoableTextField();
        attachmentNameField.setColumns(20);
        attachmentSizeLabel = new JLabel();

        // The template list is read from the repository's template folder each time this panel is
        // built.
        File invoiceTemplateFolder = Repository.getInstance()
            .getInvoiceTemplatesFolder();

        templateComboBox = new JComboBox(new DefaultComboBoxModel(SystemUtilities
            .getInvoiceTemplates(invoiceTemplateFolder).toArray()));
        // Shows each template by its file name cut at the last dot, e.g. classic.odt as classic;
        // values that are not Files keep the default text.
        templateComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
                JLabel comp = (JLabel) super.getListCellRendererComponent(list, value,
                    index, isSelected, cellHasFocus);
                if (value != null && value instanceof File) {
                    File file = (File) value;
                    String s = file.getName();
                    s = s.substring(0, s.lastIndexOf('.'));
                    comp.setText(s);
                }
                return comp;
            }
        });

        JPanel p1 = new JPanel();
        // The name field grows, a 5px gap follows, and the size label keeps its preferred width.
        p1.setLayout(new FormLayout("pref:grow, 5px, pref", "center:pref:grow"));
        p1.add(attachmentNameField, new CellConstraints(1, 1));
        p1.add(attachmentSizeLabel, new CellConstraints(3, 1));

        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createTitledBorder(I18nSupport
            .getString("email.attachment")));
        p.setLayout(new GridBagLayout());
        p.add(templateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5,
                5), 0, 0));
        p.add(templateComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
        p.add(fileNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5,
                5), 0, 0));
        p.add(p1, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        return p;
    }

    /**
     * Maps the template suffix to the attachment's MIME type in step with renderInvoice. .ftl and
     * .html templates are converted to PDF, so they give application/pdf; .txt gives text/plain,
     * and any other suffix gives an empty string.
     */
    private static String mimeTypeOf(File templateFile) {
        if (new SuffixFileFilter(new String[] { ".ftl", ".html" }).accept(templateFile))
            return "application/pdf";
        else if (new SuffixFileFilter(".txt").accept(templateFile))
            return "text/plain";
        else if (new SuffixFileFilter(".xml").accept(templateFile))
            return "text/xml";
        else if (new SuffixFileFilter(".odt").accept(templateFile))
            return "application/vnd.oasis.opendocument.text";
        else if (new SuffixFileFilter(".ods").accept(templateFile))
            return "application/vnd.oasis.opendocument.spreadsheet";
        else if (new SuffixFileFilter(".docx").accept(templateFile))
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        else
            return "";
    }

    /**
     * Picks the writer by template suffix and streams the result into output. .odt and .ods share
     * the OpenDocument path, and anything unmatched, .txt included, goes to processFile. Writer
     * exceptions propagate to generateAttachment.
     */
    private static void renderInvoice(Object invoiceModel, File templateFile,
        Locale locale, OutputStream output) throws Exception {
        if (new SuffixFileFilter(new String[] { ".ftl", ".html" }).accept(templateFile))
            TemplateDocumentWriter.processAndConvert(invoiceModel, templateFile, locale,
                output, "Branolio 3.1.2");
        else if (new SuffixFileFilter(".xml").accept(templateFile))
            TemplateDocumentWriter
                .processXmlFile(invoiceModel, templateFile, locale, output);
        else if (new SuffixFileFilter(".odt").accept(templateFile))
            TemplateDocumentWriter.processOpenDocument(invoiceModel, templateFile,
                locale, output);
        else if (new SuffixFileFilter(".ods").accept(templateFile))
            TemplateDocumentWriter.processOpenDocument(invoiceModel, templateFile,
                locale, output);
        else if (new SuffixFileFilter(".docx").accept(templateFile))
            TemplateDocumentWriter.processOfficeOpenXml(invoiceModel, templateFile,
                locale, output);
        else
            TemplateDocumentWriter.processFile(invoiceModel, templateFile, locale,
                output);
    }

    /**
     * Renders the selected template into memory on a new thread so the dialog stays responsive,
     * then posts status and size updates to the event thread. The size label shows ceil(bytes /
     * 1024), e.g. 1,500 bytes gives 1.46, shown as 2K. On failure attachmentBytes keeps its
     * earlier value, the size reads 0K and Send stays disabled until a later render succeeds.
     */
    private void generateAttachment() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File templateFile = (File) templateComboBox.getSelectedItem();
                // The document is formatted in the client's locale, not the user's.
                Object invoiceModel = Models.getModel(invoice);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                String fileName = defaultAttachmentName();
                showSendingStatus(I18nSupport.getStringWithFormat(
                    "email.action.send.status.attaching", fileName));
                try {
                    renderInvoice(invoiceModel, templateFile,
                        invoice.getClient().getActualLocale(), output);
                    // Written on this worker thread; read by the event-thread task below and later
                    // by the sending thread in doInputAction.
                    attachmentBytes = output.toByteArray();
                    showReadyStatus("");
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            int size = (int) Math.ceil(attachmentBytes.length / 1024.0);
                            updateAttachmentSize(size);
                        }
                    });
                } catch (Exception ex) {
                    logger.warn("Failed to attach the invoice", ex);
                    showReadyStatus("");
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateAttachmentSize(0);
                            // This task is queued after the one from showReadyStatus, so it runs
                            // later and leaves Send disabled.
                            okButton.setEnabled(false);
                            String s = ex.getClass().getName() + ": " + ex.getMessage();
                            s = I18nSupport.getStringWithFormat("common.message.error", s);
                            // The single Close option replaces the Yes/No buttons that the option
                            // type would otherwise give.
                            JOptionPane.showOptionDialog(InvoiceEmailDialog.this, s,
                                InvoiceEmailDialog.this.getTitle(),
                                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                                null, new Object[] { I18nSupport
                                    .getString("common.action.close") }, null);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Queues a UI update that shows the progress animation with the message and disables Send,
     * Cancel and the template combo box, so none of them can start new work while a task runs.
     */
    private void showSendingStatus(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                statusLabel.setIcon(IconCache.getInstance().loadIcon(
                    "com/branolio/ui/images/status-progress.gif"));
                statusLabel.setText(message);
                okButton.setEnabled(false);
                cancelButton.setEnabled(false);
                templateComboBox.setEnabled(false);
            }
        });
    }

    /**
     * Reverses showSendingStatus: blank icon, the given text, and all three controls enabled. A
     * caller that needs Send disabled afterwards queues its own task after this one.
     */
    private void showReadyStatus(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                statusLabel.setIcon(new BlankIcon());
                statusLabel.setText(message);
                okButton.setEnabled(true);
                cancelButton.setEnabled(true);
                templateComboBox.setEnabled(true);
            }
        });
    }

    @Override
    protected void okHandler() {
        if (isInputValid()) {
            doInputAction();
        }
    }

    /**
     * Builds the name from the invoice number and the selected template. For invoice number 42,
     * letter.html gives 42.pdf because HTML and FTL templates are converted, while summary.odt
     * gives 42.odt. A template must be selected.
     */
    private String defaultAttachmentName() {
        File templateFile = (File) templateComboBox.getSelectedItem();
        if (new SuffixFileFilter(new String[] { ".ftl", ".html" }).accept(templateFile))
            return invoice.getNumber() + ".pdf";
        else
            return invoice.getNumber() + "."
                + FilenameUtils.getExtension(templateFile.getName());
    }

    @Override
    protected void doInputAction() {
        // Widget values are read here on the event thread and captured as finals for the sending
        // thread.
        final String from = fromField.getText();
        final String to = toField.getText();
        final String subject = subjectField.getText();
        final String body = bodyArea.getText();
        final String attachmentName = attachmentNameField.getText();
        boolean autoCc = autoCcCheckBox.isSelected();
        // With auto-Cc the sender gets a copy; otherwise cc is null.
        final String cc = autoCc ? from : null;
        // The auto-Cc choice is saved before sending, so it persists even if the send fails.
        Settings.getInstance().setValue(PreferenceKeys.emailAutoCc, autoCc);
        Settings.getInstance().save();

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Settings prefs = Settings.getInstance();

                    String smtpHost = prefs.getString(PreferenceKeys.smtpServer);
                    Integer smtpPort = (Integer) prefs
                        .getObject(PreferenceKeys.smtpPort);
                    boolean useSsl = prefs.getBoolean(PreferenceKeys.smtpSsl);
                    boolean useStartTls = prefs
                        .getBoolean(PreferenceKeys.smtpStarttls);
                    boolean authRequired = prefs
                        .getBoolean(PreferenceKeys.smtpAuthentication);
                    String smtpUser = prefs
                        .getString(PreferenceKeys.smtpAuthenticationUser);
                    String encryptedPassword = prefs
                        .getString(PreferenceKeys.smtpAuthenticationPassword);
                    // The password is stored encrypted in the preferences and decrypted only here,
                    // just before the session is built.
                    char[] password = TripleDesCipher.decrypt(encryptedPassword);

                    showSendingStatus(I18nSupport.getStringWithFormat(
                        "email.action.send.status.connecting", smtpHost));

                    Session mailSession = Mailer.createSession(smtpHost, smtpPort,
                        useSsl, useStartTls, authRequired, smtpUser, password);
                    Transport transport = mailSession.getTransport();
                    // The connection is opened before the message is built, so connection failures
                    // reach the outer handler while the status still names the host.
                    transport.connect();

                    showSendingStatus(I18nSupport
                        .getString("email.action.send.status.sending"));

                    // The MIME type follows the selected template, the same one that produced
                    // attachmentBytes.
                    String mimeType = mimeTypeOf((File) templateComboBox
                        .getSelectedItem());

                    try {
                        MimeMessage message = Mailer.createMessage("Branolio 3.1.2",
                            mailSession, to, cc, from,
                            subject, body, attachmentName, attachmentBytes, mimeType);
                        // Sends to every To and Cc address in the message; the dialog is disposed
                        // only after sendMessage returns.
                        transport.sendMessage(message, message.getAllRecipients());
                        InvoiceEmailDialog.this.dispose();
                    } catch (Exception ex) {
                        // The wrapped failure reaches the outer handler as java.lang.Exception
                        // with the original class and message as its message, e.g.
                        // "java.lang.Exception: javax.mail.MessagingException: ...". The finally
                        // block closes the transport in every case.
                        throw new Exception(ex);
                    } finally {
                        transport.close();
                    }
                    // Also reached after a successful send, when the dialog has already been
                    // disposed.
                    showReadyStatus("");
                } catch (Exception ex) {
                    // Settings, decryption, connection and send failures all end here; the dialog
                    // stays open with its fields intact for another try.
                    logger.warn("Failed to email the invoice", ex);
                    showReadyStatus("");
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Queued after the task from showReadyStatus, so Send stays
                            // enabled for another attempt.
                            okButton.setEnabled(true);
                            String s = ex.getClass().getName() + ": " + ex.getMessage();
                            s = I18nSupport.getStringWithFormat("common.message.error", s);
                            JOptionPane.showOptionDialog(InvoiceEmailDialog.this, s,
                                InvoiceEmailDialog.this.getTitle(),
                                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                                null, new Object[] { I18nSupport
                                    .getString("common.action.close") }, null);
                        }
                    });
                }
            }
        });
        thread.start();
    }
}
