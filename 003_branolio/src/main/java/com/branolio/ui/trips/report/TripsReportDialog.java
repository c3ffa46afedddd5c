/*
 * Lets the user pick projects, a date range, billing and invoiced filters and a template, then
 * renders the trips report as XHTML inside the dialog. buildModel reads the current filter
 * controls into a TripsReport and template model each time it is called. refreshReport feeds that
 * model through the selected template and shows the output, or an escaped error page when
 * processing or parsing fails. The update button and shortcuts re-run refreshReport, print sends
 * the rendered panel to a printer, and export hands the same model and the selected template to a
 * separate export dialog. createContentPanel must build the components before loadTemplates and
 * refreshReport run, and the constructor calls them in that order.
 */
package com.branolio.ui.trips.report;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.I18nSupport;
import com.branolio.common.export.TemplateDocumentWriter;
import com.branolio.common.filter.Filter;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.TripsReport;
import com.branolio.repository.Repository;
import com.branolio.template.ReportDialogExport;
import com.branolio.ui.project.ProjectLabel;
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

@SuppressWarnings("serial")
public class TripsReportDialog extends BaseDialog
{
	private static Logger log = LoggerFactory.getLogger(TripsReportDialog.class.getName());
	private JButton updateButton;
	private JButton printButton;
	private JButton exportButton;
	private JButton closeButton;
	/**
	 * Holds the rendered report output; print uses this same panel, so a printout shows what the
	 * last refresh produced.
	 */
	private XHTMLPanel reportPanel;
	private JComboBox templateBox;
	private ProjectLabel projectPicker;
	private DateRangeChooser dateRangePicker;
	private JLabel billingLabel;
	/**
	 * The billing and invoiced filter rows, together with their labels, are hidden when billing is
	 * disabled for the business.
	 */
	private ChoiceLinkPanel billingFilter;
	private JLabel invoicedLabel;
	private ChoiceLinkPanel invoicedFilter;

	public TripsReportDialog(Frame frame, boolean businessBillingEnabled)
	{
		super(frame, I18nSupport.getString("tripsreport"), true);
		getContentPane().setLayout(new BorderLayout());
		// createContentPanel creates templateBox, reportPanel and the filter controls, so it must
		// run before loadTemplates fills the combo box and refreshReport renders the first
		// template with the default filters.
		getContentPane().add(BorderLayout.CENTER, createContentPanel());
		loadTemplates();
		bindShortcuts();
		refreshReport();
		// Visibility is applied after the first render; the filters default to ANY, so hidden rows
		// leave the report unfiltered by billing or invoicing.
		billingLabel.setVisible(businessBillingEnabled);
		billingFilter.setVisible(businessBillingEnabled);
		invoicedLabel.setVisible(businessBillingEnabled);
		invoicedFilter.setVisible(businessBillingEnabled);
	}

	private void loadTemplates()
	{
		File templatesFolder = Repository.getInstance().getTripsReportTemplatesFolder();
		// Only viewable templates are offered here, while export receives the full trips report
		// template list.
		List<File> templateList = SystemUtilities.getViewableTemplates(SystemUtilities.getTripsReportsTemplates(templatesFolder));
		templateBox.setModel(new DefaultComboBoxModel(templateList.toArray()));
	}

