/*
 * Modal dialog that previews, prints and exports a sales report. The filter controls (client,
 * invoice date range, paid date range, status, template) feed createReportModel. updateReport runs
 * the selected template against that model through TemplateDocumentWriter and parses the result as
 * XHTML. It then shows the result in reportPanel, which printReport reuses; exportReport hands a
 * fresh model to ReportDialogExport. The static saveXml and savePdf helpers write a DOM document
 * to a file as XML or as a PDF.
 */
package com.branolio.ui.invoice.salesreport;

import com.branolio.common.export.TemplateDocumentWriter;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.FilterRadioPanel;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.SalesReport;
import com.branolio.repository.Repository;
import com.branolio.template.Models;
import com.branolio.template.ReportDialogExport;
import com.branolio.util.FilterRegistry;
import com.branolio.util.SystemUtilities;
import com.branolio.util.sort.ClientNameComparator;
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
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

public class SalesReportDialog extends BaseDialog {
	private static Logger logger = LoggerFactory.getLogger(SalesReportDialog.class.getName());

	private JButton updateButton;
	private JButton printButton;
	private JButton exportButton;
	private JButton closeButton;
	/**
	 * Holds the rendered preview; printing reads this same panel, so the printout matches what is
	 * on screen.
	 */
	private XHTMLPanel reportPanel;
	private JComboBox templateComboBox;
	private JComboBox clientComboBox;
	private DateRangeChooser invoiceDateRange;
	private DateRangeChooser paidDateRange;
	private FilterRadioPanel statusSelector;

	/**
	 * Creates a new sales report dialog.
	 * 
	 * @param owner the parent frame
	 */
	public SalesReportDialog(Frame owner) {
		// Passing true makes the dialog modal.
		super(owner, I18nSupport.getString("salesreport"), true);
		getContentPane().setLayout(new BorderLayout());
		// This must come first, because it creates the combo boxes that loadTemplates and
		// loadClients fill.
		getContentPane().add(BorderLayout.CENTER, createContentPanel());
		loadTemplates();
		registerKeyBindings();
		loadClients();
		// Renders an initial preview with the default filters: invoice dates this year, any paid
		// date, any status.
		updateReport();
	}

	/**
	 * Loads the viewable template files into their combo box.
	 */
	private void loadTemplates() {
		List templates = SystemUtilities.getViewableTemplates(
				SystemUtilities.getSalesReportsTemplates(Repository.getInstance().getSalesReportTemplatesFolder()));
		// A DefaultComboBoxModel built from a non-empty array selects its first entry, so the
		// first template is previewed. An empty list leaves the selection null.
		templateComboBox.setModel(new DefaultComboBoxModel(templates.toArray()));
	}

	/**
	 * Registers key bindings on this dialog.
	 */
	private void registerKeyBindings() {
		// WHEN_IN_FOCUSED_WINDOW makes the shortcut work whichever child control has focus.
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getRootPane().getActionMap();

		// The menu shortcut mask is Ctrl or Command depending on the platform, so this binds
		// Ctrl+R or Command+R.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"UPDATE_ACTION_KEY");
		// F5 is added only on Windows; both keystrokes map to the same action key.
		if (SystemUtils.IS_OS_WINDOWS) {
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "UPDATE_ACTION_KEY");
		}

