/*
 * Modal dialog that exports a document by running one of the registered exporters on a chosen
 * template file and writing the result to a chosen output file. Picking a template reveals only
 * the format radio buttons whose exporter accepts it, then clicks a default one. Clicking a format
 * records it and rewrites the extension of the output filename. OK checks the output file, stores
 * settings through the subclass hook and runs the export with the document and locale given at
 * construction. It can then open or reveal the result. Subclasses supply loadSettings and
 * storeSettings.
 */
package com.branolio.template;

import com.branolio.common.export.ExporterBase;
import com.branolio.common.export.ExporterRegistry;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.common.system.DesktopUtils;
import com.branolio.ui.BaseDialog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This abstract class provides the base dialog for any export dialog.
 * <p>
 * Subclasses must {@link #loadSettings()} and {@link #storeSettings()} the
 * dialog settings.
 */
public abstract class TemplateDialogExport extends BaseDialog {

	static Logger log = LoggerFactory.getLogger(TemplateDialogExport.class
			.getName());

	/**
	 * The template selector.
	 */
	protected JComboBox templateComboBox;

	/**
	 * The location/filename selector.
	 */
	protected UndoableTextField fileTextField;

	/**
	 * Flag to indicate wether to open the export file using the default
	 * viewers.
	 */
	protected JCheckBox openUsingDefaultViewerCheckBox;

	/**
	 * Flag to indicate wether to reveal the exported file in the file manager.
	 */
	protected JCheckBox showFileOnDiskCheckBox;

	/**
	 * The radio button of each known exporter.
	 */
	protected Map<ExporterBase, JRadioButton> templateProcessorButtons;

	/**
	 * Exporter whose radio button was clicked last. It is set only through
	 * setSelectedTemplateProcessor and supplies the filename extension, the browse filter and the
	 * export itself.
	 */
	protected ExporterBase selectedTemplateProcessor;

	/**
	 * Extension of the preferred HTML-style format. It starts as the freemarker exporter's
	 * extension and picks the default when a template suits the freemarker or PDF exporter. It is
	 * updated whenever one of those two is clicked.
	 */
	protected String defaultExportFormatHtml;

	private String exportDirectory;

	private String defaultFileName;

	private Object document;

	private Locale locale;

	public TemplateDialogExport(Frame parent, String title,
			String exportDirectory, String defaultFileName,
			List<File> templates, Object document, Locale locale) {
		super(parent, title, true);
		this.document = document;
		this.locale = locale;
		this.exportDirectory = exportDirectory;
		this.defaultFileName = defaultFileName;
		// templateComboBox and showFileOnDiskCheckBox are assigned in createContentPanel, so they
		// must already exist when these lines run.
		templateComboBox.setModel(new DefaultComboBoxModel(templates.toArray()));
		this.defaultExportFormatHtml = ExporterRegistry.freemarkerExporter
				.getFormat().getExtension();

		showFileOnDiskCheckBox.setVisible(DesktopUtils.isWindowsOrMac());

		// loadSettings runs before updateSelectedTemplate. Any value it restores, such as
		// defaultExportFormatHtml, is therefore in place before the default exporter is picked and
		// the filename extension rewritten.
		loadSettings();
		updateSelectedTemplate();
	}

	/**
	 * Must store the dialog settings.
	 */
	abstract protected void storeSettings();

	/**
	 * Must load the dialog settings.
	 */
	abstract protected void loadSettings();

	/**
	 * Reads the selected template file, calculates the valid exporters for it,
	 * enables its radio buttons and selects one of them.
	 */
	protected void updateSelectedTemplate() {
		// -- calculate the document exporters valid for the selected template
		File template = (File) templateComboBox.getSelectedItem();
		// Every registered exporter has a button in templateProcessorButtons. Only buttons whose
		// exporter's file filter accepts the template stay visible, and the rest are hidden.
		for (ExporterBase exporter : ExporterRegistry.exporters) {
			if (exporter.getFileFilter().accept(template)) {
				templateProcessorButtons.get(exporter).setVisible(true);
			} else {
				templateProcessorButtons.get(exporter).setVisible(false);
			}
		}

		// -- select the exporter for the export
		ExporterBase exporter = getDefaultTemplateProcessor(template);
		// doClick fires the button's item listener, which calls setSelectedTemplateProcessor, so
		// the selection, the remembered format and the filename extension update together.
		templateProcessorButtons.get(exporter).doClick();
	}

	/**
	 * For templates the freemarker or PDF exporter accepts, this returns the exporter named by
	 * defaultExportFormatHtml. Otherwise it returns the first exporter, in registry order, that
	 * accepts the template, or null when none does.
	 */
	protected ExporterBase getDefaultTemplateProcessor(File template) {
		ExporterBase processor;
		if (ExporterRegistry.freemarkerExporter.getFileFilter().accept(template)
				|| ExporterRegistry.pdfExporter.getFileFilter().accept(template)) {
			// outputs depends on the users default HTML export parameters
			processor = ExporterRegistry
					.forName(this.defaultExportFormatHtml);
		} else {
			// for any other case, choose the first exporter valid for the
			// template.
			processor = null;
			for (ExporterBase exporter : ExporterRegistry.exporters) {
				if (exporter.getFileFilter().accept(template)) {
					processor = exporter;
					break;
				}
			}
		}
		return processor;
	}

	protected void setSelectedTemplateProcessor(
			ExporterBase templateProcessor) {
		this.selectedTemplateProcessor = templateProcessor;

		// remembers the preferred HTML export format
		if (templateProcessor.equals(ExporterRegistry.freemarkerExporter)
				|| templateProcessor.equals(ExporterRegistry.pdfExporter)) {
			// Only the freemarker and PDF choices update the preference. Choosing another format
			// for a different kind of template leaves the default for later freemarker or PDF
			// templates unchanged.
			this.defaultExportFormatHtml = templateProcessor.getFormat()
					.getExtension();
		}

		// modifies the file extension of the filename in the file text field
		String exportFilename = fileTextField.getText();
		// An empty field gives directory/defaultFileName.extension, e.g. directory
		// /home/u/exports, name report and extension pdf give /home/u/exports/report.pdf.
		// Otherwise only the extension is swapped, so /tmp/out.html becomes /tmp/out.pdf.
		if (exportFilename.length() == 0) {
			exportFilename = new File(this.exportDirectory, this.defaultFileName
					+ "."
					+ selectedTemplateProcessor.getFormat().getExtension())
					.getAbsolutePath();
		} else {
			exportFilename = FilenameUtils.removeExtension(exportFilename)
					+ "." + selectedTemplateProcessor.getFormat().getExtension();
		}
		// Setting the text fires the document listener, which enables OK because the text is now
		// non-empty.
		fileTextField.setText(exportFilename);
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		JLabel templateLabel = new JLabel(
				I18nSupport.getStringWithColon("template"));
		JLabel filenameLabel = new JLabel(
				I18nSupport.getStringWithColon("common.action.export.file"));

		templateComboBox = new JComboBox();
		// The listener ignores the event's state-change type, so deselection and selection events
		// both rerun updateSelectedTemplate.
		templateComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateSelectedTemplate();
			}
		});
		templateComboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list,
						value, index, isSelected, cellHasFocus);
				if (value != null && value instanceof File) {
					String s = ((File) value).getName();
					// Lists each template by its file name without the extension, e.g.
					// invoice.html appears as invoice.
					label.setText(s.substring(0, s.lastIndexOf('.')));
				}
				return label;
			}
		});

		fileTextField = new UndoableTextField(50);
		fileTextField.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				updateOkButton();
			}

			public void insertUpdate(DocumentEvent e) {
				updateOkButton();
			}

			public void changedUpdate(DocumentEvent e) {
				updateOkButton();
			}

			// Every insert, removal or attribute change re-evaluates this, so OK is enabled
			// exactly while the filename field is non-empty.
			private void updateOkButton() {
				okButton.setEnabled(fileTextField.getText().length() != 0);
			}
		});

		// OK starts disabled until a filename is typed, browsed or set by
		// setSelectedTemplateProcessor.
		okButton.setEnabled(false);

		JButton browseButton = new JButton(
				I18nSupport.getStringWithEllipsis("common.action.browse"));
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File file = new File(fileTextField.getText());

				// The chooser offers only the currently selected export format. It opens in the
				// parent folder of the current text, with that file's name filled in.
				List filters = new ArrayList();
				filters.add(selectedTemplateProcessor.getFormat());
				File f = FileChooser.getSaveAsFile(TemplateDialogExport.this,
						I18nSupport.getString("dialog.folder.title"),
						I18nSupport.getString("common.action.select"), file
								.getParentFile(), file.getName(), filters);

				// A null result leaves the field unchanged.
				if (f != null) {
					fileTextField.setText(f.getAbsolutePath());
				}
			}
		});

		openUsingDefaultViewerCheckBox = new JCheckBox(
				I18nSupport.getString("common.action.export.openfileafterexport"));
		showFileOnDiskCheckBox = new JCheckBox(
				I18nSupport.getString("common.action.export.showfileafterexport"));

		JLabel exportFormatLabel = new JLabel(
				I18nSupport.getStringWithColon("common.action.export.format"));
		JPanel exportFormatPanel = createTemplateProcessorPanel();

		// Grid rows are 0 for the template, 1 for the format, 3 for the file with the browse
		// button in column 2, and 4 and 5 for the check boxes. The glue in row 6 spans three
		// columns with vertical weight 1, so extra space collects below the controls.
		panel.add(templateLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
						0, 5, 5), 0, 0));
		panel.add(templateComboBox, new GridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						5, 5, 0), 0, 0));

		panel.add(exportFormatLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						0, 5, 5), 0, 0));
		panel.add(exportFormatPanel, new GridBagConstraints(1, 1, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));

		panel.add(filenameLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
						0, 5, 5), 0, 0));
		panel.add(fileTextField, new GridBagConstraints(1, 3, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		panel.add(browseButton, new GridBagConstraints(2, 3, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));

		panel.add(openUsingDefaultViewerCheckBox, new GridBagConstraints(1, 4,
				1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		panel.add(showFileOnDiskCheckBox, new GridBagConstraints(1, 5, 1, 1, 1,
				0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));

		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 6, 3,
				1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		okButton.setText(I18nSupport.getString("common.action.export"));
		return panel;
	}

	/**
	 * Creates one hidden radio button per registered exporter, laid out left to right in registry
	 * order. All of them share one ButtonGroup, so at most one is selected. The returned map from
	 * exporter to button is what updateSelectedTemplate uses to show and click them.
	 */
	private JPanel createTemplateProcessorPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		templateProcessorButtons = new HashMap<ExporterBase, JRadioButton>();
		ButtonGroup buttonGroup = new ButtonGroup();
		int i = 0;
		for (ExporterBase e : ExporterRegistry.exporters) {
			final ExporterBase processor = e;
			JRadioButton button = new JRadioButton(processor.getFormat()
					.getDescription());
			button.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					// Item events fire on both selection and deselection. Acting only when
					// selected keeps the outgoing button from overwriting the new choice.
					if (button.isSelected()) {
						setSelectedTemplateProcessor(processor);
					}
				}
			});
			button.setVisible(false);
			buttonGroup.add(button);
			templateProcessorButtons.put(e, button);
			panel.add(button, new GridBagConstraints(i++, 0, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
							0, 0, 0, 5), 0, 0));
		}
		// Trailing glue with horizontal weight takes the spare width, so the buttons stay packed
		// to the left.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(i, 0, 1,
				1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}

	@Override
	protected boolean isInputValid() {
		// An existing file needs confirmation before it is replaced, and answering No returns
		// false. For a new file, an empty file is created first, so an unwritable location is
		// reported here in an error dialog instead of during the export.
		File file = new File(fileTextField.getText());
		if (file.exists()) {
			String message = MessageFormat.format(
					I18nSupport.getString("filechooser.message.replace"), file
							.getAbsolutePath());
			int r = JOptionPane.showConfirmDialog(this, message, getTitle(),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (r == JOptionPane.NO_OPTION) {
				return false;
			}
		} else {
			try {
				file.createNewFile();
			} catch (IOException e) {
				JOptionPane.showOptionDialog(
						this,
						I18nSupport.getStringWithFormat(
								"common.message.exportfailed", new Object[] {
										file.getAbsolutePath(), e.getMessage() }),
						getTitle(), JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE, null,
						new Object[] { I18nSupport.getString("common.action.close") },
						null);
				return false;
			}
		}
		return true;
	}

	@Override
	protected void okHandler() {
		// The export runs only after validation passes; otherwise the dialog stays open for
		// another filename.
		if (isInputValid()) {
			doInputAction();
		}
	}

	@Override
	protected void doInputAction() {
		// Settings are stored before exporting, so they are kept even when the export fails.
		storeSettings();
		File outputFile = new File(fileTextField.getText());
		File templateFile = (File) templateComboBox
				.getSelectedItem();

		try {
			FileOutputStream out = new FileOutputStream(outputFile);
			Map<String, Object> params = new HashMap<String, Object>();
			// The exporter gets a fixed creator entry in its parameter map, along with the
			// document, template and locale.
			params.put("creator", "ExampleApp 3.1.2");
			selectedTemplateProcessor.export(this.document, templateFile, locale,
					out, params);

			if (openUsingDefaultViewerCheckBox.isSelected()) {
				DesktopUtils.openFile(outputFile);
			}
			if (showFileOnDiskCheckBox.isSelected()) {
				DesktopUtils.revealInFileManager(outputFile);
			}

			// The dialog closes only after a successful export and the optional open or reveal. On
			// any exception the warning is logged, an error dialog is shown and the dialog stays
			// open.
			dispose();
		} catch (Exception e) {
			log.warn("Failed to export the document", e);
			JOptionPane.showOptionDialog(this, buildErrorMessage(e),
					getTitle(), JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE, null,
					new Object[] { I18nSupport.getString("common.action.close") },
					null);
		}
	}

	/**
	 * Escapes HTML special characters in the exception message before formatting it into the
	 * template.error text.
	 */
	private static String buildErrorMessage(Exception e) {
		return I18nSupport.getStringWithFormat("template.error",
				new Object[] { StringEscapeUtils.escapeHtml(e.getMessage()) });
	}
}