	private void bindShortcuts()
	{
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getRootPane().getActionMap();

		// The menu shortcut key plus R refreshes on every platform; on Windows, F5 is mapped to
		// the same action key as well.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "UPDATE_ACTION_KEY");
		if (SystemUtils.IS_OS_WINDOWS)
		{
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "UPDATE_ACTION_KEY");
		}
		actionMap.put("UPDATE_ACTION_KEY", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshReport();
			}
		});
	}

	private void print()
	{
		// Printing is queued on the event thread; printDialog returns false when the user cancels,
		// and then nothing is printed. Print failures are shown with the exception message and
		// logged.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPrintable(new XHTMLPrintable(reportPanel));
				job.setJobName("report");
				if (job.printDialog())
				{
					try
					{
						job.print();
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(TripsReportDialog.this, I18nSupport.getStringWithFormat("common.message.error", new Object[] { e.getMessage() }),
								TripsReportDialog.this.getTitle(), JOptionPane.ERROR_MESSAGE);
						log.error("Failed to print report", e);
					}
				}
			}
		});
	}

	private void export()
	{
		JFrame frame = WindowManager.getInstance().getCurrentFrame();
		String title = I18nSupport.getString("tripsreport.action.export");
		String supportFolderName = I18nSupport.getString("tripsreport");
		// The export dialog gets every trips report template, not only the viewable ones, plus the
		// template chosen here as its default and a model freshly built from the current filters.
		List<File> templates = SystemUtilities.getTripsReportsTemplates(Repository.getInstance().getTripsReportTemplatesFolder());
		File defaultTemplateFile = (File) templateBox.getSelectedItem();
		ReportDialogExport dlg = new ReportDialogExport(frame, title, supportFolderName, templates, buildModel(), defaultTemplateFile);
		dlg.pack();
		dlg.setLocationRelativeTo(frame);
		dlg.setVisible(true);
	}

	protected JPanel createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		int row = 0;

		// The three rows stack filters, buttons and report; only the report pane has weights of 1,
		// so it takes all extra space when the dialog grows.
		panel.add(createFilterPanel(), new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(createButtonPanel(), new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(createReportPane(), new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}

	private JScrollPane createReportPane()
	{
		reportPanel = new XHTMLPanel();
		reportPanel.setOpaque(true);
		SharedContext sharedContext = reportPanel.getSharedContext();
		sharedContext.getTextRenderer().setSmoothingThreshold(8);
		sharedContext.setPrint(true);
		sharedContext.setInteractive(false);
		JScrollPane reportScrollPane = new FSScrollPane(reportPanel);
		return reportScrollPane;
	}

	private JPanel createButtonPanel()
	{
		updateButton = new JButton(I18nSupport.getString("common.action.update"));
		updateButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshReport();
			}
		});

		exportButton = new JButton(I18nSupport.getString("common.action.export"));
		exportButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				export();
			}
		});

		printButton = new JButton(I18nSupport.getString("common.action.print"));
		printButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				print();
			}
		});

		closeButton = new JButton(I18nSupport.getString("common.action.close"));
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		// layout buttons
		int nextCol = 1;
		JPanel buttonPanel = new JPanel();
		// There are seven columns: update sits in column 1, the growing gap in column 2 pushes the
		// rest to the right, and print, export and close take columns 3, 5 and 7 with 5-pixel gaps
		// between them. Each button uses nextCol++ and the extra nextCol++ skips a gap column, so
		// the buttons land at nextCol 1, 3, 5 and 7.
		buttonPanel.setLayout(new FormLayout("pref, 4dlu:grow, pref, 5px, pref, 5px, pref", "center:pref:grow"));
		buttonPanel.add(updateButton, new CellConstraints(nextCol++, 1));
		nextCol++;
		buttonPanel.add(printButton, new CellConstraints(nextCol++, 1));
		nextCol++;
		buttonPanel.add(exportButton, new CellConstraints(nextCol++, 1));
		nextCol++;
		buttonPanel.add(closeButton, new CellConstraints(nextCol++, 1));
		return buttonPanel;
	}

	private JPanel createFilterPanel()
	{
		projectPicker = new ProjectLabel();
		projectPicker.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// The selection dialog is given projectPicker itself, and buildModel later reads
				// the chosen projects back from it; passing null to setLocationRelativeTo centers
				// the dialog on the screen.
				ProjectTreeSelectionDialog projectPickerDialog = new ProjectTreeSelectionDialog(TripsReportDialog.this, projectPicker, Repository.getInstance().getData());
				projectPickerDialog.pack();
				projectPickerDialog.setLocationRelativeTo(null);
				projectPickerDialog.setVisible(true);
			}
		});

		templateBox = new JComboBox();
		templateBox.setMaximumRowCount(15);
		templateBox.setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// File entries are shown by file name without the last extension, so monthly.html
				// reads as monthly.
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value != null && value instanceof File)
				{
					String filename = ((File) value).getName();
					label.setText(filename.substring(0, filename.lastIndexOf('.')));
				}
				return label;
			}
		});

		// Presets are grouped as all dates and single days, then the current week, month and year,
		// then the previous ones, with null entries between the groups; THIS_MONTH is the initial
		// choice.
		List presetRanges = new ArrayList();
		presetRanges.add(DateRange.ALL_DATES);
		presetRanges.add(DateRange.TODAY);
		presetRanges.add(DateRange.YESTERDAY);
		presetRanges.add(null);
		presetRanges.add(DateRange.THIS_WEEK);
		presetRanges.add(DateRange.THIS_MONTH);
		presetRanges.add(DateRange.THIS_YEAR);
		presetRanges.add(null);
		presetRanges.add(DateRange.LAST_WEEK);
		presetRanges.add(DateRange.LAST_MONTH);
		presetRanges.add(DateRange.LAST_YEAR);

		dateRangePicker = new DateRangeChooser();
		dateRangePicker.setSelectedRange(DateRange.THIS_MONTH); // default
		dateRangePicker.setRanges(presetRanges);

		// Both filter link panels label each choice with the Filter's own label.
		ChoiceLinkPanel.LabelFormatter filterFormatter = new ChoiceLinkPanel.LabelFormatter()
		{
			public String format(Object o)
			{
				Filter filter = (Filter) o;
				return filter.getLabel();
			}
		};

		billingLabel = new JLabel(I18nSupport.getStringWithColon("trip.billing"));
		List<Filter> invoicedFilters = Arrays.asList(Filter.ANY, FilterRegistry.BILLABLE, FilterRegistry.NOT_BILLABLE);
		// Billing offers any, billable or not billable, and invoiced offers any, invoiced or not
		// invoiced; both start at ANY, so the first report applies neither.
		billingFilter = new ChoiceLinkPanel(invoicedFilters, filterFormatter);
		billingFilter.setName("billing.filter");
		billingFilter.setSelectedObject(Filter.ANY);

		invoicedLabel = new JLabel(I18nSupport.getStringWithColon("trip.invoicedstatus.invoiced"));
		List<Filter> serviceFilters = Arrays.asList(Filter.ANY, FilterRegistry.INVOICED, FilterRegistry.NOT_INVOICED);
		invoicedFilter = new ChoiceLinkPanel(serviceFilters, filterFormatter);
		invoicedFilter.setName("service.filter");
		invoicedFilter.setSelectedObject(Filter.ANY);

		JPanel editorPanel = new JPanel();
		editorPanel.setBorder(BorderFactory.createEtchedBorder());
		editorPanel.setLayout(new GridBagLayout());

		// Each label goes in column 0 aligned east and its control in column 1 aligned west;
		// editorRow advances only on the control, so each pair shares one row.
		int editorRow = 0;
		editorPanel.add(new JLabel(I18nSupport.getStringWithColon("projects")), new GridBagConstraints(0, editorRow, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
				5, 5, 5), 0, 0));
		editorPanel.add(projectPicker, new GridBagConstraints(1, editorRow++, 1, 1, 1.0f, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		editorPanel.add(new JLabel(I18nSupport.getStringWithColon("timeentry.date")), new GridBagConstraints(0, editorRow, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		editorPanel.add(dateRangePicker, new GridBagConstraints(1, editorRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		editorPanel.add(billingLabel, new GridBagConstraints(0, editorRow, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		editorPanel.add(billingFilter, new GridBagConstraints(1, editorRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		editorPanel.add(invoicedLabel, new GridBagConstraints(0, editorRow, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		editorPanel.add(invoicedFilter, new GridBagConstraints(1, editorRow++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		editorPanel.add(new JLabel(I18nSupport.getStringWithColon("timereport.template")), new GridBagConstraints(0, editorRow, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		editorPanel.add(templateBox, new GridBagConstraints(1, editorRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		return editorPanel;
	}

	public static void writeXml(Document doc, File file) throws Exception
	{
		// An identity transformer with no stylesheet serializes the DOM unchanged into the given
		// file.
		Source source = new DOMSource(doc);
		Result result = new StreamResult(file);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(source, result);
	}

	public static void writePdf(Document doc, String styleSheetPath, File file) throws Exception
	{
		ITextRenderer renderer = new ITextRenderer();
		// The stylesheet path is given to the renderer as the document's base URL; layout must run
		// before createPDF writes the PDF bytes to the file stream.
		renderer.setDocument(doc, styleSheetPath);
		OutputStream os = new FileOutputStream(file);

		try
		{
			renderer.layout();
			renderer.createPDF(os);
			os.close();
		}
		catch (Exception e)
		{
			os.close();
			throw new Exception(e);
		}
	}

	protected void refreshReport()
	{
		// The report is built in two stages, template processing and then XHTML parsing and
		// display, and each stage substitutes the escaped error page if it throws.
		File templateFile = (File) templateBox.getSelectedItem();
		StringWriter writer = new StringWriter();
		try
		{
			// Template output is collected as bytes and decoded as UTF-8; on failure the writer is
			// replaced, so partial output is discarded and only the error page is shown.
			ByteArrayOutputStream reportStream = new ByteArrayOutputStream();
			TemplateDocumentWriter.processTemplateFile(buildModel(), templateFile, Locale.getDefault(), reportStream);
			writer.write(reportStream.toString("UTF-8"));
		}
		catch (Exception e)
		{
			writer = new StringWriter();
			writer.write(errorHtml(e));
		}
		
		try
		{
			Document doc = XMLResource.load(new StringReader(writer.toString())).getDocument();
			// The template's folder becomes the base URL, so relative references in the output,
			// such as stylesheets or images, resolve next to the template; with no template
			// selected the base stays empty.
			String baseUrl = "";
			if (templateFile != null)
			{
				baseUrl = templateFile.getParentFile().toURI().toURL().toString();
			}
			reportPanel.setDocument(doc, baseUrl);
		}
		catch (Exception e)
		{
			// If parsing or display fails, the error page is set from a string with the XHTML
			// namespace handler and the failure is logged.
			reportPanel.setDocumentFromString(errorHtml(e), "", new XhtmlNamespaceHandler());
			log.error("Failed to view the trips report", e);
		}
	}

	private Object buildModel()
	{
		// Filters are read at call time, so refresh and export always use the controls' current
		// state, such as the projects chosen through projectPicker and the range shown in
		// dateRangePicker.
		Business business = Repository.getInstance().getData();
		Filter billingStatus = (Filter) billingFilter.getSelectedObject();
		Filter invoicedStatus = (Filter) invoicedFilter.getSelectedObject();
		TripsReport report = new TripsReport(business, projectPicker.getProjects(), dateRangePicker.getSelectedRange(), billingStatus, invoicedStatus);
		return com.branolio.template.Models.getModel(report, business);
	}

	private static String errorHtml(Exception e)
	{
		// The exception message is HTML-escaped so characters such as "<" become "&lt;" and do not
		// break the XHTML parse of the error page.
		return I18nSupport.getStringWithFormat("template.error", new Object[] { StringEscapeUtils.escapeHtml(e.getMessage()) });
	}
}
