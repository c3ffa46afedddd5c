/*
 * Modal dialog that previews an invoice rendered through a template the user chooses, shown as
 * paged XHTML. A toolbar lets the user switch or edit templates, print, email, export and close.
 * Choosing a template stores it as the last used one and calls renderPreview. That method fills
 * the template on a background thread, parses the result as XHTML and hands the document to the
 * preview panel on the event thread; failures appear as an error page in the panel.
 * createMainPanel must run before setInvoice, because setInvoice uses the combo box and preview
 * panel it creates.
 */
package com.branolio.ui.invoice;

import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.export.TemplateDocumentWriter;
import com.branolio.common.mail.Mailer;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.BusyCursor;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.template.Models;
import com.branolio.util.SystemUtilities;
import com.branolio.util.widgets.WindowBounds;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xhtmlrenderer.extend.TextRenderer;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.resource.XMLResource;
import org.xhtmlrenderer.simple.FSScrollPane;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.XHTMLPrintable;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;

public class InvoiceViewDialog extends BaseDialog {

    private static Logger log = LoggerFactory.getLogger(InvoiceViewDialog.class.getName());

    private FSScrollPane scrollPane;
    private XHTMLPanel previewPanel;
    /**
     * The invoice being previewed. It is read by the render thread and by the toolbar actions, and
     * replaced by setInvoice.
     */
    private Invoice invoice;
    private JComboBox templateComboBox;