		actionMap.put("UPDATE_ACTION_KEY", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				updateReport();
			}
		});
	}

	/**
	 * Prints the report.
	 */
	private void printReport() {
		// Printing is deferred to a later event-dispatch pass rather than running inside the
		// button handler.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPrintable(new XHTMLPrintable(reportPanel));
				job.setJobName("report");
				// If the user cancels the print dialog, nothing is printed and no message is
				// shown.
				if (job.printDialog()) {
					try {
						job.print();
					} catch (Exception e) {
						// The exception text is shown to the user, and the full exception goes to
						// the log.
						JOptionPane.showMessageDialog(SalesReportDialog.this,
								I18nSupport.getStringWithFormat("common.message.error",
										new Object[] { e.getMessage() }),
								getTitle(), JOptionPane.ERROR_MESSAGE);
						logger.error("Failed to print report", e);
					}
				}
			}
		});
	}

	/**
	 * Exports the report.
	 */
	private void exportReport() {
		JFrame parentFrame = WindowManager.getInstance().getCurrentFrame();
		String dialogTitle = I18nSupport.getString("salesreport.action.export");
		String exportTitle = I18nSupport.getString("salesreport");
		// Unlike the combo box, this list is not passed through getViewableTemplates. The current
		// combo selection is passed as the default.
		List templates = SystemUtilities
				.getSalesReportsTemplates(Repository.getInstance().getSalesReportTemplatesFolder());
		File defaultTemplateFile = (File) templateComboBox.getSelectedItem();
		JDialog exportDialog = new ReportDialogExport(this, dialogTitle, exportTitle, templates,
				createReportModel(), defaultTemplateFile);
		exportDialog.pack();
		exportDialog.setLocationRelativeTo(parentFrame);
		exportDialog.setVisible(true);
	}

	/**
	 * Creates the content panel.
	 * 
	 * @return the content panel
	 */
	protected JPanel createContentPanel() {
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new GridBagLayout());
		contentPane.add(createFilterPanel(),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		contentPane.add(createButtonPanel(),
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		// Only the preview row has weight 1.0 and BOTH fill, so resizing the dialog grows the
		// report while the filter and button rows keep their height.
		contentPane.add(createReportPanel(),
				new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		return contentPane;
	}

	/**
	 * Creates the report panel.
	 * 
	 * @return the report panel
	 */
	private JScrollPane createReportPanel() {
		reportPanel = new XHTMLPanel();
		reportPanel.setOpaque(true);
		SharedContext sharedContext = reportPanel.getSharedContext();
		sharedContext.getTextRenderer().setSmoothingThreshold(8);
		// The shared context is set up for print rendering and non-interactive viewing, which
		// suits both the preview and XHTMLPrintable.
		sharedContext.setPrint(true);
		sharedContext.setInteractive(false);
		return new FSScrollPane(reportPanel);
	}

	private void loadClients() {
		List<Client> clients = new ArrayList<Client>();
		for (Client client : Repository.getInstance().getData().getClients()) {
			// Only billable clients are offered.
			if (client.isBillable()) {
				clients.add(client);
			}
		}
		List objects = new ArrayList();
		// The null entry stands for all clients; the renderer shows it with the
		// client.selection.all label.
		objects.add(null);
		objects.addAll(clients);
		// The comparator receives the null entry whenever there is at least one billable client.
		// The entry that sorts first becomes the default selection.
		Collections.sort(objects, new ClientNameComparator());
		clientComboBox.setModel(new DefaultComboBoxModel(objects.toArray()));
	}

	/**
	 * Creates the button panel.
	 * 
	 * @return the button panel
	 */
	private JPanel createButtonPanel() {
		updateButton = new JButton(I18nSupport.getString("common.action.update"));
		updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateReport();
			}
		});

		exportButton = new JButton(I18nSupport.getString("common.action.export"));
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				exportReport();
			}
		});

		printButton = new JButton(I18nSupport.getString("common.action.print"));
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				printReport();
			}
		});

		closeButton = new JButton(I18nSupport.getString("common.action.close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});

		JPanel buttonPanel = new JPanel();
		// The growing second column pushes Print, Export and Close to the right edge, leaving
		// Update on the left.
		buttonPanel.setLayout(new FormLayout("pref, 4dlu:grow, pref, 5px, pref, 5px, pref", "center:pref:grow"));
		buttonPanel.add(updateButton, new CellConstraints(1, 1));
		buttonPanel.add(printButton, new CellConstraints(3, 1));
		buttonPanel.add(exportButton, new CellConstraints(5, 1));
		buttonPanel.add(closeButton, new CellConstraints(7, 1));
		return buttonPanel;
	}

	/**
	 * Creates the parameters panel.
	 * 
	 * @return the parameters panel
	 */
	private JPanel createFilterPanel() {
		// The status choices are any, unpaid, paid and overdue. Any is selected initially, so the
		// first preview is not filtered by status.
		statusSelector = new FilterRadioPanel(Arrays.asList(Filter.ANY, FilterRegistry.unpaidInvoiceFilter,
				FilterRegistry.invoicePaidFilter, FilterRegistry.invoiceOverdueFilter));
		statusSelector.setFilter(Filter.ANY);

		templateComboBox = new JComboBox();
		templateComboBox.setMaximumRowCount(15);
		templateComboBox.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value != null && value instanceof File) {
					String fileName = ((File) value).getName();
					// Shows the file name without its extension; for example, monthly.html is
					// listed as monthly.
					label.setText(fileName.substring(0, fileName.lastIndexOf('.')));
				}
				return label;
			}
		});

		clientComboBox = new JComboBox();
		clientComboBox.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Null is the all-clients entry added in loadClients.
				if (value != null) {
					setText(((Client) value).getName());
				} else {
					setText(I18nSupport.getString("client.selection.all"));
				}
				return component;
			}
		});

		// Null entries sit between three groups: today and yesterday, the this-period ranges, and
		// the last-period ranges. How DateRangeChooser draws them is up to that class.
		List rangeList = new ArrayList();
		rangeList.add(DateRange.ALL_DATES);
		rangeList.add(DateRange.TODAY);
		rangeList.add(DateRange.YESTERDAY);
		rangeList.add(null);
		rangeList.add(DateRange.THIS_WEEK);
		rangeList.add(DateRange.THIS_MONTH);
		rangeList.add(DateRange.THIS_YEAR);
		rangeList.add(DateRange.THIS_FINANCIAL_YEAR);
		rangeList.add(null);
		rangeList.add(DateRange.LAST_WEEK);
		rangeList.add(DateRange.LAST_MONTH);
		rangeList.add(DateRange.LAST_YEAR);
		rangeList.add(DateRange.LAST_FINANCIAL_YEAR);

		invoiceDateRange = new DateRangeChooser();
		invoiceDateRange.setSelectedRange(DateRange.THIS_YEAR);
		invoiceDateRange.setRanges(rangeList);

		paidDateRange = new DateRangeChooser();
		paidDateRange.setSelectedRange(DateRange.ALL_DATES);
		// The same list object is handed to both choosers.
		paidDateRange.setRanges(rangeList);

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.setLayout(new GridBagLayout());

		// Labels go in column 0, aligned right; controls go in column 1, aligned left. Only the
		// client, status and template rows take extra width.
		panel.add(new JLabel(I18nSupport.getStringWithColon("client")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(clientComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(new JLabel(I18nSupport.getStringWithColon("invoice.date")), new GridBagConstraints(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(invoiceDateRange, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(new JLabel(I18nSupport.getStringWithColon("invoice.paiddate")), new GridBagConstraints(0, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(paidDateRange, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(new JLabel(I18nSupport.getStringWithColon("invoice.status")), new GridBagConstraints(0, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(statusSelector, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		panel.add(new JLabel(I18nSupport.getStringWithColon("salesreport.template")), new GridBagConstraints(0, 4, 1,
				1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0,
				0));
		panel.add(templateComboBox, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}

	/**
	 * Saves the passed document to the passed file as XML.
	 * 
	 * @param document the document to be saved
	 * @param to the file to be written to
	 * @throws Exception if the document cannot be written
	 */
	public static void saveXml(Document document, File to) throws Exception {
		DOMSource domSource = new DOMSource(document);
		StreamResult streamResult = new StreamResult(to);
		TransformerFactory tf = TransformerFactory.newInstance();
		// A transformer created without a stylesheet is an identity transform, so the DOM is
		// written to the file unchanged.
		Transformer serializer = tf.newTransformer();
		serializer.transform(domSource, streamResult);
	}

	/**
	 * Saves the passed document to the passed file as PDF.
	 * 
	 * @param document the document to be saved as PDF
	 * @param url the base URL for the document
	 * @param to the file to be written to
	 * @throws Exception if the PDF cannot be saved
	 */
	public static void savePdf(Document document, String url, File to) throws Exception {
		ITextRenderer renderer = new ITextRenderer();
		// The url is the base for resolving relative references in the document.
		renderer.setDocument(document, url);
		OutputStream outputStream = new FileOutputStream(to);
		try {
			// Layout must run before createPDF.
			renderer.layout();
			renderer.createPDF(outputStream);
			outputStream.close();
		} catch (Exception e) {
			outputStream.close();
			throw new Exception(e);
		}
	}

	/**
	 * Updates the report preview.
	 */
	protected void updateReport() {
		// This may be null when no viewable template was loaded.
		File templateFile = (File) templateComboBox.getSelectedItem();

		StringWriter processedTemplateWriter = new StringWriter();

		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The template output is collected in memory and decoded as UTF-8 before it is parsed.
			TemplateDocumentWriter.processTemplateFile(createReportModel(), templateFile, Locale.getDefault(), os);
			processedTemplateWriter.write(os.toString("UTF-8"));
		} catch (Exception e) {
			// A new writer discards any partial output, so only the escaped error message is
			// parsed next. Errors at this stage are shown but not logged.
			processedTemplateWriter = new StringWriter();
			processedTemplateWriter.write(errorHtml(e));
		}

		try {
			// Parses the output as XML, so a template must produce well-formed XHTML or the second
			// catch shows an error instead.
			Document document = XMLResource.load(new StringReader(processedTemplateWriter.toString())).getDocument();
			String baseUrl = "";
			if (templateFile != null) {
				// The base URL is the template's folder, so relative links in the output, such as
				// stylesheets or images, resolve next to the template file.
				baseUrl = templateFile.getParentFile().toURI().toURL().toString();
			}
			reportPanel.setDocument(document, baseUrl);
		} catch (Exception e) {
			// Parse or display failures replace the preview with the error text and are logged.
			reportPanel.setDocumentFromString(errorHtml(e), "", new XhtmlNamespaceHandler());
			logger.error("Failed to view the sales report", e);
		}
	}

	/**
	 * Reads every filter control at call time. A null client from the all-clients entry is passed
	 * through unchanged.
	 */
	private Object createReportModel() {
		Business data = Repository.getInstance().getData();
		return Models.getModel(
				new SalesReport(data, (Client) clientComboBox.getSelectedItem(), invoiceDateRange.getSelectedRange(),
						paidDateRange.getSelectedRange(), statusSelector.getFilter()),
				data);
	}

	/**
	 * The message is HTML-escaped before it is inserted, so characters such as < in an exception
	 * message do not break the XHTML parsed afterwards.
	 */
	private static String errorHtml(Exception e) {
		return I18nSupport.getStringWithFormat("template.error",
				new Object[] { StringEscapeUtils.escapeHtml(e.getMessage()) });
	}
}
