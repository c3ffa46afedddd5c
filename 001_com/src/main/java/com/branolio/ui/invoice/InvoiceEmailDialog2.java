/*
 * Sends one email per invoice on a background thread and reports progress in a modal dialog.
 * sendEmails starts the worker, which builds and sends each message through sendEmail and
 * buildMessage, then posts the label text, progress value and a result row back to the Swing event
 * thread. The volatile sending flag is shared by the worker, the Cancel button and the error path;
 * clearing it stops the loop before the next invoice. Cancel is shown while sending and Close
 * afterwards, and a failure opens the details table and an error dialog.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.crypto.CryptoUtil;
import com.branolio.common.mail.Mailer;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.StandardDialog;
import com.branolio.config.AppSettings;
import com.branolio.data.Invoice;
import com.branolio.ui.invoice.email.TemplateEditorDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View the results of sending the invoice emails
 */
class InvoiceEmailDialog2 extends StandardDialog {

    static Logger LOG = LoggerFactory.getLogger(InvoiceEmailDialog2.class.getName());

    private JLabel statusLabel;
    private JProgressBar progressBar;
    private JButton detailsButton;
    private JButton closeButton;
    private JButton cancelButton;

    private EmailStatusPane resultTable;
    private JScrollPane detailsScroll;
    private JComponent detailsPlaceholder;

    /**
     * The worker thread reads this on every loop pass, and the event thread clears it on cancel,
     * on failure and at the end; volatile makes those changes visible to the worker.
     */
    private volatile boolean sending;

