/*
 * A modal dialog that previews a tasks report and lets the user print or export it. A filter panel
 * (projects, date range, billing, invoiced status, template) sits above a button row and an XHTML
 * preview panel. refreshReport builds a TasksReport from the current filters, turns it into a
 * template model, runs the selected template into UTF-8 XHTML and loads the result into the
 * preview. Any failure becomes an error page in the preview. The constructor builds all widgets
 * before loading templates and refreshing, because both steps read fields that the panel builders
 * assign.
 */
package com.branolio.ui.tasks.report;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.export.TemplateDocumentWriter;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.TasksReport;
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
import javax.xml.transform.Result;
import javax.xml.transform.Source;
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

public class TasksReportDialog extends BaseDialog {

    private static Logger logger = LoggerFactory.getLogger(TasksReportDialog.class.getName());
    
    private JButton updateButton;
    private JButton printButton;
    private JButton exportButton;
    private JButton closeButton;

    /**
     * Displays the rendered report, and printReport prints this same panel, so printing reflects
     * the last refresh rather than the current filter values.
     */
    private XHTMLPanel reportPanel;
    /**
     * Holds File objects for the viewable templates, and its current selection drives both refresh
     * and export.
     */
    private JComboBox templateCombo;
    
    private ProjectListLabel projectList;
    private DateRangeChooser dateRangeSelector;
    
    private JLabel billingLabel;
    private ChoiceLinkPanel billingFilter;
    private JLabel invoicedLabel;
    private ChoiceLinkPanel invoicedFilter;
    
    /**
     * The billing and invoiced widgets are hidden only after the first refresh. Both filters start
     * at Filter.ANY, so hiding them leaves the report unfiltered by billing.
     */
    public TasksReportDialog(Frame frame, boolean isBillingEnabled) {
        super(frame, I18nSupport.getString("tasksreport"), true);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", createMainPanel());
        
        loadTemplates();
        registerShortcuts();
        refreshReport();
        
        billingLabel.setVisible(isBillingEnabled);
        billingFilter.setVisible(isBillingEnabled);
        invoicedLabel.setVisible(isBillingEnabled);
        invoicedFilter.setVisible(isBillingEnabled);
        
    }

    private void loadTemplates() {
        List<File> list = SystemUtilities.getViewableTemplates(SystemUtilities.getTasksReportsTemplates(
                Repository.getInstance().getTasksReportTemplatesFolder()));
        
        // A DefaultComboBoxModel built from an array selects its first element, so the first
        // template is chosen by default. An empty list leaves the selection null.
        templateCombo.setModel(new DefaultComboBoxModel<>(list.toArray()));
    }

