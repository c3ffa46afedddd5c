/*
 * Shows a modal window where the user picks projects, a date range, billing and invoiced-status
 * filters and a template, then renders the resulting time report as XHTML in a Flying Saucer
 * panel. Refresh, export and print all start from the current widget state. buildReportModel reads
 * the filters into a TimeReport model, and refreshReport runs it through the selected template and
 * parses the output into the view. exportReport hands a fresh model to an export dialog, while
 * printReport prints whatever the view holds. saveXml and savePdf are static helpers that write a
 * DOM document to a file.
 */
package com.branolio.ui.timereport;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.export.TemplateDocumentWriter;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.TimeReport;
import com.branolio.repository.Repository;
import com.branolio.template.Models;
import com.branolio.template.ReportDialogExport;
import com.branolio.ui.project.ProjectListLabel;
import com.branolio.ui.project.ProjectTreeSelectionDialog;
import com.branolio.util.SystemUtilities;
import com.branolio.util.FilterRegistry;
import com.branolio.util.widgets.DateRangeChooser;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.resource.XMLResource;
import org.xhtmlrenderer.simple.FSScrollPane;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.XHTMLPrintable;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;

/**
 * Allows visualization and export of a time report.
 *
 */
public class TimeReportDialog extends BaseDialog {
    private static Logger logger = LoggerFactory.getLogger(TimeReportDialog.class.getName());
    private JButton updateButton, printButton, exportButton, closeButton;
    private XHTMLPanel reportView;
    private JComboBox templateCombo;
    private ProjectListLabel projectField;
    private DateRangeChooser dateRangeSelector;
    /**
     * Labels the serviceFilter row, which chooses between invoiced and uninvoiced time entries
     * rather than anything about services.
     */
    private JLabel invoicedStatusLabel;
    private ChoiceLinkPanel serviceFilter;
    private JLabel billingLabel;
    private ChoiceLinkPanel billingFilter;

    /**
     * Creates a new time report dialog.
     *
     * @param owner              The owner window
     * @param showBillingFilters <code>true</code> to display the billing filters, <code>false</code> otherwise
     */
    public TimeReportDialog(Frame owner, boolean showBillingFilters) {
        // The third argument makes the dialog modal, so the caller's setVisible call blocks until
        // it closes.
        super(owner, I18nSupport.getString("timereport"), true);
        getContentPane().setLayout(new BorderLayout());
        // buildMainPanel creates every widget field, so it must run before loadTemplates,
        // registerShortcuts and refreshReport, which all read those fields.
        getContentPane().add(BorderLayout.CENTER, buildMainPanel());
        loadTemplates();
        registerShortcuts();
        // The first render happens here, before the dialog is shown, using the first template in
        // the combo and the default filters.
        refreshReport();
        // All four billing widgets are built and laid out regardless, and only their visibility
        // follows the flag, so the filters still hold their ANY defaults when hidden.
        billingLabel.setVisible(showBillingFilters);
        billingFilter.setVisible(showBillingFilters);
        invoicedStatusLabel.setVisible(showBillingFilters);
        serviceFilter.setVisible(showBillingFilters);
    }

    /**
     * Loads the available report templates.
     */
    private void loadTemplates() {
        Repository repository = Repository.getInstance();
        File templatesFolder = repository.getTimeReportTemplatesFolder();
        List reports = SystemUtilities.getTimeReportsTemplates(templatesFolder);
        List viewables = SystemUtilities.getViewableTemplates(reports);
        // The combo offers only the templates that getViewableTemplates keeps, whereas
        // exportReport passes the unfiltered template list.
        templateCombo.setModel(new DefaultComboBoxModel(viewables.toArray()));
    }

