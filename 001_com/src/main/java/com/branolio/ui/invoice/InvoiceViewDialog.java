/*
 * Shows a modal preview of one invoice rendered through a chosen template, with a toolbar to
 * switch templates, edit the selected one, or email, print or export the invoice. The constructor
 * builds the toolbar before the preview pane, restores the saved window bounds and then calls
 * showInvoice. showInvoice reloads the template combo, picks the remembered last-used template and
 * gets refreshPreview to run, either through the combo's item listener or directly. refreshPreview
 * renders into the shared XHTML panel, and that panel routes its in-document "#export" link to
 * exportInvoice. printInvoice prints whatever document the panel currently holds, and every action
 * reads the invoice field that showInvoice last set.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.StandardDialog;
import com.branolio.common.swing.WindowFocuser;
import com.branolio.common.fileformat.DocumentPrintable;
import com.branolio.common.mail.Mailer;
import com.branolio.common.view.PagedXhtmlPanel;
import com.branolio.config.AppSettings;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.template.Models;
import com.branolio.template.TemplateUtils;
import com.branolio.template.TemplatesListCellRenderer;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.SwingUtils;
import com.branolio.util.dialogs.WindowBounds;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Pageable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.simple.FSScrollPane;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.swing.BasicPanel;
import org.xhtmlrenderer.swing.FSMouseListener;
import org.xhtmlrenderer.swing.LinkListener;
import org.xhtmlrenderer.util.Configuration;

/**
 * This dialog creates and shows invoice preview.
 */
public class InvoiceViewDialog extends StandardDialog {
	private static Logger log = LoggerFactory.getLogger(InvoiceViewDialog.class.getName());

	/**
	 * Scroll container around previewPanel; createPreviewPane returns it and it is the component
	 * placed in the dialog.
	 */
	private FSScrollPane scrollPane;
	/**
	 * Paged XHTML panel that refreshPreview renders into and printInvoice reads its document from.
	 */
	private XHTMLPanel previewPanel;
	
	/**
	 * Invoice currently shown; replaced on each showInvoice call and read by preview, edit, email,
	 * print and export.
	 */
	private Invoice invoice;
	
	/**
	 * Lists the template files of the invoice templates folder; its item listener stores the
	 * chosen file as last used and re-renders the preview.
	 */
	private JComboBox templateCombo;

	/**
	 * Order matters: createContentPanel must run first because it creates templateCombo and
	 * previewPanel, which the focus listener and showInvoice use; the title given to super is
	 * replaced by showInvoice.
	 */
	public InvoiceViewDialog(Window owner, Invoice invoice) {
		super(owner, I18nSupport.getString("invoice.action.view") + " - " //$NON-NLS-1$ //$NON-NLS-2$
				+ invoice.getNumber(), true);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add("Center", createContentPanel()); //$NON-NLS-1$
		WindowFocuser.attachFocusListener(this, previewPanel);

		// Bounds are saved and restored under the same setting that getPreferredSize reads, so the
		// dialog reopens at its last size and position.
		WindowBounds.saveBoundsOnClose(this,
				AppSettings.reportProjectInvoiceBounds);
		WindowBounds
				.restoreBounds(this, AppSettings.reportProjectInvoiceBounds);
		
		showInvoice(invoice);
	}
	
	/**
	 * Assigns the invoice to show and refreshes the preview.
	 */
	public void showInvoice(Invoice invoice) {
		this.invoice = invoice;
		
		setTitle(I18nSupport.getString("invoice.action.view") + " #" + invoice.getNumber()); //$NON-NLS-1$ //$NON-NLS-2$
		
		// load templates in case the user has changed them
		reloadTemplates();

		// select remembered template file
		File template = com.branolio.common.settings.AppSettings.getInstance().getFileValue(AppSettings.invoiceTemplateLastUsed);
		
		// The folder is listed again here only to check that the remembered file is still one of
		// the offered templates.
		Repository repo = Repository.getInstance();
		File templateFolder = repo.getInvoiceTemplatesFolder();
		List<File> templates = SystemUtilities.getInvoiceTemplates(templateFolder);
		// The remembered file is selected only if it is still listed and exists on disk; otherwise
		// the combo keeps the first entry that the new model selected, if any, and the preview is
		// rendered for that.
		if ((templates.contains(template)) && (template.exists())) {
			if (template.equals(templateCombo.getSelectedItem())) {
				// selecting the same item fires no event - refresh preview manually
				refreshPreview();
			} else {
				// A new selection fires a SELECTED item event, so the combo listener stores the
				// setting and refreshes the preview.
				templateCombo.setSelectedItem(template);
			}
		} else {
			refreshPreview();
		}
	}

