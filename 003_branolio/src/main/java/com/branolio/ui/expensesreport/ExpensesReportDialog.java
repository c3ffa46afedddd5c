/*
 * Builds an expense report from user-chosen filters and shows it as rendered XHTML, with buttons
 * to update, print, export and close. The constructor builds the widgets, fills the template list,
 * binds the refresh shortcuts and renders once. refreshReport turns the filter widgets into an
 * ExpensesReport model through createReportModel and runs the selected template file over it. It
 * decodes the bytes as UTF-8, parses them as XML and hands the document to the viewer; any failure
 * is shown as an escaped error message instead. Print reuses the rendered viewer, while export
 * builds a fresh model from the current filter state.
 */
package com.branolio.ui.expensesreport;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.export.TemplateDocumentWriter;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.ExpensesReport;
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
import java.awt.Container;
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
 * Modal dialog for viewing an {@link ExpensesReport}.
 *
 */
@SuppressWarnings("serial")
public class ExpensesReportDialog extends BaseDialog {

    private static Logger logger = LoggerFactory.getLogger(ExpensesReportDialog.class .getName());

	private JButton updateButton;
	
	private JButton printButton;
	
	private JButton exportButton;
	
	private JButton closeButton;
	
	/**
	 * Rendered report panel; refreshReport replaces its document and print reads its layout.
	 */
	private XHTMLPanel viewer;
	
	/**
	 * Holds File objects for the viewable templates; its selected item drives both refreshReport
	 * and exportReport.
	 */
	private JComboBox templateCombo;
	
	private ProjectListLabel projectsField;
	
	private DateRangeChooser dateRangeCombo;
	
	private JLabel billingLabel;
	
	/**
	 * Choices are Filter2 values, and createReportModel casts the selection back to Filter2.
	 */
	private ChoiceLinkPanel billingFilter;

	private JLabel invoicedStatusLabel;

	/**
	 * Holds the invoiced-status choices, not a service list; its selection is the second filter
	 * passed to the report.
	 */
	private ChoiceLinkPanel serviceFilter;


	public ExpensesReportDialog(
			Frame owner,
			boolean billingEnabled) {
		super(owner, I18nSupport.getString("expensesreport"), true);
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		// The content panel must be built first, because loadTemplates, refreshReport and the
		// visibility calls below read fields it creates and would hit null otherwise.
		contentPane.add(BorderLayout.CENTER, createContentPanel());
		loadTemplates();
		bindKeyboardShortcuts();
		// Renders once straight away, so the dialog opens showing this month's expenses with both
		// filters at Filter.ANY and the first template selected.
		refreshReport();
		// When billing is disabled, the billing and invoiced-status rows are hidden, but their
		// Filter.ANY selections are still passed into the report model.
		billingLabel.setVisible(billingEnabled);
		billingFilter.setVisible(billingEnabled);
		invoicedStatusLabel.setVisible(billingEnabled);
		serviceFilter.setVisible(billingEnabled);
	}
	

	private void loadTemplates() {
		List templates = SystemUtilities.getExpensesReportsTemplates(
				Repository.getInstance().getExpensesReportTemplatesFolder());
		templates = SystemUtilities.getViewableTemplates(templates);
		// DefaultComboBoxModel built from a non-empty array selects its first element; an empty
		// list leaves the selection null.
		templateCombo.setModel(new DefaultComboBoxModel(templates.toArray()));
	}
	
