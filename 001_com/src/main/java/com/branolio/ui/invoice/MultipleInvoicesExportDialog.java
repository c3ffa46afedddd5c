/*
 * Exports a list of invoices after the user picks a template, one of the formats offered for that
 * template, an output folder and whether to overwrite files. The format key, template and folder
 * used last are read from the application settings when the dialog opens, and they are written
 * back when OK is pressed. Changing the template reruns updateFormatVisibility. That method shows
 * only the formats whose file filter accepts the template and clicks the one that detectFormat
 * picks, and the click reaches selectFormat through the radio button's listener. OK saves the
 * settings and then hands the invoices to an InvoiceExportProgressDialog.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.fileformat.ExportFormats;
import com.branolio.common.fileformat.FileFormat;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.template.TemplatesListCellRenderer;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.SystemUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Lets the user pick an invoice template, an export format and an output folder, then hands the
 * export to InvoiceExportProgressDialog. Despite its name, exportFolder holds a format key, not a folder
 * path.
 */
public class MultipleInvoicesExportDialog extends OkCancelDialog {
	
	protected JComboBox templateCombo;
	protected LimitedTextField folderField;
	
	protected JCheckBox overwriteCheckBox;
	/**
	 * Holds one radio button per format in ExportFormats.ALL, filled by createFormatPanel.
	 */
	protected Map<FileFormat, JRadioButton> formatRadioButtons;
	/**
	 * The format passed to the export, set by selectFormat whenever a radio button becomes
	 * selected.
	 */
	protected FileFormat selectedFormat;

	/**
	 * Set only by selectFormat for PDF or HTML, by the constructor, or from the stored setting in
	 * loadSettings, and read back by detectFormat for PDF and HTML templates.
	 */
	protected String exportFolder;	
	
	
	
	private List<Invoice> invoices; 

	/**
	 * The combo box and the folder field are used right after super, so createContentPanel must
	 * already have built them. Setting the folder text turns OK on through the document listener
	 * when the path is not empty. loadSettings then replaces the PDF default format key with the
	 * stored one before the format buttons are refreshed.
	 */
	public MultipleInvoicesExportDialog(Window parent, List<Invoice> invoices) {
		super(parent, I18nSupport.getString("invoices.action.export"), true);
		this.invoices = invoices; 
		templateCombo.setModel(new DefaultComboBoxModel(loadTemplateFiles().toArray()));
		folderField.setText(defaultExportFolder());
		exportFolder = ExportFormats.PDF.getDescriptor().getPrimaryExtension();
		loadSettings();
		updateFormatVisibility();
	}
	