    public InvoiceViewDialog(Frame parent, Invoice invoice) {
        // setInvoice later sets the title again, in the form title #number.
        super(parent, I18nSupport.getString("invoice.action.view") + " - " + invoice.getNumber(), true);
        getContentPane().setLayout(new BorderLayout());
        // Builds the toolbar and the preview before anything uses templateComboBox or
        // previewPanel.
        getContentPane().add(BorderLayout.CENTER, createMainPanel());
        FocusUtil.requestFocusWhenOpened(this, previewPanel);
        // The window bounds are tied to, and restored from, the same preference key that
        // getPreferredSize reads.
        WindowBounds.bindBounds(this, PreferenceKeys.reportProjectInvoiceBounds);
        WindowBounds.restoreBounds(this, PreferenceKeys.reportProjectInvoiceBounds);
        // Loads the templates and starts the first render.
        setInvoice(invoice);
    }
    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
        setTitle(I18nSupport.getString("invoice.action.view") + " #" + invoice.getNumber());
        // The new DefaultComboBoxModel selects the first template if there is one, so a selection
        // exists before the last-used check runs.
        loadTemplates();
        // Intentionar recuperar la plantilla anterior
        File lastTemplate = Settings.getInstance().getFile(PreferenceKeys.invoiceTemplateLastUsed);
        // The last-used template is reused only if it is still among the viewable templates in the
        // templates folder and still exists on disk.
        if (SystemUtilities.getViewableTemplates(SystemUtilities.getInvoiceTemplates(Repository.getInstance().getInvoiceTemplatesFolder())).contains(lastTemplate) && lastTemplate.exists()) {
            // Selecting the item that is already selected fires no SELECTED event, so the preview
            // is rendered directly. Otherwise setSelectedItem fires the item listener, which saves
            // the choice and renders.
            if (lastTemplate.equals((File) templateComboBox.getSelectedItem())) {
                renderPreview();
            } else {
                templateComboBox.setSelectedItem(lastTemplate);
            }
        } else {
            // When the last template is unknown or gone, whatever the fresh model selected is
            // rendered. If no template was found, renderPreview shows a not-found message.
            renderPreview();
        }
    }
    private void loadTemplates() {
        // The list is rebuilt from the templates folder on each call, so templates added or
        // changed on disk appear.
        List<File> viewableTemplates = SystemUtilities.getViewableTemplates(SystemUtilities.getInvoiceTemplates(Repository.getInstance().getInvoiceTemplatesFolder()));
        templateComboBox.setModel(new DefaultComboBoxModel(viewableTemplates.toArray()));
    }
    public Dimension getPreferredSize() {
        // The preferred size is the size stored under the same bounds key that is used to persist
        // the window.
        return Settings.getInstance().getRectangle(PreferenceKeys.reportProjectInvoiceBounds).getSize();
    }
    protected JPanel createMainPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        // The toolbar in row 0 only stretches horizontally. The preview in row 2 has weights of 1
        // and 1, so it takes all extra space.
        panel.add(createToolbar(), new GridBagConstraints(0,0, 1,1, 0,0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
        panel.add(createPreviewPanel(), new GridBagConstraints(0,2, 1,1, 1,1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0,0));
        return panel;
    }
    private JComponent createPreviewPanel() {
        // The preview is set up as a non-interactive, print-mode, centred paged view, so the
        // screen shows pages as they would print.
        previewPanel = new XHTMLPanel();
        previewPanel.setOpaque(true);
        SharedContext context = previewPanel.getSharedContext();
        TextRenderer textRenderer = context.getTextRenderer();
        textRenderer.setSmoothingThreshold(8.0f);
        context.setPrint(true);
        context.setInteractive(false);
        previewPanel.setCenteredPagedView(true);
        // The scroll pane is kept in a field so that renderPreview can restore the vertical scroll
        // position after swapping documents.
        scrollPane = new FSScrollPane(previewPanel);
        return scrollPane;
    }
    private JPanel createToolbar() {
        // ComboBox
        templateComboBox = new JComboBox();
        templateComboBox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Template files are listed by name without their extension. For example,
                // invoice.html shows as invoice.
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null && value instanceof File) {
                    String templateName = ((File) value).getName();
                    label.setText(templateName.substring(0, templateName.lastIndexOf('.')));
                }
                return label;
            }
        });
        templateComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events act. The DESELECTED event for the previous item is ignored,
                // so each change renders once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Guardar la última plantilla seleccionada
                    Settings.getInstance().setValue(PreferenceKeys.invoiceTemplateLastUsed, templateComboBox.getSelectedItem().toString());
                    renderPreview();
                }
            }
        });
        // Hyperlink buttons
        JXLinkLabel editLink = new JXLinkLabel(I18nSupport.getString("common.action.edit"));
        editLink.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                File template = (File) templateComboBox.getSelectedItem();
                // If the template cannot be opened for editing, the user may confirm to continue
                // with no template; declining aborts the edit.
                if (!InvoiceTemplatePanel.canOpenFile(template)) {
                    if (JOptionPane.showConfirmDialog(InvoiceViewDialog.this, I18nSupport.getString("invoice.action.view.message.cannotopentemplate"), I18nSupport.getString("invoice.action.view"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return;
                    }
                    template = null;
                }
                // Go to template editor
                JFrame frame = WindowManager.getInstance().getCurrentFrame();
                // The editor receives the current invoice and the template, which may be null.
                JDialog dialog = new TemplateEditorDialog(frame, invoice, template);
                dialog.pack();
                dialog.setLocationRelativeTo(null);
                dialog.setVisible(true);
                // Reload user templates
                Object selectedTemplateName = templateComboBox.getSelectedItem();
                loadTemplates();
                // After the editor returns, the template list is reloaded, since templates may
                // have been added or changed. The previous File is then selected again by equality
                // before the preview is rendered.
                templateComboBox.setSelectedItem(selectedTemplateName);
                renderPreview();
            }
        });
        JLabel printLink = new JLabel(I18nSupport.getString("common.action.print"), IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/printer.png")), JLabel.LEFT);
        printLink.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Printing is posted to the event queue, so the click handler returns before the
                // print dialog opens. The printable draws the preview panel as currently rendered,
                // and the job is named after the invoice number.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        PrinterJob printJob = PrinterJob.getPrinterJob();
                        printJob.setPrintable(new XHTMLPrintable(previewPanel));
                        printJob.setJobName(invoice.getNumber());
                        if (printJob.printDialog()) {
                            try {
                                // Print failures are shown to the user with the exception message
                                // and logged.
                                printJob.print();
                            } catch (Exception e1) {
                                JOptionPane.showMessageDialog(InvoiceViewDialog.this, I18nSupport.getStringWithFormat("common.message.error", new Object[] {e1.getMessage()}), InvoiceViewDialog.this.getTitle(), JOptionPane.ERROR_MESSAGE);
                                log.error("Failed to print invoice", e1);
                            }
                        }
                    }
                });
            }
        });
        JLabel exportLink = new JLabel(I18nSupport.getString("common.action.export"), IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/document-invoice-export.png")), JLabel.LEFT);
        exportLink.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Export and email reuse the shared actions from the action manager. The invoice
                // is set as the argument and the action is invoked with a null event.
                BaseAction action = ActionManager.getInstance().getAction(ActionKeys.INVOICE_EXPORT);
                action.setArguments(new Object[] {invoice});
                action.actionPerformed(null);
            }
        });
        JLabel emailLink = new JLabel(I18nSupport.getString("email"), IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/mail-send.png")), JLabel.LEFT);
        // The email link is hidden unless a mailer is available and email is enabled, the same
        // rule the popup menu uses.
        emailLink.setVisible(Mailer.isAvailable() && Settings.getInstance().getBoolean(PreferenceKeys.emailEnabled));
        emailLink.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                BaseAction action = ActionManager.getInstance().getAction(ActionKeys.INVOICE_EMAIL);
                action.setArguments(new Object[] {invoice});
                action.actionPerformed(null);
            }
        });
        JLabel closeLink = new JLabel(I18nSupport.getString("common.action.close"), IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/control-power.png")), JLabel.LEFT);
        closeLink.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                cancel();
            }
        });
        // Make toolbar panel
        JLabel templateLabel = new JLabel(I18nSupport.getStringWithColon("template"));
        JPanel toolbar = new JPanel();
        toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.LINE_AXIS));
        toolbar.add(templateLabel);
        toolbar.add(Box.createHorizontalStrut(5));
        toolbar.add(templateComboBox);
        toolbar.add(Box.createHorizontalStrut(5));
        toolbar.add(editLink);
        // The glue after the edit link pushes print, email, export and close to the right edge.
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(printLink);
        if (Mailer.isAvailable() && Settings.getInstance().getBoolean(PreferenceKeys.emailEnabled)) // Show only if available
            toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(emailLink);
        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(exportLink);
        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(closeLink);
        return toolbar;
    }
    /**
     * Renders the selected template.
     */
    protected void renderPreview() {
        File currentTemplate = (File) templateComboBox.getSelectedItem();
        // A null selection means the combo box has no selected item, so the templates are reloaded
        // once in case some exist by now.
        if (currentTemplate == null) {
            // Trying to load the templates
            loadTemplates();
            currentTemplate = (File) templateComboBox.getSelectedItem();
        }
        // The template is copied into a final local so that the worker thread can read it.
        final File chosenTemplate = currentTemplate;
        // Template processing and XHTML parsing run on a new thread so the user interface stays
        // responsive. Every Swing change made from that thread is posted with invokeLater.
        new Thread(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The wait cursor and the disabled combo box keep the user from switching
                        // templates during a render. The last task posted by this thread restores
                        // both.
                        BusyCursor.showWaitCursor(previewPanel);
                        templateComboBox.setEnabled(false);
                    }
                });
                File selectedTemplate = chosenTemplate;
                StringWriter writer = new StringWriter();
                if (selectedTemplate != null) {
                    try {
                        // Fill the template with data
                        Object model = Models.getModel(invoice);
                        ByteArrayOutputStream write = new ByteArrayOutputStream();
                        // The template is filled from the invoice model using the client's locale,
                        // written as bytes and decoded as UTF-8.
                        TemplateDocumentWriter.processTemplateFile(model, selectedTemplate, invoice.getClient().getActualLocale(), write);
                        writer.write(write.toString("UTF-8"));
                    } catch (Exception e) {
                        // Handle any errors during the rendering process
                        writer = new StringWriter();
                        // Any failure discards partial output and replaces it with an escaped
                        // error page, so the parser below still receives one whole document.
                        writer.write(formatError(e));
                    }
                } else {
                    // With no template at all, the page shows a not-found message naming the
                    // invoice templates folder.
                    writer = new StringWriter();
                    File folder = Repository.getInstance().getInvoiceTemplatesFolder();
                    String errorMessage = MessageFormat.format(I18nSupport.getString("template.notfound"), folder);
                    writer.write(formatError(new Exception(errorMessage)));
                }
                // Renderizar el XHTML
                try {
                    // Parsing happens off the event thread; only setDocument runs on it.
                    final Document doc = XMLResource.load(new StringReader(writer.toString())).getDocument();
                    // The base URL is the template's folder, so relative images and stylesheets
                    // resolve. Pages built without a template get an empty base.
                    final String baseURL = selectedTemplate == null ? "" : selectedTemplate.getParentFile().toURI().toURL().toString();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Conservar la posición del scroll
                            int scroll = scrollPane.getVerticalScrollBar().getValue();
                            // The panel is hidden while the document is swapped, and the old
                            // scroll value is applied again, so the view keeps its position.
                            previewPanel.setVisible(false);
                            previewPanel.setDocument(doc, baseURL);
                            scrollPane.getVerticalScrollBar().setValue(scroll);
                            previewPanel.setVisible(true);
                        }
                    });
                } catch (Exception e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // If the output is not valid XHTML, the parse error is shown as an
                            // error page in the panel and logged.
                            previewPanel.setDocumentFromString(formatError(e), "", new XhtmlNamespaceHandler());
                            log.error("Failed to view the invoice", e);
                        }
                    });
                }
                // En la cola de eventos restaurar el estado de la interfaz
                SwingUtilities.invokeLater(new Runnable() {
                    // This task is posted after the render task and invokeLater runs tasks in
                    // order, so the controls are restored only after the document is set, and also
                    // on every error path.
                    public void run() {
                        templateComboBox.setEnabled(true);
                        BusyCursor.hideWaitCursor(previewPanel);
                    }
                });
            }
        }).start(); // renderizar en un hilo aparte
    }
    private static String formatError(Exception e) {
        // The exception message is HTML-escaped before it goes into the error page, so characters
        // such as < or & in it cannot break the XHTML.
        return I18nSupport.getStringWithFormat("template.error", new Object[] {StringEscapeUtils.escapeHtml(e.getMessage())});
    }
}