    private void registerShortcuts() {
        InputMap inputmap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionmap = getRootPane().getActionMap();
        
        // The menu-shortcut key plus R refreshes on every platform, and F5 does the same on
        // Windows only. Because the binding is WHEN_IN_FOCUSED_WINDOW, it works whichever
        // component has focus.
        inputmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "UPDATE_ACTION_KEY");
        if (SystemUtils.IS_OS_WINDOWS) {
            inputmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "UPDATE_ACTION_KEY");
        }
        
        actionmap.put("UPDATE_ACTION_KEY", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }
        });        
    }

    private void printReport() {
        // The print work is deferred until the current event has finished. If the print dialog is
        // cancelled, it returns false and nothing is printed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                PrinterJob job = PrinterJob.getPrinterJob();
                job.setPrintable(new XHTMLPrintable(reportPanel));
                job.setJobName("report");
                boolean ok = job.printDialog();
                if (ok) {
                    try {
                        job.print();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(TasksReportDialog.this, 
                                I18nSupport.getStringWithFormat("common.message.error", ex.getMessage()), 
                                getTitle(), JOptionPane.ERROR_MESSAGE);
                        logger.error("Failed to print report", ex);
                    }
                }
            }
        });
    }
    
    private void exportReport() {
        JFrame currentFrame = WindowManager.getInstance().getCurrentFrame();
        
        String title = I18nSupport.getString("tasksreport.action.export");
        String defaultFile = I18nSupport.getString("tasksreport");
        // The export dialog is given every template from the folder, not only the viewable ones in
        // the combo, and the combo's selection is passed in as the preselected template.
        List<File> list = SystemUtilities.getTasksReportsTemplates(Repository.getInstance().getTasksReportTemplatesFolder());                
        File selectedTemplate = (File) templateCombo.getSelectedItem();
        
        // The model is rebuilt from the current filters, so an export can differ from the preview
        // if the filters changed since the last update.
        JDialog exportDialog = new ReportDialogExport(this, title, defaultFile, list, buildReportModel(), selectedTemplate);
        exportDialog.pack();
        exportDialog.setLocationRelativeTo(currentFrame);
        exportDialog.setVisible(true);        
    }

    protected JPanel createMainPanel() {        
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        JPanel filterPanel = createFilterPanel();
        
        // The filter panel takes row 0, the buttons row 1 and the report row 2. Only the report
        // has a weight of 1.0 in both directions, so it takes all extra space when the dialog is
        // resized.
        panel.add(filterPanel, new GridBagConstraints(
                0, 0, 
                1, 1, 
                0.0, 0.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(5, 5, 5, 5), 
                0, 0));
        
        JPanel buttonPanel = createButtonPanel();
        
        panel.add(buttonPanel, new GridBagConstraints(
                0, 1, 
                1, 1, 
                0.0, 0.0, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                new Insets(5, 5, 5, 5), 
                0, 0));
        
        JScrollPane scrollPane = createReportScrollPane();
        
        panel.add(scrollPane, new GridBagConstraints(
                0, 2, 
                1, 1, 
                1.0, 1.0, 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                new Insets(5, 5, 5, 5), 
                0, 0));
        
        return panel;
    }

    private JScrollPane createReportScrollPane() {        
        
        // The shared context is set to print mode and non-interactive, so the preview lays out the
        // document the way it will be printed.
        reportPanel = new XHTMLPanel();
        reportPanel.setOpaque(true);
        SharedContext sharedContext = reportPanel.getSharedContext();
        sharedContext.getTextRenderer().setSmoothingThreshold(8.0f);
        sharedContext.setPrint(true);
        sharedContext.setInteractive(false);
                
        JScrollPane scrollPane = new FSScrollPane(reportPanel);
        return scrollPane;
    }

    private JPanel createButtonPanel() {
        updateButton = new JButton(I18nSupport.getString("common.action.update"));
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshReport();
            }});        
        
        exportButton = new JButton(I18nSupport.getString("common.action.export"));
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportReport();
            }});
        
        printButton = new JButton(I18nSupport.getString("common.action.print"));
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                printReport();
            }});
        
        closeButton = new JButton(I18nSupport.getString("common.action.close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }});
        
        JPanel panel = new JPanel();        
        
        // Column 1 holds Update. The growing gap in column 2 pushes Print, Export and Close
        // (columns 3, 5 and 7, separated by 5px gaps) to the right edge.
        panel.setLayout(new FormLayout(            
                "pref, 4dlu:grow, pref, 5px, pref, 5px, pref", //columns
                "center:pref:grow")); //rows
        
        CellConstraints cc = new CellConstraints();
        
        panel.add(updateButton, cc.xy(1,1));
        panel.add(printButton, cc.xy(3,1));
        panel.add(exportButton, cc.xy(5,1));
        panel.add(closeButton, cc.xy(7,1));
        
        return panel;
    }
    
    private JPanel createFilterPanel() {
        projectList = new ProjectListLabel();
        projectList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The selection dialog receives projectList itself, which holds the chosen
                // projects that buildReportModel reads.
                ProjectTreeSelectionDialog dlg = new ProjectTreeSelectionDialog(TasksReportDialog.this, projectList, Repository.getInstance().getData());
                dlg.pack();
                dlg.setLocationRelativeTo(null);
                dlg.setVisible(true);
            }
        });
                
        //Template
        templateCombo = new JComboBox();
        templateCombo.setMaximumRowCount(15);
        templateCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                    JList list, 
                    Object value, 
                    int index, 
                    boolean isSelected,
                    boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(
                        list,
                        value,
                        index,
                        isSelected,
                        cellHasFocus);
                if (value != null && value instanceof File) {
                    String filename = ((File) value).getName();
                    // Shows the template file name without its extension; for example,
                    // "summary.html" is displayed as "summary".
                    label.setText(filename.substring(0, filename.lastIndexOf('.')));
                }
                return label;
            }
        });
        
        
        //Date range
        List<DateRange> list = new ArrayList<DateRange>();
        list.add(DateRange.ALL_DATES);
        list.add(DateRange.TODAY);
        list.add(DateRange.YESTERDAY);
        // Null entries are placed between the single-day, current-period and previous-period
        // groups. How they are presented is left to DateRangeChooser.
        list.add(null);
        list.add(DateRange.THIS_WEEK);
        list.add(DateRange.THIS_MONTH);
        list.add(DateRange.THIS_YEAR);
        list.add(null);
        list.add(DateRange.LAST_WEEK);
        list.add(DateRange.LAST_MONTH);
        list.add(DateRange.LAST_YEAR);               
        dateRangeSelector = new DateRangeChooser();
        // The default range is this month, so the first report covers the current month unless the
        // user changes it.
        dateRangeSelector.setSelectedRange(DateRange.THIS_MONTH);
        dateRangeSelector.setRanges(list);
        
        ChoiceLinkPanel.LabelFormatter formatter = new ChoiceLinkPanel.LabelFormatter() {
            public String format(Object o) {
                // Every choice, Filter.ANY included, is cast to Filter2, both here and in
                // buildReportModel.
                Filter2 filter = (Filter2) o;
                return filter.getLabel();
            }
        };
        
        billingLabel = new JLabel(I18nSupport.getStringWithColon("task.billing"));
        billingFilter = new ChoiceLinkPanel(
                Arrays.asList(Filter.ANY, FilterRegistry.billableTaskFilter, FilterRegistry.taskNonBillableFilter), 
                formatter);
        billingFilter.setName("billing.filter");
        billingFilter.setSelectedObject(Filter.ANY);
        
        invoicedLabel = new JLabel(I18nSupport.getStringWithColon("task.invoicedstatus.invoiced"));        
        invoicedFilter = new ChoiceLinkPanel(
                Arrays.asList(Filter.ANY, FilterRegistry.invoicedTaskFilter, FilterRegistry.taskUninvoicedFilter), 
                formatter);
        invoicedFilter.setName("service.filter");
        invoicedFilter.setSelectedObject(Filter.ANY);
        
        //Panel
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.setLayout(new GridBagLayout());
        
        // Rows 0 to 4 each hold a right-aligned label in column 0 and a left-aligned control in
        // column 1. Only the project list and the template combo carry horizontal weight.
        panel.add(new JLabel(I18nSupport.getStringWithColon("projects")), 
                new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
        panel.add(projectList,
                new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));        
        
        panel.add(new JLabel(I18nSupport.getStringWithColon("timeentry.date")), 
                new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
        panel.add(dateRangeSelector, 
                new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
        
        panel.add(billingLabel, 
                new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
        panel.add(billingFilter,
                new GridBagConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));

        panel.add(invoicedLabel, 
                new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
        panel.add(invoicedFilter,
                new GridBagConstraints(1,3,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
        
        JLabel lblTemplate = new JLabel(I18nSupport.getStringWithColon("timereport.template"));
        panel.add(lblTemplate, 
                new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
        panel.add(templateCombo,
                new GridBagConstraints(1,4,1,1,1.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));
        
        return panel;
        
    }

    /**
     * Writes the DOM unchanged to the file through an identity transformer.
     */
    public static void writeXml(Document doc, File file) throws Exception {
        Source source = new DOMSource(doc);
        Result result = new StreamResult(file);
        Transformer xformer = TransformerFactory.newInstance().newTransformer();
        xformer.transform(source, result);
    }
    
    /**
     * Renders the XHTML DOM to PDF, using uri as the base for resolving relative resources. The
     * stream is closed on success and on failure, and any failure is rethrown wrapped in a new
     * Exception.
     */
    public static void writePdf(Document doc, String uri, File file) throws Exception {
        ITextRenderer renderer = new ITextRenderer();
        renderer.setDocument(doc, uri);
        OutputStream os = new FileOutputStream(file);
        try {
            renderer.layout();
            renderer.createPDF(os);
            os.close();
        } catch (Exception ex) {
            os.close();
            throw new Exception(ex);
        }
    }

    protected void refreshReport() {
        // A null template (when the combo is empty) still goes through processing. Only the base
        // URL step below checks for it explicitly.
        File template = (File) templateCombo.getSelectedItem();
        
        StringWriter sw = new StringWriter();
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The template writes bytes into memory, and these are decoded as UTF-8 so the text
            // can be parsed as XHTML in the second stage.
            TemplateDocumentWriter.processTemplateFile(buildReportModel(), template, Locale.getDefault(), baos);
            sw.write(baos.toString("UTF-8"));
        } catch (Exception e) {
            // A fresh writer drops any partial output, and the error page then goes through the
            // same parsing stage as a normal report. Failures at this stage are not logged.
            sw = new StringWriter();
            sw.write(errorHtml(e));
        }

        try {
            org.xhtmlrenderer.resource.XMLResource xmlResource = XMLResource.load(new StringReader(sw.toString()));
            org.w3c.dom.Document doc = xmlResource.getDocument();
            
            String baseUrl = "";
            if (template != null) {            
                // Relative links in the template output, such as stylesheets or images, resolve
                // against the template's own folder. With no template, the base URL is empty.
                baseUrl = template.getParentFile().toURI().toURL().toString();
            }
            reportPanel.setDocument(doc, baseUrl);
            
        } catch (Exception e) {
            // If parsing or loading fails, the error page is loaded directly from its string and
            // the failure is logged.
            reportPanel.setDocumentFromString(errorHtml(e), "", new XhtmlNamespaceHandler());
            logger.error("Failed to view the tasks report", e);
        }                   
    }

    /**
     * Reads the current filter widgets on each call, so refresh and export always use the latest
     * selections. Models.getModel converts the report into the object that templates consume.
     */
    private Object buildReportModel() {
        Business business = Repository.getInstance().getData();
        
        TasksReport report = new TasksReport(
                business, 
                projectList.getProjects(), 
                dateRangeSelector.getSelectedRange(),
                (Filter2) billingFilter.getSelectedObject(),
                (Filter2) invoicedFilter.getSelectedObject());
        
        Object model = Models.getModel(report, business);
        return model;
    }

    private static String errorHtml(Exception e) {
        // The exception message is HTML-escaped so that characters like "<" become "&lt;" and
        // cannot break the XHTML parse of the error page.
        return I18nSupport.getStringWithFormat("template.error", StringEscapeUtils.escapeHtml(e.getMessage()));
    }

}