    /**
     * Registers keyboard shortcuts.
     */
    private void registerShortcuts() {
        // WHEN_IN_FOCUSED_WINDOW makes the shortcut fire whichever component inside the dialog has
        // focus.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getRootPane().getActionMap();
        // The menu shortcut mask is the platform's usual accelerator key, so the shortcut is
        // Ctrl+R on Windows and Command+R on macOS.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "UPDATE_ACTION_KEY");
        if (SystemUtils.IS_OS_WINDOWS) {
            // Add F5 shortcuts (windows)
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "UPDATE_ACTION_KEY");
        }
        // Every keystroke bound to UPDATE_ACTION_KEY leads to the same refreshReport call as the
        // Update button.
        actionMap.put("UPDATE_ACTION_KEY", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });
    }

    /**
     * Prints the report.
     */
    private void printReport() {
        // Printing is deferred to a later turn of the event thread, so the button's own event
        // finishes before the print dialog opens.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                PrinterJob job = PrinterJob.getPrinterJob();
                // XHTMLPrintable wraps the on-screen panel, so the printout is the document last
                // rendered by refreshReport, not a render of the current filter settings.
                job.setPrintable(new XHTMLPrintable(reportView));
                job.setJobName("report");
                // If the user cancels the printer dialog, nothing is printed and no message
                // appears.
                if (job.printDialog()) {
                    try {
                        job.print();
                    } catch (Exception e) {
                        // A print failure is shown to the user with the exception message and also
                        // logged with its stack trace.
                        JOptionPane.showMessageDialog(TimeReportDialog.this,
                                I18nSupport.getStringWithFormat("common.message.error",
                                        new Object[]{e.getMessage()}),
                                TimeReportDialog.this.getTitle(), JOptionPane.ERROR_MESSAGE);
                        logger.error("Failed to print report", e);
                    }
                }
            }
        });
    }

    /**
     * Allows exporting the report to a file.
     */
    private void exportReport() {
        JFrame parent = WindowManager.getInstance().getCurrentFrame();
        String title = I18nSupport.getString("timereport.action.export");
        String title2 = I18nSupport.getString("timereport");
        // The export dialog receives every template found in the folder, not only the viewable
        // ones in the combo, with the combo's current selection passed alongside.
        List templateFiles =
                SystemUtilities.getTimeReportsTemplates(Repository.getInstance().getTimeReportTemplatesFolder());
        File selectedTemplate = (File) templateCombo.getSelectedItem();
        // buildReportModel is called at click time, so the export uses the current filter values
        // even if the view was not refreshed after they changed.
        JDialog dialog = new ReportDialogExport(this, title, title2, templateFiles, buildReportModel(), selectedTemplate);
        dialog.pack();
        // The export dialog is positioned over the application's current frame rather than over
        // this report dialog.
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    /**
     * Builds the main panel.
     *
     * @return The main panel
     */
    protected JPanel buildMainPanel() {
        JPanel line = new JPanel();
        line.setLayout(new GridBagLayout());
        line.add(createFilterPanel(), new GridBagConstraints
                (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        line.add(createButtonPanel(), new GridBagConstraints
                (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // Only the report view gets weight 1.0 in both directions, so it takes all extra space
        // when the dialog is resized, while the filter and button rows keep their preferred
        // height.
        line.add(createReportView(), new GridBagConstraints
                (0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return line;
    }

    private JScrollPane createReportView() {
        reportView = new XHTMLPanel();
        reportView.setOpaque(true);
        SharedContext context = reportView.getSharedContext();
        context.getTextRenderer().setSmoothingThreshold(8F);
        // These two settings make the panel lay out the document in print mode, non-interactively,
        // so the screen view follows the same layout used when printing.
        context.setPrint(true);
        context.setInteractive(false);
        return new FSScrollPane(reportView);
    }

    /**
     * Builds the button panel.
     *
     * @return The button panel
     */
    private JPanel createButtonPanel() {
        // Update
        updateButton = new JButton(I18nSupport.getString("common.action.update"));
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });
        // Export
        exportButton = new JButton(I18nSupport.getString("common.action.export"));
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportReport();
            }
        });
        // Print
        printButton = new JButton(I18nSupport.getString("common.action.print"));
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                printReport();
            }
        });
        // Close
        closeButton = new JButton(I18nSupport.getString("common.action.close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        // Arrange button panel
        JPanel panel = new JPanel();
        // The growing gap in column 2 keeps Update at the left and pushes Print, Export and Close
        // to the right edge, with 5px between them in columns 3, 5 and 7.
        panel.setLayout(new FormLayout("pref, 4dlu:grow, pref, 5px, pref, 5px, pref", "center:pref:grow"));
        panel.add(updateButton, new CellConstraints(1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        panel.add(printButton, new CellConstraints(3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        panel.add(exportButton, new CellConstraints(5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        panel.add(closeButton, new CellConstraints(7, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT));
        return panel;
    }

    /**
     * Builds the filter panel.
     *
     * @return The filter panel
     */
    private JPanel createFilterPanel() {
        projectField = new ProjectListLabel();
        projectField.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Each click builds a new selection dialog over the current business data and
                // hands it the projectField label that buildReportModel later reads projects from.
                ProjectTreeSelectionDialog dialog = new ProjectTreeSelectionDialog
                        (TimeReportDialog.this, projectField, Repository.getInstance().getData());
                dialog.pack();
                // A null reference component centers the selection dialog on the screen.
                dialog.setLocationRelativeTo(null);
                dialog.setVisible(true);
            }
        });
        templateCombo = new JComboBox();
        templateCombo.setMaximumRowCount(15);
        // The renderer shows a template file by its name without the extension, so "monthly.html"
        // appears as "monthly"; values that are not files keep the default text.
        templateCombo.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null && value instanceof File) {
                    String label = ((File) value).getName();
                    renderer.setText(label.substring(0, label.lastIndexOf('.')));
                }
                return renderer;
            }
        });

        List ranges = new ArrayList();
        ranges.add(DateRange.ALL_DATES);
        ranges.add(DateRange.TODAY);
        ranges.add(DateRange.YESTERDAY);
        // The two null entries go between the today/yesterday group, the this-period group and the
        // last-period group; how a null is shown is up to DateRangeChooser.
        ranges.add(null);
        ranges.add(DateRange.THIS_WEEK);
        ranges.add(DateRange.THIS_MONTH);
        ranges.add(DateRange.THIS_YEAR);
        ranges.add(null);
        ranges.add(DateRange.LAST_WEEK);
        ranges.add(DateRange.LAST_MONTH);
        ranges.add(DateRange.LAST_YEAR);
        dateRangeSelector = new DateRangeChooser();
        // The initial range is THIS_MONTH, so the first render in the constructor covers the
        // current month.
        dateRangeSelector.setSelectedRange(DateRange.THIS_MONTH);
        dateRangeSelector.setRanges(ranges);
        // The formatter casts every choice to Filter2, so each object given to the two choice
        // panels, Filter.ANY included, must be a Filter2.
        ChoiceLinkPanel.LabelFormatter formatter = new ChoiceLinkPanel.LabelFormatter() {
            public String format(Object o) {
                return ((Filter2) o).getLabel();
            }
        };
        billingLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.billing"));
        billingFilter = new ChoiceLinkPanel(
                Arrays.asList(new Object[]{Filter.ANY, FilterRegistry.timeEntryBillableFilter, FilterRegistry.nonBillableTimeEntryFilter}),
                formatter);
        billingFilter.setName("billing.filter");
        // ANY is preselected so that, by default, the report is not narrowed by billable status.
        billingFilter.setSelectedObject(Filter.ANY);
        invoicedStatusLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.invoicedstatus.invoiced"));
        serviceFilter = new ChoiceLinkPanel(
                Arrays.asList(new Object[]{Filter.ANY, FilterRegistry.invoicedTimeEntryFilter, FilterRegistry.timeEntryUninvoicedFilter}),
                formatter);
        serviceFilter.setName("service.filter");
        serviceFilter.setSelectedObject(Filter.ANY);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.setLayout(new GridBagLayout());
        // Labels go in column 0, aligned right, and their controls in column 1, aligned left, one
        // row each from 0 to 4; the billing rows 2 and 3 are the ones the constructor may hide.
        panel.add(new JLabel(I18nSupport.getStringWithColon("projects")), new GridBagConstraints
                (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // weightx 1.0 on the project field and the template combo gives column 1 the extra width
        // when the panel is wider than its contents.
        panel.add(projectField, new GridBagConstraints
                (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(new JLabel(I18nSupport.getStringWithColon("timeentry.date")), new GridBagConstraints
                (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(dateRangeSelector, new GridBagConstraints
                (1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(billingLabel, new GridBagConstraints
                (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(billingFilter, new GridBagConstraints
                (1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(invoicedStatusLabel, new GridBagConstraints
                (0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(serviceFilter, new GridBagConstraints
                (1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(new JLabel(I18nSupport.getStringWithColon("timereport.template")), new GridBagConstraints
                (0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(templateCombo, new GridBagConstraints
                (1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Saves an XML representation of the given DOM document.
     *
     * @param document The DOM document to save
     * @param file     The destination file
     * @throws Exception On Exception
     */
    public static void saveXml(Document document, File file) throws Exception {
        DOMSource source = new DOMSource(document);
        StreamResult result = new StreamResult(file);
        // A transformer built without a stylesheet copies the DOM unchanged, so the file receives
        // the document serialized as XML.
        Transformer xformer = TransformerFactory.newInstance().newTransformer();
        xformer.transform(source, result);
    }

    /**
     * Saves the given Document Object Model element to a PDF file.
     *
     * @param doc     Document Object Model to be saved to file.
     * @param baseUrl URL used as the basis for resolving and retrieving external
     *                documents/resources referenced by the DOM
     * @param file    Destination where the PDF document will be written.
     * @throws Exception On Exception
     */
    public static void savePdf(Document doc, String baseUrl, File file)
            throws Exception {
        // PDF generation
        ITextRenderer renderer = new ITextRenderer();
        // The document is set before the file stream opens, so a failure here creates no output
        // file.
        renderer.setDocument(doc, baseUrl);
        OutputStream os = new FileOutputStream(file);
        try {
            // layout must run before createPDF, since the PDF is written from the computed layout.
            renderer.layout();
            renderer.createPDF(os);
            os.close();
        } catch (Exception e) {
            // On failure the stream is closed before the cause is rethrown, wrapped in a plain
            // Exception.
            os.close();
            throw new Exception(e);
        }
    }

    /**
     * Renders the current filters through the selected template into the view in two stages. A
     * failure in the template stage becomes an HTML error text that still goes through the parse
     * stage. A failure in the parse stage replaces the view with the error and logs it.
     */
    protected void refreshReport() {
        File template = (File) templateCombo.getSelectedItem();
        StringWriter result = null;

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TemplateDocumentWriter.processTemplateFile(buildReportModel(), template, Locale.getDefault(), out);
            result = new StringWriter();
            // The template output is decoded as UTF-8, so a template that writes another encoding
            // will show mangled characters.
            result.write(out.toString("UTF-8"));
        } catch (Exception e) {
            result = new StringWriter();
            // The error text replaces the report and is parsed below like normal output, so
            // template errors are shown inside the view instead of a dialog.
            result.write(formatError(e));
        }

        try {
            // The text is parsed as XML, so the template output must be well-formed XHTML or this
            // stage falls into the catch below.
            XMLResource resource = XMLResource.load(new StringReader(result.toString()));
            Document doc = resource.getDocument();
            String baseUrl = "";
            if (template != null) {
                // The base URL is the template's folder, so relative references in the output,
                // such as stylesheets or images, resolve next to the template file.
                baseUrl = template.getParentFile().toURI().toURL().toString();
            }
            reportView.setDocument(doc, baseUrl);
        } catch (Exception e) {
            // The error string is loaded with the XHTML namespace handler and an empty base URL,
            // because the failed document cannot be used.
            reportView.setDocumentFromString(formatError(e), "", new XhtmlNamespaceHandler());
            logger.error("Failed to view the time report", e);
        }
    }

    /**
     * Builds a new model on each call from the current project list, date range and both filter
     * selections, so refresh and export always reflect the widgets as they stand.
     */
    private Object buildReportModel() {
        Business business = Repository.getInstance().getData();
        // The second and third TimeReport arguments are passed as null; Models.getModel wraps the
        // report together with the business data for the template.
        return Models.getModel(new TimeReport(business, null, null,
                projectField.getProjects(), dateRangeSelector.getSelectedRange(),
                (Filter2) billingFilter.getSelectedObject(),
                (Filter2) serviceFilter.getSelectedObject()),
                business);
    }

    /**
     * Builds a formatted HTML error string for the given Exception.
     *
     * @param e Exception to be formatted
     * @return An HTML formatted error message string
     */
    private static String formatError(Exception e) {
        // The message is HTML-escaped so characters like < or & in an exception message do not
        // break the XHTML parse in refreshReport.
        return I18nSupport.getStringWithFormat("template.error",
                new Object[]{StringEscapeUtils.escapeHtml(e.getMessage())});
    }
}