    public InvoiceEmailDialog2(Window owner) {
        super(owner, I18nSupport.getString("invoices.action.email"), true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", createContent());
        getRootPane().setDefaultButton(closeButton);
    }

    public void sendEmails(final List<Invoice> invoices, final String subject, final String from,
                           final String text, final String html, final File attachment) {
        // The buttons are swapped first so that only Cancel is offered while the worker runs.
        sending = true;
        cancelButton.setVisible(true);
        closeButton.setVisible(false);

        final String msgSending = I18nSupport.getStringWithFormat("invoices.action.email.message.sending", new Object[]{invoices.size(), invoices.size()});
        final String msgSent = I18nSupport.getStringWithFormat("invoices.action.email.message.sent", new Object[]{invoices.size(), invoices.size()});

        // The label briefly gets the longer of the two full-count messages so that pack() sizes
        // the dialog wide enough for any later status text. With 5 invoices, both strings are
        // formatted with 5 and 5 and the longer one wins.
        if (msgSending.length() > msgSent.length()) {
            statusLabel.setText(msgSending);
        } else {
            statusLabel.setText(msgSent);
        }

        pack();

        setLocationRelativeTo(getParent());

        statusLabel.setText(I18nSupport.getStringWithFormat("invoices.action.email.message.sending", new Object[]{0, invoices.size()}));
        new Thread(new Runnable() {

            @Override
            public void run() {
                progressBar.setMaximum(invoices.size());

                // Index i runs from 1 so it can be shown directly as a count. The invoice is at i
                // - 1, and the loop ends early once sending turns false.
                for (int i = 1; i <= invoices.size() && sending; i++) {
                    final Invoice invoice = invoices.get(i - 1);
                    final int index = i;
                    // The text is rendered only for the result row; a template failure gives an
                    // empty string rather than stopping the send.
                    final String invoiceText = renderInvoiceText(invoice);
                    final String recepient = invoice.getClient().getEmail();
                    try {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                statusLabel.setText(I18nSupport.getStringWithFormat("invoices.action.email.message.sending", new Object[]{index, invoices.size()}));
                            }
                        });

                        // The send runs on the worker thread and blocks until the SMTP exchange
                        // ends; only UI updates are posted to the event thread.
                        final MimeMessage message = sendEmail(subject, recepient, from, text, html, invoice, attachment);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Progress is set to the 1-based index, so after the third success
                                // the bar reads 3 of N.
                                progressBar.setValue(index);
                                resultTable.addEmailRow(index, invoiceText, recepient, message);
                            }
                        });
                    } catch (final Exception e) {
                        // A failure clears the flag so no further invoices are tried. The row is
                        // added with a null message, and the details pane is opened so the failed
                        // entry is visible.
                        sending = false;
                        LOG.warn("Failed to send the email", e);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                setDetailsVisible(true);
                                resultTable.addEmailRow(index, invoiceText, recepient, null);
                                showError(e);
                            }
                        });
                    }
                }

                // Runs once the loop ends by finishing, cancelling or failing. Posted tasks run in
                // order, so the bar's value is then the index of the last successful send: 2 of 5
                // if the third email failed.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        statusLabel.setText(I18nSupport.getStringWithFormat("invoices.action.email.message.sent",
                                new Object[]{progressBar.getValue(), progressBar.getMaximum()}));
                        sending = false;
                        cancelButton.setVisible(false);
                        closeButton.setVisible(true);
                    }
                });
            }

            private String renderInvoiceText(Invoice invoice) {
                try {
                    return TemplateEditorDialog.renderTemplate(invoice, text);
                } catch (Exception e) {
                    return "";
                }
            }
        }).start();
    }

    /**
     * Shows the exception message in a wrapped, scrollable 400x300 text area inside a modal error
     * box, so long messages stay readable.
     */
    private void showError(Exception e) {
        ReadOnlyTextArea textArea = new ReadOnlyTextArea();
        textArea.setText(I18nSupport.getStringWithFormat("common.message.error", new Object[]{e.getMessage()}));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setMargin(new Insets(5, 5, 5, 5));

        JScrollPane scroller = new JScrollPane(textArea);
        scroller.setPreferredSize(new Dimension(400, 300));

        JOptionPane.showMessageDialog(this, scroller, getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Renders both the plain-text and HTML templates against the invoice and passes them, with the
     * attachment from InvoiceEmailDialog.createAttachment, to Mailer.createMessage. The method is
     * static and needs only a session, and rendering failures propagate to the caller.
     */
    public static MimeMessage buildMessage(Session session, String subject, String sendTo, String from,
                                           String text, String html, Invoice invoice, File attachment) throws Exception {
        return Mailer.createMessage("Invoicer 4.0-beta4", session, sendTo, null, from, subject,
                TemplateEditorDialog.renderTemplate(invoice, text),
                TemplateEditorDialog.renderTemplate(invoice, html),
                InvoiceEmailDialog.createAttachment(invoice, attachment));
    }

    /**
     * Opens a new mail session for every invoice from the SMTP settings (server, port, SSL,
     * STARTTLS, authentication, user, and the password decrypted by CryptoUtil). It then connects,
     * builds the message and sends it to all of its recipients.
     */
    private MimeMessage sendEmail(String subject, String sendTo, String from,
                                  String text, String html, Invoice invoice, File attachment) throws Exception {
        javax.mail.Session mailSession = Mailer.createSession(com.branolio.common.settings.AppSettings.getInstance().getString(AppSettings.smtpServer),
                com.branolio.common.settings.AppSettings.getInstance().getInt(AppSettings.smtpPort),
                com.branolio.common.settings.AppSettings.getInstance().getBoolean(AppSettings.smtpSsl),
                com.branolio.common.settings.AppSettings.getInstance().getBoolean(AppSettings.smtpStartTls),
                com.branolio.common.settings.AppSettings.getInstance().getBoolean(AppSettings.smtpAuthentication),
                com.branolio.common.settings.AppSettings.getInstance().getString(AppSettings.smtpAuthenticationUser),
                CryptoUtil.decrypt(com.branolio.common.settings.AppSettings.getInstance().getString(AppSettings.smtpAuthenticationPassword)));

        Transport transport = mailSession.getTransport();
        // Connect happens before the try, so close in finally runs only on a transport that
        // connected.
        transport.connect();

        MimeMessage m = null;
        try {
            m = buildMessage(mailSession, subject, sendTo, from, text, html, invoice, attachment);
            transport.sendMessage(m, m.getAllRecipients());
            return m;
        } catch (MessagingException me) {
            // MessagingException is wrapped in a plain Exception and other exceptions pass through
            // unchanged; both reach the worker's catch block.
            throw new Exception(me);
        } finally {
            transport.close();
        }
    }

    @Override
    protected void closeHandler() {
        dispose();
    }

    /**
     * Cancelling does not interrupt the email in progress. It clears the flag so the loop stops
     * before the next invoice, and opens the details so finished rows can be checked.
     */
    protected void onCancel() {
        setDetailsVisible(true);
        sending = false;
    }

    protected JPanel createContent() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        statusLabel = new JLabel();
        // This initial text, formatted with zero counts, shows before any send starts.
        statusLabel.setText(I18nSupport.getStringWithFormat("invoices.action.email.message.sending", new Object[]{0, 0, new File(System
                .getProperty("user.home"))
                .getAbsolutePath()}));

        progressBar = new JProgressBar();
        progressBar.setMinimum(0);

        resultTable = new EmailStatusPane();
        detailsScroll = new JScrollPane(resultTable);
        detailsScroll.setPreferredSize(new Dimension(500, 300));
        detailsScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        detailsScroll.setVisible(false);

        // While the details are open, each resize stores their current size as the preferred size,
        // so the pack() in setDetailsVisible keeps it instead of returning to 500x300.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (detailsScroll.isVisible()) {
                    Dimension size = detailsScroll.getSize();
                    detailsScroll.setPreferredSize(size);
                }
            }
        });

        detailsPlaceholder = new JLabel(); //takes the extra space while the details are hidden

        detailsButton = new JButton(I18nSupport.getString("common.action.details"));
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean visible = detailsScroll.isVisible();
                setDetailsVisible(!visible);
            }
        });

        closeButton = new JButton(I18nSupport.getString("common.action.close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeHandler();
            }
        });

        cancelButton = new JButton(I18nSupport.getString("common.action.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });

        // The bar has four columns: Details on the left, a growing gap of at least 100 dialog
        // units, then Cancel and Close; only one of the last two is visible at a time.
        JPanel bar = new JPanel(new FormLayout("pref, fill:100dlu:grow, pref, pref", "pref"));
        CellConstraints cc = new CellConstraints();

        bar.add(detailsButton, cc.xy(1, 1));
        bar.add(cancelButton, cc.xy(3, 1));
        bar.add(closeButton, cc.xy(4, 1));

        panel.add(statusLabel, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(progressBar, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(bar, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        // The details table and the placeholder both have row weight 1.0 and exactly one of them
        // is visible, so the spare height goes to whichever is shown.
        panel.add(detailsScroll, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(detailsPlaceholder, new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }

    /**
     * Switches between the results table and the placeholder, then repacks so the dialog grows or
     * shrinks to fit.
     */
    private void setDetailsVisible(boolean visible) {
        detailsScroll.setVisible(visible);
        detailsPlaceholder.setVisible(!visible);

        pack();
    }

}
