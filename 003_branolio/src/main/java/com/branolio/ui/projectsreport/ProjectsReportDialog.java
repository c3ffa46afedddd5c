/*
 * Shows a projects report window where the user picks projects, a date range, billing and invoiced
 * filters and a template, then views the rendered result. Each refresh builds a ProjectsReport
 * from the current filter values and turns it into a model with Models.getModel. It runs the
 * selected template through TemplateDocumentWriter into UTF-8 text, parses that as XHTML and shows
 * it in an XHTMLPanel. The Update button and keyboard shortcuts trigger refreshes, Print sends the
 * shown panel to a printer, and Export hands a freshly built model to ReportDialogExport. The
 * filter widgets are fields read by refresh and export, so they must exist before any report is
 * built.
 */
package com.branolio.ui.projectsreport;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.I18nSupport;
import com.branolio.common.export.TemplateDocumentWriter;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.ProjectsReport;
import com.branolio.repository.Repository;
import com.branolio.template.Models;
import com.branolio.template.ReportDialogExport;
import com.branolio.ui.project.ProjectListLabel;
import com.branolio.ui.project.ProjectTreeSelectionDialog;
import com.branolio.util.FilterRegistry;
import com.branolio.util.SystemUtilities;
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
import java.io.Writer;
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

public class ProjectsReportDialog extends BaseDialog {
	private static Logger logger = LoggerFactory.getLogger(ProjectsReportDialog.class.getName());
	private JButton updateButton;
	private JButton printButton;
	private JButton exportButton;
	private JButton closeButton;

	/**
	 * Holds the rendered report; printReport prints from it, so a printout reflects the last
	 * refresh, not filter changes not yet applied.
	 */
	private XHTMLPanel reportPanel;
	private JComboBox templateComboBox;
	private ProjectListLabel projectSelector;
	private DateRangeChooser dateRangeSelector;
	private JLabel billingLabel;
	/**
	 * Its choices are Filter2 objects; buildReportModel casts the selected one to Filter2.
	 */
	private ChoiceLinkPanel billingFilter;
	private JLabel invoicedLabel;
	private ChoiceLinkPanel invoicedFilter;

	/**
	 * Order matters: createContentPanel builds every widget, loadTemplates fills the combo box,
	 * and only then does refreshReport read the selected template and filters. The billing and
	 * invoiced rows are hidden after the first refresh, but their filters stay at Filter.ANY as
	 * set in createFilterPanel, so a hidden row does not narrow the report.
	 */
	public ProjectsReportDialog(Frame frame, boolean includeBilling) {
		super(frame, I18nSupport.getString("projectsreport"), true);
		getContentPane().setLayout(new BorderLayout());
		JPanel contentPanel = createContentPanel();
		getContentPane().add("Center", contentPanel);
		loadTemplates();
		registerShortcuts();
		refreshReport();
		this.billingLabel.setVisible(includeBilling);
		this.billingFilter.setVisible(includeBilling);
		this.invoicedLabel.setVisible(includeBilling);
		this.invoicedFilter.setVisible(includeBilling);
	}

	/**
	 * Populate templates
	 */
	private void loadTemplates() {
		File templatesRootFolder = Repository.getInstance().getProjectsReportTemplatesFolder();
		List templates = SystemUtilities.getProjectsReportsTemplates(templatesRootFolder);
		templates = SystemUtilities.getViewableTemplates(templates);
		// A DefaultComboBoxModel built from a non-empty array selects its first entry, which
		// becomes the template used by the first refresh.
		this.templateComboBox.setModel(new DefaultComboBoxModel(templates.toArray()));
	}