	/**
	 * Associate the menu shortcut R and, on Windows, F5 with the update action
	 */
	private void bindKeyboardShortcuts() {
		// WHEN_IN_FOCUSED_WINDOW lets the shortcut fire whichever child component has focus.
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getRootPane().getActionMap();
		// The menu shortcut mask is the platform modifier, so this is Ctrl+R on Windows and Linux
		// and Command+R on macOS.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"UPDATE_ACTION_KEY");		
		if (SystemUtils.IS_OS_WINDOWS) {
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0),
				"UPDATE_ACTION_KEY");
		}
		// Both keystrokes map to the same action key, so a single action refreshes the report for
		// either one.
		actionMap.put("UPDATE_ACTION_KEY",
				new AbstractAction() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						refreshReport();
					};
		});
	}
	
	/**
	 * Print the contents of the viewer
	 */
	private void print() {
		// Deferred to the event queue so the print dialog opens after the current button event
		// finishes.
		SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						PrinterJob printJob = PrinterJob.getPrinterJob();
						printJob.setPrintable(new XHTMLPrintable(viewer));
						printJob.setJobName("report");
						// printDialog returns false when the user cancels, in which case nothing
						// is printed.
						if (printJob.printDialog()) {
							try {
								printJob.print();
							} catch (Exception ex) {
								// A print failure is reported to the user with its message and
								// also logged with the full exception.
								JOptionPane.showMessageDialog(
										ExpensesReportDialog.this,
										I18nSupport.getStringWithFormat(
												"common.message.error",
												new Object[] {
													ex.getMessage()
												}),
										ExpensesReportDialog.this.getTitle(),
										JOptionPane.ERROR_MESSAGE);
								logger.error("Failed to print report", ex);
							}
						}
					}
				});
	}
	
  // Open the export dialog for the current report.
  private void exportReport()
  {
    final JFrame frame = WindowManager.getInstance().getCurrentFrame();
    String title = I18nSupport.getString("expensesreport.action.export"); //$NON-NLS-1$
    String reportType = I18nSupport.getString("expensesreport"); //$NON-NLS-1$
    // Unlike the combo box, this list is not narrowed by getViewableTemplates, so the export
    // dialog is offered every template in the folder.
    List<File> templates = SystemUtilities.getExpensesReportsTemplates(Repository.getInstance().getExpensesReportTemplatesFolder());

    ReportDialogExport dialog;

    // The model is rebuilt from the filters as they are now, so filter changes made since the last
    // Update reach the export even though the viewer does not show them yet.
    dialog = new ReportDialogExport(this, title, reportType, templates, createReportModel(), (File) templateCombo.getSelectedItem());

    dialog.pack();
    dialog.setLocationRelativeTo(frame);
    dialog.setVisible(true);
  }


	/**
	 * Create the content panel
	 */
	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		// The panel stacks three rows in one column: filters, buttons and viewer.
		panel.add(createFilterPanel(), 
				new GridBagConstraints(
						0, 0, 1, 1,
						0, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5),
						0, 0));
		
		panel.add(createButtonPanel(), 
				new GridBagConstraints(
						0, 1, 1, 1,
						0, 0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5),
						0, 0));
		
		// Only the viewer has non-zero weights and BOTH fill, so it takes all extra space when the
		// dialog is resized.
		panel.add(createViewer(),
				new GridBagConstraints(
						0, 2, 1, 1,
						1, 1,
						GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5),
						0, 0));
		
		return panel;
	}
	
	/**
	 * Create the browser panel
	 */
	private JScrollPane createViewer() {
		viewer = new XHTMLPanel();
		viewer.setOpaque(true);
		SharedContext sharedContext = viewer.getSharedContext();
		sharedContext.getTextRenderer().setSmoothingThreshold(8.0f);
		sharedContext.setPrint(true);
		sharedContext.setInteractive(false);
		return new FSScrollPane(viewer);
	}
	
	/**
	 * Create the button panel
	 */
	private JPanel createButtonPanel() {
		updateButton = new JButton(I18nSupport.getString("common.action.update"));
		updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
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
			public void actionPerformed(ActionEvent event) {
				print();
			}
		});
		
		closeButton = new JButton(I18nSupport.getString("common.action.close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				cancel();
			}
		});
		
		JPanel panel = new JPanel();
		// The growing 4dlu column pushes Update to the left edge and Print, Export and Close to
		// the right, separated by 5px gaps.
		panel.setLayout(new FormLayout(
				"pref, 4dlu:grow, pref, 5px, pref, 5px, pref",
				"center:pref:grow"));
		panel.add(updateButton, new CellConstraints(1, 1)); 
		panel.add(printButton, new CellConstraints(3, 1));
		panel.add(exportButton, new CellConstraints(5, 1));
		panel.add(closeButton, new CellConstraints(7, 1));
		return panel;
	}
	
	/**
	 * Create the filter panel
	 */
	private JPanel createFilterPanel() {
		projectsField = new ProjectListLabel();
		projectsField.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				ProjectTreeSelectionDialog dialog = new ProjectTreeSelectionDialog(
						ExpensesReportDialog.this, 
						projectsField,
						Repository.getInstance().getData());
				dialog.pack();
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);				
			}
		});
		
		templateCombo = new JComboBox();
		templateCombo.setMaximumRowCount(15);
		templateCombo.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value,
					int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);
				// instanceof already excludes null, and the label drops the extension, so for
				// example summary.html is shown as summary.
				if (value != null && value instanceof File) {
					String name = ((File) value).getName();
					label.setText(name.substring(0, name.lastIndexOf('.')));
				}
				return label;
			}
		});

		// The null entries split the ranges into three groups: single days, current periods and
		// previous periods.
		final List rangeList = new ArrayList();
		rangeList.add(DateRange.ALL_DATES);
		rangeList.add(DateRange.TODAY);
		rangeList.add(DateRange.YESTERDAY);
		rangeList.add(null);
		rangeList.add(DateRange.THIS_WEEK);
		rangeList.add(DateRange.THIS_MONTH);
		rangeList.add(DateRange.THIS_YEAR);
		rangeList.add(null);
		rangeList.add(DateRange.LAST_WEEK);
		rangeList.add(DateRange.LAST_MONTH);
		rangeList.add(DateRange.LAST_YEAR);

		dateRangeCombo = new DateRangeChooser();
		dateRangeCombo.setSelectedRange(DateRange.THIS_MONTH);
		dateRangeCombo.setRanges(rangeList);

    // Shared by both choice panels; it casts every value to Filter2, so each entry, Filter.ANY
    // included, must be a Filter2.
    final ChoiceLinkPanel.LabelFormatter filterFormatter = new ChoiceLinkPanel.LabelFormatter()
    {
      public String format(Object object)
      {
        return ((Filter2) object).getLabel();
      }
    };

    final List<Filter2> billingFilterValues = Arrays.asList(Filter.ANY, FilterRegistry.expenseBillableFilter, FilterRegistry.expenseNonBillableFilter);

    billingLabel = new JLabel(I18nSupport.getStringWithColon("expense.billing")); //$NON-NLS-1$
    billingFilter = new ChoiceLinkPanel(billingFilterValues, filterFormatter);
    billingFilter.setName("billing.filter"); //$NON-NLS-1$
    billingFilter.setSelectedObject(Filter.ANY);


    // Although typed as List<Object>, every entry here is still cast to Filter2 by filterFormatter
    // and by createReportModel.
    final List<Object> invoicedStatusFilterValues = Arrays.<Object>asList(Filter.ANY, FilterRegistry.expenseInvoicedFilter, FilterRegistry.uninvoicedBillableExpenseFilter);

    invoicedStatusLabel = new JLabel(I18nSupport.getStringWithColon("expense.invoicedstatus.invoiced")); //$NON-NLS-1$
    serviceFilter = new ChoiceLinkPanel(invoicedStatusFilterValues, filterFormatter);
    serviceFilter.setName("service.filter"); //$NON-NLS-1$
    serviceFilter.setSelectedObject(Filter.ANY);

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.setLayout(new GridBagLayout());
		// Rows 0 to 4 pair a right-aligned label in column 0 with its control, left-aligned, in
		// column 1.
		panel.add(new JLabel(I18nSupport.getStringWithColon("projects")),
				new GridBagConstraints(
						0, 0, 1, 1,
						0, 0, 
						GridBagConstraints.EAST,
						GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5),
						0, 0));
		
		// The weightx of 1 here and on templateCombo gives column 1 the extra horizontal width.
		panel.add(projectsField,
				new GridBagConstraints(
						1, 0, 1, 1,
						1, 0, 
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5),
						0, 0));
		
		panel.add(new JLabel(I18nSupport.getStringWithColon("timeentry.date")),
				new GridBagConstraints(
						0, 1, 1, 1,
						0, 0, 
						GridBagConstraints.EAST,
						GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5),
						0, 0));
		
		panel.add(dateRangeCombo,
				new GridBagConstraints(
						1, 1, 1, 1,
						0, 0, 
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5),
						0, 0));

    panel.add(billingLabel, new GridBagConstraints(0, 2, 1, 1,
        0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    panel.add(billingFilter, new GridBagConstraints(1, 2, 1, 1,
        0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    panel.add(invoicedStatusLabel, new GridBagConstraints(0, 3, 1, 1,
        0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    panel.add(serviceFilter, new GridBagConstraints(1, 3, 1, 1,
        0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    panel.add(new JLabel(I18nSupport.getStringWithColon("timereport.template")),
				new GridBagConstraints(
						0, 4, 1, 1,
						0, 0, 
						GridBagConstraints.EAST,
						GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5),
						0, 0));
		
		panel.add(templateCombo,
				new GridBagConstraints(
						1, 4, 1, 1,
						1, 0, 
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5),
						0, 0));
		return panel;
	}

  // Utility method for writing an W3C Document object to an XML file.
  public static void writeXml(Document doc, File file) throws Exception
  {
    DOMSource domSource;
    StreamResult streamResult;
    Transformer transformer;
    TransformerFactory transformerFactory;

    // newTransformer with no stylesheet is the identity transform, so the DOM is written out
    // unchanged as XML.
    domSource = new DOMSource(doc);
    streamResult = new StreamResult(file);

    transformerFactory = TransformerFactory.newInstance();
    transformer = transformerFactory.newTransformer();

    transformer.transform(domSource, streamResult);
  }

  // Utility method to create a PDF file from the W3C Document object.
  public static void writePdf(Document doc, String systemId, File file) throws Exception
  {
    OutputStream os;
    ITextRenderer renderer;

    // setDocument must come before layout, and layout before createPDF; systemId is the base
    // against which relative resources in the document resolve.
    renderer = new ITextRenderer();

    renderer.setDocument(doc, systemId);

    os = new FileOutputStream(file);

    try
    {
      renderer.layout();
      renderer.createPDF(os);

      // Closing inside try and then clearing the reference keeps finally from closing a second
      // time; on failure, finally closes the stream and the cause is rethrown wrapped.
      os.close();
      os = null;
    }
    catch (Exception e)
    {
      throw new Exception(e);
    } finally
    {
      if (os != null)
      {
        os.close();
      }
    }

  }

	/**
	 * Refresh the report using the currently selected templates and filters
	 */
  protected void refreshReport() {
    Object templateDataModel = null;
    File selectedTemplate;
    StringWriter writer;
    Document doc;

    // The selection is null when no templates were found; any exception thrown while processing is
    // caught below and shown as an error.
    selectedTemplate = (File) templateCombo.getSelectedItem();

    writer = new StringWriter();

    try
    {
      // Template output is collected in memory, so nothing reaches the viewer until processing has
      // finished.
      ByteArrayOutputStream bo = new ByteArrayOutputStream();

      templateDataModel = createReportModel();
      TemplateDocumentWriter
          .processTemplateFile(templateDataModel, selectedTemplate, Locale.getDefault(), bo);
      // the generated output is decoded as UTF-8
      writer.write(bo.toString("UTF-8"));
    } catch (Exception e)
    {
      // A new writer replaces any partial template output, so only the error message is parsed
      // below.
      writer = new StringWriter();
      writer.write(buildErrorMessage(e));
    }
    try
    {
      // Both successful output and the error text must parse as XML; if parsing fails, the catch
      // below sets the error string directly instead.
      doc = XMLResource.load(new StringReader(writer.toString())).getDocument();

      // The empty base is used only when no template is selected.
      String systemId = "";

      if (selectedTemplate != null)
      {
        // Using the template's folder as the base URL lets relative stylesheet and image
        // references in the output resolve beside the template.
        systemId = selectedTemplate.getParentFile().toURI().toURL().toString();
      }
      viewer.setDocument(doc, systemId);
    } catch (Exception e)
    {
      // The error markup is set directly from the string with an XHTML namespace handler, and the
      // exception is logged.
      viewer.setDocumentFromString(buildErrorMessage(e), "", new XhtmlNamespaceHandler());
      logger.error("Failed to view the expenses report", e);
    }
  }

	private Object createReportModel() {
		Business business = Repository.getInstance().getData();		
		// Gathers the current projects, date range and the two Filter2 selections; the second
		// argument is null and the last filter is always Filter.ANY.
		ExpensesReport expensesReport = new ExpensesReport(
				business, null,
				projectsField.getProjects(),
				dateRangeCombo.getSelectedRange(),
				(Filter2) billingFilter.getSelectedObject(), (Filter2)serviceFilter.getSelectedObject(), Filter.ANY);
		// Models.getModel converts the report into the object the templates are processed against;
		// refresh and export both use this method.
		Object templateDataModel = Models.getModel(expensesReport, business);
		return templateDataModel;
	}
	
	/**
	 * Escaping keeps markup characters in the exception message from breaking the XML parse; for
	 * example, a<b becomes a&lt;b.
	 */
	private static String buildErrorMessage(Exception e) {
		return I18nSupport.getStringWithFormat("template.error",
				new Object[] {
				StringEscapeUtils.escapeHtml(e.getMessage()) });
	}
}