	/**
	 * Returns the folder stored last in the settings, as an absolute path.
	 */
	private static String defaultExportFolder() {
		return AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.invoiceOutputDir).getAbsolutePath();
	}

	private static List<File> loadTemplateFiles() {
		return SystemUtilities.getInvoiceTemplates(
				Repository.getInstance().getInvoiceTemplatesFolder());		
	}
	
	/**
	 * Stores the format key, the template path and the folder as an absolute path, and a relative
	 * entry is resolved against the working directory. The settings are written on a new thread so
	 * that the disk write does not hold up the event thread.
	 */
	protected void saveSettingsAndExport() {
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceExportFormat, exportFolder);
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceTemplateLastUsed, 
				((File) templateCombo.getSelectedItem()).getAbsolutePath());
		AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoiceOutputDir, 
				new File(folderField.getText()).getAbsolutePath());
		
		final AppSettings settings = AppSettings.getInstance();
		new Thread(new Runnable() {
			public void run() {
				settings.save();				
			}
		}).start();
	}
	/**
	 * The combo box changes only if the stored file equals one of the listed templates, and when
	 * it does, the item listener runs updateFormatVisibility.
	 */
	protected void loadSettings(){
		exportFolder = AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoiceExportFormat);
		File previoususlyUsedTemplate = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.invoiceTemplateLastUsed);
		templateCombo.setSelectedItem(previoususlyUsedTemplate);
	}

	

	/**
	 * A format button is shown only when that format's file filter accepts the template, so the
	 * choices follow the template's file type. doClick selects the detected button, which fires
	 * its item listener and sets selectedFormat, and for PDF or HTML it also sets the format key.
	 */
	protected void updateFormatVisibility() {
		File template = (File) templateCombo.getSelectedItem();
		/*
		 * we need to look at template file extension in order to allow
		 * export in the same format 
		 */
		for (FileFormat format : ExportFormats.ALL) {
			if (format.getFileFilter().accept(template)) {
				formatRadioButtons.get(format).setVisible(true);
			} else {
				formatRadioButtons.get(format).setVisible(false);
			}
		}
		FileFormat format = detectFormat(template);
		formatRadioButtons.get(format).doClick();
	}
	
	/**
	 * PDF and HTML templates export in the format named by the stored key, so a template the HTML
	 * filter accepts still exports as PDF when the key names PDF. Any other template gets the
	 * first format in ExportFormats.ALL whose filter accepts it, and null is returned when no
	 * filter does.
	 */
	protected FileFormat detectFormat(File template) {
		
		if (ExportFormats.PDF.getFileFilter().accept(template)
				|| ExportFormats.HTML.getFileFilter().accept(template) )
		{			
			return ExportFormats.byName(exportFolder);
		}
		else {
			/*
			 * look at template file extension 
			 */
			for (FileFormat format : ExportFormats.ALL) {
				if (format.getFileFilter().accept(template)) {
					return format;
				}
			}
			return null;
		}
	}

	/**
	 * Only PDF and HTML change the stored key, so choosing any other format leaves the key as it
	 * was, and that is the value saved later.
	 */
	protected void selectFormat(FileFormat format) {
		selectedFormat = format;
		if (format.equals(ExportFormats.PDF) 
		|| format.equals(ExportFormats.HTML)) {
			exportFolder =  format.getDescriptor().getPrimaryExtension();
		}
	}
	
	
	/**
	 * Template goes on row 0, the format buttons on row 1, the folder field with Browse on row 3
	 * and the overwrite box on row 4. A glue cell on row 6 has vertical weight 1 and pushes these
	 * rows to the top.
	 */
	@Override
	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		JLabel templateLabel = new JLabel(I18nSupport.getStringWithColon("template"));
		JLabel folderLabel = new JLabel(I18nSupport.getStringWithColon("common.action.export.folder"));
		
		templateCombo = new JComboBox();
		// A change of selection fires one event for the item that is deselected and one for the
		// item that is selected, so the formats can be refreshed twice per change.
		templateCombo.addItemListener(new ItemListener() {
			
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				updateFormatVisibility();
			}
		});
		templateCombo.setRenderer(new TemplatesListCellRenderer());
		
		folderField = new LimitedTextField(50);
		// Every kind of document change rechecks the folder text, and OK is enabled exactly when
		// it is not empty, so text with only spaces still counts.
		folderField.getDocument().addDocumentListener(new DocumentListener() {			
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateOkButton();
			}			
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateOkButton();				
			}			
			@Override
			public void changedUpdate(DocumentEvent arg0) {
				updateOkButton();
				
			}
			
			private void updateOkButton() {
				okButton.setEnabled(folderField.getText().length() != 0);
			}
		});
		// OK starts disabled and turns on the first time text is put into the folder field.
		okButton.setEnabled(false);

		JButton browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
		browseButton.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent arg0) {
				// The chooser opens at the current folder text. Cancelling returns null, which
				// leaves the field unchanged.
				File defaultFolder = new File(folderField.getText());
				File outputDirectory = FileChooser.getInputDirectory(MultipleInvoicesExportDialog.this,  							 
						 I18nSupport.getString("dialog.folder.title"),						 
						 I18nSupport.getString("common.action.select"),						
						defaultFolder);
				if (outputDirectory != null) {
					folderField.setText(outputDirectory.getAbsolutePath());
				}				
			}
		});
		
		JLabel formatLabel = new JLabel(I18nSupport.getStringWithColon("common.action.export.format"));
		JPanel formatPanel = createFormatPanel();
		
		overwriteCheckBox = new JCheckBox(I18nSupport.getString("common.action.export.overwritefiles"));
		
		panel.add(templateLabel, new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(0, 0, 5, 5), 0, 0));
		panel.add(templateCombo, new GridBagConstraints(
				1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(0, 5, 5, 0), 0, 0));
		panel.add(formatLabel, new GridBagConstraints(
				0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 0, 5, 5), 0, 0));
		panel.add(formatPanel, new GridBagConstraints(
				1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 0), 0, 0));
		panel.add(folderLabel, new GridBagConstraints(
				0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, 
				new Insets(5, 0, 5, 5), 0, 0));
		panel.add(folderField, new GridBagConstraints(
				1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 0, 0));
		panel.add(browseButton, new GridBagConstraints(
				2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 0), 0, 0));
		panel.add(overwriteCheckBox, new GridBagConstraints(
				1, 4, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 0), 0, 0));
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(
				0, 6, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
				new Insets(0, 0, 0, 0), 0, 0));
		
		okButton.setText(I18nSupport.getString("common.action.export"));
		
		return panel;
	}

	/**
	 * Adds one hidden radio button per format, left to right in the order of ExportFormats.ALL,
	 * and puts them all in one ButtonGroup so that at most one is selected. A final glue cell with
	 * weight 1 takes the spare width and keeps the buttons at the left.
	 */
	private JPanel createFormatPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		formatRadioButtons = new HashMap<FileFormat, JRadioButton>();
		ButtonGroup buttonGroup = new ButtonGroup();
		int x = 0;
		for (final FileFormat f : ExportFormats.ALL) {
			final JRadioButton radioButton = new JRadioButton(f.getDescriptor().getDescription());
			radioButton.addItemListener(new ItemListener() {				
				@Override
				public void itemStateChanged(ItemEvent arg0) {
					// Item events also fire on deselection, so only the button that becomes
					// selected calls selectFormat.
					if (radioButton.isSelected()) {
						selectFormat(f);
					}
				}
			});
			// The button stays hidden until updateFormatVisibility finds that the template is
			// accepted for this format.
			radioButton.setVisible(false);
			buttonGroup.add(radioButton);
			formatRadioButtons.put(f, radioButton);
			panel.add(radioButton, new GridBagConstraints(
					x++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
					new Insets(0, 0, 0, 5), 0, 0));
		}
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(
				x, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}
	
	
	/**
	 * Saves the settings first, then opens the progress dialog in a later event so that the
	 * current OK event finishes before it. The folder, template, overwrite choice and format are
	 * read when the runnable runs. The progress dialog takes this dialog's parent as its owner and
	 * is centred on it.
	 */
	@Override
	protected void doInputAction() {
		saveSettingsAndExport();
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				File exportFolderInstance = new File(folderField.getText());
				File template = (File) templateCombo.getSelectedItem();
				InvoiceExportProgressDialog dialog = 
					new InvoiceExportProgressDialog((Window) MultipleInvoicesExportDialog.this.getParent());
				dialog.pack();
				dialog.setLocationRelativeTo(MultipleInvoicesExportDialog.this.getParent());
				dialog.export(invoices, exportFolderInstance,
						template, overwriteCheckBox.isSelected(), selectedFormat);
				dialog.setVisible(true);
				
			}
		});
		
	}	
}
