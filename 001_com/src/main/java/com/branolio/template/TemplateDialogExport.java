/*
 * Base dialog for exporting data through a user-chosen template, output format and target file;
 * subclasses supply the default file name and load and store settings. createContentPanel builds
 * the widgets, and init must run after it, because init fills fields that createContentPanel
 * creates. Choosing a template calls updateSelectedTemplate, which shows the radio buttons of the
 * formats that accept the template and clicks the default one. The click reaches
 * setSelectedTemplateProcessor, which records the format and rewrites the path's extension. OK
 * runs isInputValid (overwrite prompt or early file creation), then doInputAction, which stores
 * settings, writes the file and optionally opens or reveals it.
 */
package com.branolio.template;

import com.branolio.common.I18nSupport;
import com.branolio.common.fileformat.ExportFormats;
import com.branolio.common.fileformat.FileFormat;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.system.DesktopHelper;
import com.branolio.ui.OkCancelDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TemplateDialogExport extends OkCancelDialog {
	/**
	 * Used here to log export failures before the error dialog is shown.
	 */
	static Logger logger = LoggerFactory.getLogger(TemplateDialogExport.class.getName());

	protected JComboBox templateComboBox;

	protected LimitedTextField fileTextField;

	protected JCheckBox openUsingDefaultViewerCheckBox;

	protected JCheckBox showFileOnDiskCheckBox;

	/**
	 * One radio button per format in ExportFormats.ALL. createTemplateProcessorPanel fills it and
	 * updateSelectedTemplate looks buttons up in it, so every format must have an entry.
	 */
	protected Map<FileFormat, JRadioButton> templateProcessorButtons;

	/**
	 * Set only through a radio button's selection, and read by the Browse button and by
	 * doInputAction to write the file.
	 */
	protected FileFormat selectedTemplateProcessor;

	/**
	 * Primary extension of the last HTML or PDF choice. getDefaultTemplateProcessor resolves it
	 * with ExportFormats.byName.
	 */
	protected String defaultExportFormatHtml;

	private String exportDirectory;

	private Object exportData;

	private Locale locale;

	public TemplateDialogExport(Window owner, String title) {
		super(owner, title, true);
	}

	/**
	 * invoiceTemplates becomes the combo model; DefaultComboBoxModel selects its first entry, or
	 * nothing when the list is empty.
	 */
	protected void init(String exportDirectory, List<File> invoiceTemplates, Object exportData,
			Locale locale) {
		this.exportData = exportData;
		this.locale = locale;
		this.exportDirectory = exportDirectory;
		templateComboBox.setModel(new DefaultComboBoxModel(invoiceTemplates.toArray()));
		defaultExportFormatHtml = ExportFormats.HTML.getDescriptor().getPrimaryExtension();
		showFileOnDiskCheckBox.setVisible(DesktopHelper.isDesktopOs());
		// Runs after defaultExportFormatHtml gets its HTML default, so a subclass can overwrite it
		// before the first updateSelectedTemplate reads it.
		loadSettings();

		updateSelectedTemplate();
	}

	protected abstract String getDefaultFilename();

	protected abstract void storeSettings();

	protected abstract void loadSettings();

	protected void updateSelectedTemplate() {
		File selectedTemplate = (File) templateComboBox.getSelectedItem();

		// A template can be accepted by several formats (HTML and PDF both can be), so more than
		// one button may stay visible.
		for (FileFormat templateProcessor : ExportFormats.ALL) {
			if (templateProcessor.getFileFilter().accept(selectedTemplate)) {
				templateProcessorButtons.get(templateProcessor).setVisible(true);
			} else {
				templateProcessorButtons.get(templateProcessor).setVisible(false);
			}
		}

		FileFormat defaultTemplateProcessor = getDefaultTemplateProcessor(selectedTemplate);
		// doClick on a button that is already selected raises no item event, so
		// setSelectedTemplateProcessor may not run; the lines below set the path in either case.
		templateProcessorButtons.get(defaultTemplateProcessor).doClick();

		// Replaces any typed path. Example: export directory /out, default name invoice, PDF
		// chosen gives /out/invoice.pdf.
		String uri = canonicalPath(new File(exportDirectory, getDefaultFilename()
				+ "."
				+ defaultTemplateProcessor.getDescriptor().getPrimaryExtension()));
		fileTextField.setText(uri);
	}

	/**
	 * For templates the HTML and PDF formats take, this returns the HTML-family format last chosen by the user.
	 * Otherwise it returns the first format in ExportFormats.ALL that accepts the file, or null if
	 * none does.
	 */
	protected FileFormat getDefaultTemplateProcessor(File selectedTemplate) {
		if (ExportFormats.HTML.getFileFilter().accept(selectedTemplate)
				|| ExportFormats.PDF.getFileFilter().accept(selectedTemplate)) {
			return ExportFormats.byName(defaultExportFormatHtml);
		} else {
			for (FileFormat tp : ExportFormats.ALL) {
				if (tp.getFileFilter().accept(selectedTemplate)) {
					return tp;
				}
			}
			return null;
		}
	}

	/**
	 * Remembers an HTML or PDF choice so the next HTML template defaults to it. Only the
	 * extension of a typed path is replaced: "/out/a.html" becomes "/out/a.pdf", and "/out/a"
	 * becomes "/out/a.pdf". An empty field gets the full default path.
	 */
	protected void setSelectedTemplateProcessor(FileFormat selectedTemplateProcessor) {
		this.selectedTemplateProcessor = selectedTemplateProcessor;
		if (selectedTemplateProcessor.equals(ExportFormats.HTML)
				|| selectedTemplateProcessor.equals(ExportFormats.PDF)) {
			defaultExportFormatHtml = selectedTemplateProcessor.getDescriptor().getPrimaryExtension();
		}
		String fileText = fileTextField.getText();
		String uri;
		if (fileText.length() == 0) {
			uri = canonicalPath(new File(exportDirectory, getDefaultFilename()
					+ "."
					+ selectedTemplateProcessor.getDescriptor().getPrimaryExtension()));
		} else {
			// removeExtension drops only the part after the last dot, so /out/a.tar.gz becomes
			// /out/a.tar.pdf.
			uri = FilenameUtils.removeExtension(fileText) + "."
					+ selectedTemplateProcessor.getDescriptor().getPrimaryExtension();
		}

		fileTextField.setText(uri);
	}

	/**
	 * Falls back to the absolute path when resolving the canonical path throws, so a display path
	 * is still produced.
	 */
	private static String canonicalPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (Exception ex) {
			return file.getAbsolutePath();
		}
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel contentPnl = new JPanel();
		contentPnl.setLayout(new GridBagLayout());

		JLabel invoiceTemplateLabel = new JLabel(I18nSupport.getStringWithColon("template"));

		JLabel fileLabel = new JLabel(I18nSupport.getStringWithColon("common.action.export.file"));

		templateComboBox = new JComboBox();
		// JComboBox fires this for deselection as well as selection, so one change can run
		// updateSelectedTemplate more than once.
		templateComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateSelectedTemplate();
			}
		});
		templateComboBox.setRenderer(new TemplatesListCellRenderer());

		fileTextField = new LimitedTextField(50);
		// Any edit, including programmatic setText, re-evaluates the OK button, so it is enabled
		// exactly while the path field is non-empty.
		fileTextField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				updateOkButton();
			}

			public void removeUpdate(DocumentEvent e) {
				updateOkButton();
			}

			public void insertUpdate(DocumentEvent e) {
				updateOkButton();
			}

			private void updateOkButton() {
				okButton.setEnabled(fileTextField.getText().length() != 0);
			}
		});

		// The field starts empty, so OK stays disabled until the listener above sees text.
		okButton.setEnabled(false);

		JButton selectButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the typed path's parent directory with its file name
				// prefilled.
				File currentFile = new File(fileTextField.getText());
				List fileFormats = new ArrayList();
				// Restricts the chooser to the currently selected format, so init must already
				// have selected one.
				fileFormats.add(selectedTemplateProcessor.getDescriptor());
				File file = FileChooser.getSaveAsFile(TemplateDialogExport.this,
						I18nSupport.getString("dialog.folder.title"),
						I18nSupport.getString("common.action.select"),
						currentFile.getParentFile(),
						currentFile.getName(),
						fileFormats);
				if (file != null) {
					// A chosen file replaces the whole field, extension included.
					fileTextField.setText(file.getAbsolutePath());
				}
			}
		});

		openUsingDefaultViewerCheckBox = new JCheckBox(
				I18nSupport.getString("common.action.export.openfileafterexport"));

		showFileOnDiskCheckBox = new JCheckBox(
				I18nSupport.getString("common.action.export.showfileafterexport"));

		JLabel formatLabel = new JLabel(I18nSupport.getStringWithColon("common.action.export.format"));
		JPanel templateProcessor = createTemplateProcessorPanel();

		contentPnl.add(invoiceTemplateLabel,
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,
						5, 5), 0, 0));
		contentPnl.add(templateComboBox,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5,
						5, 0), 0, 0));

		contentPnl.add(formatLabel,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0,
						5, 5), 0, 0));
		contentPnl.add(templateProcessor,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 0), 0, 0));

		contentPnl.add(fileLabel,
				new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0,
						5, 5), 0, 0));
		contentPnl.add(fileTextField,
				new GridBagConstraints(1, 3, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		contentPnl.add(selectButton,
				new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 0), 0, 0));

		contentPnl.add(openUsingDefaultViewerCheckBox,
				new GridBagConstraints(1, 4, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 0, 0), 0, 0));
		contentPnl.add(showFileOnDiskCheckBox,
				new GridBagConstraints(1, 5, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 0, 0), 0, 0));

		contentPnl.add(Box.createHorizontalGlue(),
				new GridBagConstraints(0, 6, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						0, 0, 0, 0), 0, 0));

		okButton.setText(I18nSupport.getString("common.action.export"));

		return contentPnl;
	}

	/**
	 * Buttons share one ButtonGroup, so at most one is selected; each starts hidden until
	 * updateSelectedTemplate shows the matching ones. Column index i places them left to right,
	 * and trailing glue absorbs extra width.
	 */
	private JPanel createTemplateProcessorPanel() {
		JPanel result = new JPanel();
		result.setLayout(new GridBagLayout());

		templateProcessorButtons = new HashMap<FileFormat, JRadioButton>();
		ButtonGroup bg = new ButtonGroup();
		int i = 0;
		for (final FileFormat fileFormat : ExportFormats.ALL) {
			final FileFormat processor = fileFormat;
			JRadioButton button = new JRadioButton(fileFormat.getDescriptor().getDescription());
			button.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// The group fires events for the button being deselected too; only the newly
					// selected one updates the format.
					if (button.isSelected()) {
						setSelectedTemplateProcessor(processor);
					}
				}
			});
			button.setVisible(false);
			bg.add(button);
			templateProcessorButtons.put(fileFormat, button);
			result.add(button, new GridBagConstraints(i++, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		}
		result.add(Box.createHorizontalGlue(), new GridBagConstraints(i, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		return result;
	}

	@Override
	protected boolean isInputValid() {
		File invoiceFile = new File(fileTextField.getText());
		if (invoiceFile.exists()) {
			int result = JOptionPane.showConfirmDialog(
					this,
					I18nSupport.getStringWithFormat("filechooser.message.replace",
							new Object[] { invoiceFile.getAbsolutePath() }),
					getTitle(),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);

			if (result != JOptionPane.YES_OPTION) {
				return false;
			}
		} else {
			try {
				invoiceFile.createNewFile();
			} catch (IOException ex) {
				// The custom options array replaces the yes/no buttons with a single Close button.
				JOptionPane.showOptionDialog(
						this,
						I18nSupport.getStringWithFormat("common.message.exportfailed", new Object[] {
								invoiceFile.getAbsolutePath(),
								ex.getMessage() }),
						getTitle(),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE,
						null,
						new Object[] { I18nSupport.getString("common.action.close") },
						null);
				return false;
			}
		}
		return true;
	}

	@Override
	protected void okHandler() {
		if (isInputValid()) {
			doInputAction();
		}
	}

	@Override
	protected void doInputAction() {
		// Settings are stored before writing, so they are saved even if the export fails.
		storeSettings();

		File targetFile = new File(fileTextField.getText());
		File selectedTemplate = (File) templateComboBox.getSelectedItem();

		try {
			// Truncates an existing file, whose overwrite isInputValid already confirmed, or the
			// empty one it created.
			FileOutputStream out = new FileOutputStream(targetFile);
			Map<String, Object> props = new HashMap<String, Object>();
			// Extra properties handed to the format writer; only the creator key is set.
			props.put("creator", "Timekeep 4.0-beta4");
			try {
				selectedTemplateProcessor.write(exportData, selectedTemplate, locale, out, props);
			} finally {
				// Closes the stream even when write throws; the exception still reaches the catch
				// below.
				out.close();
			}
			// Opening and revealing happen only after the stream is closed, so they see the
			// complete file.
			if (openUsingDefaultViewerCheckBox.isSelected()) {
				DesktopHelper.openFile(targetFile);
			}
			if (showFileOnDiskCheckBox.isSelected()) {
				DesktopHelper.revealInFileManager(targetFile);
			}

			// Closes the dialog only on success; on any failure it stays open for another attempt.
			dispose();
		} catch (Exception ex) {
			logger.warn("Failed to export the document", ex);
			ReadOnlyTextArea errorTextArea = new ReadOnlyTextArea();
			errorTextArea.setText(I18nSupport.getStringWithFormat("common.message.error",
					new Object[] { ex.getMessage() }));
			errorTextArea.setLineWrap(true);
			errorTextArea.setWrapStyleWord(true);
			errorTextArea.setMargin(new Insets(5, 5, 5, 5));

			JScrollPane sp = new JScrollPane(errorTextArea);
			sp.setPreferredSize(new Dimension(400, 300));
			JOptionPane.showMessageDialog(this, sp, getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