	/**
	 * Updates the list of templates.
	 */
	private void reloadTemplates() {
		Repository repo = Repository.getInstance();
		File templateFolder = repo.getInvoiceTemplatesFolder();
		List<File> templates = SystemUtilities.getInvoiceTemplates(templateFolder);

		// A fresh model drops the previous selection and selects the first file when the list is
		// not empty; editTemplate restores the earlier selection itself.
		templateCombo.setModel(new DefaultComboBoxModel(templates.toArray()));
	}

	@Override
	public Dimension getPreferredSize() {
		// Returns the size of the saved bounds rectangle, so pack() sizes the dialog to its last
		// saved size rather than to its content.
		return com.branolio.common.settings.AppSettings.getInstance().getRectangle(AppSettings.reportProjectInvoiceBounds).getSize();
	}

	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// The toolbar gets no weight and only stretches horizontally; the preview below it
		// (weights 1.0, fill BOTH) takes all remaining space, and the empty row 1 collapses to
		// nothing.
		panel.add(createToolbar(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));	
		panel.add(createPreviewPane(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		return panel;
	}

	private JComponent createPreviewPane() {
		previewPanel = new PagedXhtmlPanel();
		
		SharedContext context = previewPanel.getSharedContext();
		// Rendering as print media with interaction off makes the preview lay out like the pages
		// that printInvoice sends to the printer.
		context.setPrint(true);
		context.setInteractive(false);
		
		// remove the default link listeners; links are handled by the listener installed below
		if (Configuration.isTrue("xr.use.listeners", true)) {
			for(FSMouseListener fsml : (List<FSMouseListener>) previewPanel.getMouseTrackingListeners()) {
				if (fsml instanceof LinkListener) {
					previewPanel.removeMouseTrackingListener(fsml);
				}
			}
		}
		
		//Installing LinkListener to be able to handle #anchors.
		//At this point, the only link we accept is '#export'. If something
		//else is here, simply ignore it.
		previewPanel.addMouseTrackingListener(new org.xhtmlrenderer.swing.LinkListener() {
			// Only the "#export" anchor, which refreshPreview hands to TemplateUtils.preview,
			// triggers anything; every other link is ignored, and with the default listener
			// removed, clicks do not navigate away from the invoice.
			public void linkClicked(BasicPanel panel, String uri) {
				if(uri.equals("#export")) {
					exportInvoice();
				}
			}
		});
		
		scrollPane = new FSScrollPane(previewPanel);
		
		return scrollPane;
	}

	private JComponent createToolbar() {
		JLabel templateLabel = new JLabel(I18nSupport.getStringWithColon("template")); //$NON-NLS-1$
		templateCombo = new JComboBox();
		templateCombo.setRenderer(new TemplatesListCellRenderer());
		templateCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Item listeners also receive a DESELECTED event for the old item; acting only on
				// SELECTED saves and re-renders once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// The file is stored as its path string, which showInvoice reads back as a
					// File through getFileValue.
					com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.invoiceTemplateLastUsed,
							templateCombo.getSelectedItem().toString());
					
					refreshPreview();
				}
			}
		});
		
		JXLinkLabel editLinkLabel = new JXLinkLabel(I18nSupport.getString("common.action.edit")); //$NON-NLS-1$
		editLinkLabel.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				editTemplate();
			}
		});

		JButton printBtn = SwingUtils.createToolButton(
				I18nSupport.getString("common.action.print"), //$NON-NLS-1$
				IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-print-20dp.svg", 20), //$NON-NLS-1$
				e -> printInvoice());
		
		JButton exportBtn = SwingUtils.createToolButton(
				I18nSupport.getString("common.action.export"), //$NON-NLS-1$
				IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-document-20dp.svg", 20), //$NON-NLS-1$
				e -> exportInvoice());

		JButton emailBtn = SwingUtils.createToolButton(
				I18nSupport.getString("email"), //$NON-NLS-1$
				IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-email-20dp.svg", 20), //$NON-NLS-1$
				e -> emailInvoice());

		JComponent bar = SwingUtils.createToolBar();
		bar.setLayout(new FormLayout(
				"pref, 2dlu, pref, 2dlu, pref, 4dlu:grow, pref, 2dlu, pref, 2dlu, pref", //$NON-NLS-1$
				"center:pref:grow")); //$NON-NLS-1$
		bar.add(templateLabel, new CellConstraints(1, 1));
		bar.add(templateCombo, new CellConstraints(3, 1));
		bar.add(editLinkLabel, new CellConstraints(5, 1));
		
		// The email button appears only when a mailer is available and email is enabled; otherwise
		// column 7 stays empty, and the growing gap in column 6 still pushes print and export to
		// the right.
		if (Mailer.isAvailable() && com.branolio.common.settings.AppSettings.getInstance().getBoolean(AppSettings.emailEnabled)) {
			bar.add(emailBtn, new CellConstraints(7, 1));
		}
		bar.add(printBtn, new CellConstraints(9, 1));
		bar.add(exportBtn, new CellConstraints(11, 1));

		return bar;
	}

	/**
	 * Opens template editor.
	 */
	private void editTemplate() {
		File template = (File) templateCombo.getSelectedItem();
		// If the editor cannot open the selected file, Yes opens it with no file, so it starts
		// from an empty template, and No cancels the edit.
		if (!InvoiceTemplatePanel.canOpenFile(template)) {
			if (JOptionPane.showConfirmDialog(this,
					I18nSupport.getString("invoice.action.view.message.cannotopentemplate"), //$NON-NLS-1$
					I18nSupport.getString("invoice.action.view"), JOptionPane.YES_NO_OPTION) == //$NON-NLS-1$
					JOptionPane.YES_OPTION) {
				template = null;
			} else {
				return;
			}
		}
		
		TemplateEditorDialog dlg = new TemplateEditorDialog(this, invoice, template);

		dlg.pack();
		dlg.setLocationRelativeTo(this);
		// The editor dialog is modal, so this call blocks until it closes; the list is reloaded
		// afterwards to pick up files saved there.
		dlg.setVisible(true);
		
		// refresh template list
		Object selectedItem = templateCombo.getSelectedItem();
		reloadTemplates();
		templateCombo.setSelectedItem(selectedItem);

		// update preview in case if selected template was modified
		refreshPreview();
	}

	/**
	 * Opens the dialog that allows one to send invoice over email.
	 */
	private void emailInvoice() {
		JDialog dlg = new InvoiceEmailDialog(this, invoice);

		dlg.pack();
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	/**
	 * Prints invoice preview.
	 */
	private void printInvoice() {
		try {
			// This prints the document currently shown in the preview, without rendering again.
			// Relative resources resolve against the folder of the selected template, which the
			// preview shows, or the remembered template's folder when none is selected.
			PrinterJob job = PrinterJob.getPrinterJob();
			File baseTemplate = (File) templateCombo.getSelectedItem();
			if (baseTemplate == null) {
				baseTemplate = com.branolio.common.settings.AppSettings.getInstance().getFileValue(
						AppSettings.invoiceTemplateLastUsed);
			}

			// The resource base is the parent folder of the chosen template file, so relative
			// images and stylesheets resolve as they did in the preview.
			Pageable pdoc = DocumentPrintable.createPageable(
	        		"ExampleApp 4.0-beta4",
	        		previewPanel.getDocument(),
	        		baseTemplate.getParentFile()
	        	);
			job.setPageable(pdoc);
			// The invoice number names the print job in the system queue.
			job.setJobName(invoice.getNumber());

			// Printing only starts if the user confirms the system print dialog.
			if (job.printDialog()) {
				job.print();
			}
		} catch (Throwable e) {
			JOptionPane.showMessageDialog(this,
					I18nSupport.getStringWithFormat("common.message.error", //$NON-NLS-1$
							new Object[] { e.getMessage() }), getTitle(), JOptionPane.ERROR_MESSAGE);
			log.error("Failed to print invoice", e); //$NON-NLS-1$
		}
	}

	/**
	 * Exports invoice to the disk.
	 */
	private void exportInvoice() {
		JDialog dlg = new InvoiceExportDialog(this, invoice);

		dlg.pack();
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	/**
	 * Refreshes approximate invoice preview.
	 */
	protected void refreshPreview() {
		// Renders the invoice model with the client's locale through the selected template
		// directly into previewPanel; "#export" is the link that the listener from
		// createPreviewPane answers.
		TemplateUtils.preview((File) templateCombo.getSelectedItem(),
				Models.getModel(invoice),
				invoice.getClient().getActualLocale(),
				previewPanel, "#export");
	}
}