	private void registerShortcuts() {
		// WHEN_IN_FOCUSED_WINDOW makes the keys work whichever component inside the dialog has
		// focus.
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getRootPane().getActionMap();

		// The menu shortcut mask is the platform's command modifier, for example Ctrl on Windows;
		// F5 is added as a second key only on Windows.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "UPDATE_ACTION_KEY");
		if (SystemUtils.IS_OS_WINDOWS) {
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "UPDATE_ACTION_KEY");
		}
		actionMap.put("UPDATE_ACTION_KEY", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				refreshReport();
			}
		});
	}

	private void printReport() {
		// Deferred to the event queue, so the print dialog opens after the current button event
		// has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				PrinterJob job = PrinterJob.getPrinterJob();
				// XHTMLPrintable prints the panel's current document, the one produced by the last
				// refresh.
				job.setPrintable(new XHTMLPrintable(reportPanel));
				job.setJobName("report");
				if (job.printDialog()) {
					try {
						job.print();
					} catch (Exception e) {
						JOptionPane.showMessageDialog(ProjectsReportDialog.this,
								I18nSupport.getStringWithFormat("common.message.error", new Object[] { e.getMessage() }),
								ProjectsReportDialog.this.getTitle(), JOptionPane.ERROR_MESSAGE);
						logger.error("Failed to print report", e);
					}
				}
			}
		});
	}

	private void exportReport() {
		WindowManager windowManager = WindowManager.getInstance();
		JFrame frame = windowManager.getCurrentFrame();
		String title = I18nSupport.getString("projectsreport.action.export");
		String label = I18nSupport.getString("projectsreport");
		// This list skips the getViewableTemplates step used by loadTemplates, so the export
		// dialog receives every template that getProjectsReportsTemplates returns for the folder.
		List templates = SystemUtilities.getProjectsReportsTemplates(Repository.getInstance().getProjectsReportTemplatesFolder());

		File selectedTemplate = (File) this.templateComboBox.getSelectedItem();
		// The model is rebuilt from the current filter values, so an export can include filter
		// changes not yet applied with Update.
		Object model = buildReportModel();
		JDialog dialog;
		dialog = new ReportDialogExport(this, title, label, templates, model, selectedTemplate);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
	}

	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(createFilterPanel(), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0,
				0));
		panel.add(createButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0,
				0));
		// Only the report row has a weighty of 1 and fills both ways, so resizing the dialog grows
		// the report while the filter and button rows keep their height.
		panel.add(createReportScroll(), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	private JScrollPane createReportScroll() {
		reportPanel = new XHTMLPanel();
		reportPanel.setOpaque(true);
		SharedContext context = reportPanel.getSharedContext();
		context.getTextRenderer().setSmoothingThreshold(8);
		context.setPrint(true);
		context.setInteractive(false);
		return new FSScrollPane(reportPanel);
	}

	private JPanel createButtonPanel() {
		updateButton = new JButton(I18nSupport.getString("common.action.update"));
		updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshReport();
			}
		});

		exportButton = new JButton(I18nSupport.getString("common.action.export"));
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportReport();
			}
		});

		printButton = new JButton(I18nSupport.getString("common.action.print"));
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printReport();
			}
		});

		closeButton = new JButton(I18nSupport.getString("common.action.close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});

		JPanel panel = new JPanel();
		// The growing gap column pushes Update to the left and Print, Export and Close to the
		// right.
		panel.setLayout(new FormLayout("pref, 4dlu:grow, pref, 5px, pref, 5px, pref", "center:pref:grow"));
		panel.add(updateButton, new CellConstraints(1, 1));
		panel.add(printButton, new CellConstraints(3, 1));
		panel.add(exportButton, new CellConstraints(5, 1));
		panel.add(closeButton, new CellConstraints(7, 1));
		return panel;
	}

	private JPanel createFilterPanel() {
		projectSelector = new ProjectListLabel();
		projectSelector.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The selection dialog receives projectSelector itself, which is how the chosen
				// projects reach projectSelector.getProjects() in buildReportModel; no refresh
				// happens here.
				ProjectTreeSelectionDialog dialog = new ProjectTreeSelectionDialog(ProjectsReportDialog.this, projectSelector, Repository.getInstance().getData());
				dialog.pack();
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);
			}
		});

		templateComboBox = new JComboBox();
		templateComboBox.setMaximumRowCount(15);
		templateComboBox.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Shows a template file's name without its extension, cutting at the last dot:
				// weekly.summary.html shows as weekly.summary.
				if (value != null && value instanceof File) {
					String text = ((File) value).getName();
					label.setText(text.substring(0, text.lastIndexOf('.')));
				}
				return label;
			}
		});
		
		List dateRanges = new ArrayList();
		dateRanges.add(DateRange.ALL_DATES);
		dateRanges.add(DateRange.TODAY);
		dateRanges.add(DateRange.YESTERDAY);
		// The two null entries sit between the single days, the current periods and the previous
		// periods, splitting the list into three groups.
		dateRanges.add(null);
		dateRanges.add(DateRange.THIS_WEEK);
		dateRanges.add(DateRange.THIS_MONTH);
		dateRanges.add(DateRange.THIS_YEAR);
		dateRanges.add(null);
		dateRanges.add(DateRange.LAST_WEEK);
		dateRanges.add(DateRange.LAST_MONTH);
		dateRanges.add(DateRange.LAST_YEAR);
		
		dateRangeSelector = new DateRangeChooser();
		dateRangeSelector.setSelectedRange(DateRange.THIS_MONTH);
		dateRangeSelector.setRanges(dateRanges);
		
		// Both choice panels label their entries through this cast, so every entry must be a
		// Filter2, including those in the Object array below.
		ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {
			public String format(Object obj) {
				return ((Filter2) obj).getLabel();
			}
		};
		
		this.billingLabel = new JLabel(I18nSupport.getStringWithColon("projectsreport.billing"));
		this.billingFilter = new ChoiceLinkPanel(Arrays.asList(new Filter2[] { 
				Filter.ANY, 
				FilterRegistry.billableItemFilter, 
				FilterRegistry.projectsReportNonBillableFilter }), labelFormatter);
		this.billingFilter.setName("billing.filter");
		// Filter.ANY as the default leaves the report unfiltered by billing until the user picks
		// another choice.
		this.billingFilter.setSelectedObject(Filter.ANY);
		
		this.invoicedLabel = new JLabel(I18nSupport.getStringWithColon("projectsreport.invoicedstatus.invoiced"));
		this.invoicedFilter = new ChoiceLinkPanel(Arrays.asList(new Object[] { 
				Filter.ANY,
				FilterRegistry.invoicedItemFilter,
				FilterRegistry.uninvoicedBillableItemFilter }), labelFormatter);
		this.invoicedFilter.setName("service.filter");
		this.invoicedFilter.setSelectedObject(Filter.ANY);
		
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.setLayout(new GridBagLayout());

		panel.add(new JLabel(I18nSupport.getStringWithColon("projects")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		panel.add(projectSelector, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		panel.add(new JLabel(I18nSupport.getStringWithColon("timeentry.date")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		panel.add(dateRangeSelector, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		panel.add(billingLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(billingFilter, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		panel.add(invoicedLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(invoicedFilter, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		panel.add(new JLabel(I18nSupport.getStringWithColon("timereport.template")), new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(templateComboBox, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}

	/**
	 * Serializes a DOM document to the file with a Transformer made by newTransformer() with no
	 * stylesheet, which copies the tree unchanged.
	 */
	public static void saveDocument(Document doc, File file) throws Exception {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(file);
		transformer.transform(source, result);
	}

	/**
	 * Lays out the document with relative references resolved against uri and writes the PDF to
	 * the file. The stream is closed on both success and failure, and a failure is rethrown
	 * wrapped in a plain Exception.
	 */
	public static void exportPdf(Document doc, String uri, File file) throws Exception {
		ITextRenderer renderer = new ITextRenderer();
		renderer.setDocument(doc, uri);
		OutputStream out = new FileOutputStream(file);
		try {
			renderer.layout();
			renderer.createPDF(out);
			out.close();
		} catch (Exception e) {
			out.close();
			throw new Exception(e);
		}
	}

	/**
	 * Works in two stages so the panel always shows something. Template errors become an escaped
	 * error page that is still parsed and shown. Parse or display errors fall back to setting the
	 * error page directly from a string. Only the second stage logs.
	 */
	protected void refreshReport() {
		File selectedTemplate = (File) templateComboBox.getSelectedItem();
		
		StringWriter writer = new StringWriter();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TemplateDocumentWriter.processTemplateFile(buildReportModel(), selectedTemplate, Locale.getDefault(), out);
			// The template's bytes are decoded as UTF-8 before being parsed as XHTML.
			writer.write(out.toString("UTF-8"));
		} catch (Exception e) {
			// A fresh writer drops any partial template output, so only the error page is parsed.
			writer = new StringWriter();
			writer.write(errorMessageHtml(e));
		}
		
		try {
			XMLResource xmlResource = XMLResource.load(new StringReader(writer.toString()));
			Document renderedDocument = xmlResource.getDocument();
			// The base URI is the template's folder as a URL, so relative references in the
			// template output resolve next to the template; it stays empty when no template is
			// selected.
			String uri = "";
			if (selectedTemplate != null) {
				uri = selectedTemplate.getParentFile().toURI().toURL().toString();
			}
			reportPanel.setDocument(renderedDocument, uri);
		} catch (Exception e) {
			reportPanel.setDocumentFromString(errorMessageHtml(e), "", new XhtmlNamespaceHandler());
			logger.error("Failed to view the projects report", e);
		}
	}

	/**
	 * Reads every filter widget at call time, which is how refreshReport and exportReport both
	 * pick up the user's current choices.
	 */
	private Object buildReportModel() {
		Business data = Repository.getInstance().getData();
		
		ProjectsReport dataSource = new ProjectsReport(
				data, 
				projectSelector.getProjects(), 
				dateRangeSelector.getSelectedRange(),
				(Filter2)billingFilter.getSelectedObject(),
				(Filter2)invoicedFilter.getSelectedObject());
				
		Object model = Models.getModel(dataSource, data);
		return model;
	}

	private static String errorMessageHtml(Exception e) {
		// The message is HTML-escaped so characters such as < or & in it cannot break parsing of
		// the error page.
		return I18nSupport.getStringWithFormat("template.error", new Object[] { StringEscapeUtils.escapeHtml(e.getMessage()) });
	}
}
