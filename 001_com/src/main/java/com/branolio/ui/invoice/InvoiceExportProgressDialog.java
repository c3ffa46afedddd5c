/*
 * Modal dialog that writes a list of invoices into a directory, one file per invoice, using a
 * chosen file format and template. It reports progress through an HTML message, a progress bar and
 * a log of exported rows that can be shown or hidden. export runs the writes on a background
 * thread and posts every screen update to the event thread with invokeLater. The volatile
 * exporting flag is shared by that thread, the Cancel button and the failure path, and the loop
 * stops once the flag is cleared. File names come from a FreeMarker pattern in the settings, with
 * the invoice number as the fallback.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.fileformat.FileFormat;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.StandardDialog;
import com.branolio.data.Invoice;
import com.branolio.template.Models;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Export dialog used to show the exported documents with a progress bar and a
 * detailed log.
 */
class InvoiceExportProgressDialog extends StandardDialog {
	static Logger log = LoggerFactory.getLogger(InvoiceExportProgressDialog.class.getName());
	
	private HtmlMessagePane messagePane;
	private JProgressBar progressBar;
	private JButton detailsButton;
	private JButton closeButton;
	private JButton cancelButton;
	private ExportLogPane resultView;
	private JScrollPane detailsScroll;
	private JComponent placeholderLabel;
	
	/**
	 * The worker reads this before each invoice. It is cleared by cancelExport, by a failed write
	 * and by the final update. It is volatile so the worker sees writes made on the event thread.
	 */
	private volatile boolean exporting;
	
	/**
	 * createContentPanel has to run before setDefaultButton because it is what creates
	 * closeButton.
	 */
	public InvoiceExportProgressDialog(Window owner) {
		super(owner, I18nSupport.getString("invoices.action.export"), true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.CENTER, createContentPanel());
		getRootPane().setDefaultButton(closeButton);
	}

	public void export(final List<Invoice> invoices, final File directory, 
			final File template, final boolean overwrite, final FileFormat format) {
		// Cancel is visible while the export runs and Close is hidden until the final update swaps
		// them back.
		exporting = true;
		cancelButton.setVisible(true);
		closeButton.setVisible(false);
		
		// Adjust size for the largest export message to fit on screen
		String message;
		message = I18nSupport.getStringWithFormat("invoices.action.export.message.exporting",
				invoices.size(), invoices.size(), directory.getAbsolutePath());
		String message2 = I18nSupport.getStringWithFormat("invoices.action.export.message.exported",
				invoices.size(), invoices.size(), directory.getAbsolutePath());
		// The dialog is packed once with the longer of the two final-stage messages, so later text
		// updates fit without resizing. For 12 invoices, both messages are built with 12 of 12 and
		// the full directory path.
		if (message.length() > message2.length()) {
			messagePane.setText(message);
		} else {
			messagePane.setText(message2);
		}
		pack();
		setLocationRelativeTo(getParent());
		// After sizing, the text is reset to 0 of N before any file is written.
		messagePane.setText(I18nSupport.getStringWithFormat("invoices.action.export.message.exporting", 0, invoices.size(), directory.getAbsolutePath()));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				progressBar.setMaximum(invoices.size());
				// The counter is 1-based so i is the number shown to the user. The flag is checked
				// only before each invoice, so a file already being written is finished before a
				// cancel takes effect.
				for (int i = 1; i <= invoices.size() && exporting; i++) {
					final Invoice invoice = invoices.get(i - 1);
					String name = buildFileName(invoice, template);
					final File file = new File(directory, name + "." + format.getDescriptor().getPrimaryExtension());
					// These copies are final because the Runnables posted below capture them and
					// run after the loop has moved on.
					final int currentIndex = i;
					// existed is read before writing, because the write creates the file. The log
					// row uses it to tell a replaced file from a new one.
					final boolean existed = file.exists();
					// This reduces to overwrite or no existing file. For example, an existing file
					// with overwrite off goes to the else branch, which advances the progress and
					// logs the row as successful without writing anything.
					if (file.exists() && overwrite || !file.exists()) {
						// try-with-resources closes the stream even when the format writer throws.
						// The client's locale is passed so each document is rendered for its own
						// client.
						try (FileOutputStream output = new FileOutputStream(file)) {
							Map<String, Object> formatOptions = new HashMap<String, Object>();
							// A fixed creator string is passed to the writer as a format option.
							formatOptions.put("creator", "Billtrack 4.0-beta4");
							format.write(Models.getModel(invoice), template, 
									invoice.getClient().getActualLocale(), output, formatOptions);
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									progressBar.setValue(currentIndex);
									messagePane.setText(I18nSupport.getStringWithFormat("invoices.action.export.message.exporting", 
											currentIndex, invoices.size(), directory.getAbsolutePath()));
									resultView.addExportRow(currentIndex, file, existed, overwrite, true);
								}
							});
						} catch (Exception exc) {
							// A failed write ends the whole run, and the invoices after it are not
							// attempted.
							exporting = false;
							log.warn("Failed to export the document", exc);
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									// Show details view
									setDetailsVisible(true);
									
									// Update row status
									resultView.addExportRow(currentIndex, file, existed, overwrite, false);
									
									// Display the error
									ReadOnlyTextArea errorText = new ReadOnlyTextArea();
									// The error goes into a wrapping, scrollable 400x300 area
									// because exception messages can be long.
									errorText.setText(I18nSupport.getStringWithFormat(
											"common.message.error", exc.getMessage()));
									errorText.setLineWrap(true);
									errorText.setWrapStyleWord(true);
									errorText.setMargin(new Insets(5, 5, 5, 5));
									JScrollPane scrollPane = new JScrollPane(errorText);
									scrollPane.setPreferredSize(new Dimension(400, 300));
									JOptionPane.showMessageDialog(InvoiceExportProgressDialog.this, scrollPane,
											getTitle(), JOptionPane.ERROR_MESSAGE);
								}
							});
						}
					} else {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressBar.setValue(currentIndex);
								messagePane.setText(I18nSupport.getStringWithFormat("invoices.action.export.message.exporting", 
										currentIndex, invoices.size(), directory.getAbsolutePath()));
								resultView.addExportRow(currentIndex, file, existed, overwrite, true);
							}
						});
					}
				}
				// invokeLater runs tasks in the order they were posted, so this runs after every
				// row update from the loop. The summary uses the bar's value, so cancelling after
				// 3 of 10 invoices reports 3 of 10.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						messagePane.setText(I18nSupport.getStringWithFormat("invoices.action.export.message.exported",
								progressBar.getValue(), progressBar.getMaximum(), directory.getAbsolutePath()));
						exporting = false;
						cancelButton.setVisible(false);
						closeButton.setVisible(true);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Returns the name without extension. The pattern from the settings is compiled as a
	 * FreeMarker template and given client, invoice and the template file's base name (no folder,
	 * no extension) as variables. Any parse or processing error falls back to the invoice number.
	 */
	protected String buildFileName(Invoice invoice, File template) {
		String defaultName = AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoiceExportFilePattern);
		try {
			Map<String, Object> root = new HashMap<String, Object>();
			root.put("client", invoice.getClient());
			root.put("invoice", invoice);
			root.put("template", FilenameUtils.getBaseName(template.getAbsolutePath()));
			StringWriter sw = new StringWriter();
			Template name = new Template("name", new StringReader(defaultName), new Configuration());
			name.process(root, sw);
			return sw.getBuffer().toString();
		} catch (Exception exc) {
			log.warn("Failed to use the '" + defaultName + 
					"' pattern to generate the invoice file name. Using the default naming pattern.", exc);
			return invoice.getNumber();
		}
	}
	
	@Override
	protected void closeHandler() {
		dispose();
	}
	
	/**
	 * Cancel only clears the flag and opens the log. The worker stops at its next loop check, and
	 * the final update then swaps the buttons.
	 */
	protected void cancelExport() {
		setDetailsVisible(true);
		exporting = false;
	}
	
	/**
	 * Lays out the message, progress bar and button row, then the details log and an empty
	 * placeholder. The log and the placeholder both take the vertical weight and are always shown
	 * opposite to each other, so the placeholder fills that space while the log is hidden.
	 */
	protected JPanel createContentPanel() {
		// Init components
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		messagePane = new HtmlMessagePane();
		// The first text uses 0 of 0 and the user's home directory until export supplies the real
		// values.
		messagePane.setText(I18nSupport.getStringWithFormat("invoices.action.export.message.exporting", 
				0, 0, new File(System.getProperty("user.home")).getAbsolutePath()));
		
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		
		resultView = new ExportLogPane();
		detailsScroll = new JScrollPane(resultView);
		detailsScroll.setPreferredSize(new Dimension(500, 300));
		detailsScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		detailsScroll.setVisible(false);
		// While the log is visible, each resize stores its current size as its preferred size. The
		// next pack then keeps the size the user chose instead of returning to 500x300.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent evt) {
				if (detailsScroll.isVisible()) {
					Dimension size = detailsScroll.getSize();
					detailsScroll.setPreferredSize(size);
				}
			}
		});
		
		placeholderLabel = new JLabel();
		
		detailsButton = new JButton(I18nSupport.getString("common.action.details"));
		detailsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				boolean visible = detailsScroll.isVisible();
				setDetailsVisible(!visible);
			}
		});
		closeButton = new JButton(I18nSupport.getString("common.action.close"));
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				closeHandler();
			}
		});
		cancelButton = new JButton(I18nSupport.getString("common.action.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cancelExport();
			}
		});
		
		// Layout buttons
		JPanel bottomPanel = new JPanel(new FormLayout(
				"pref, fill:100dlu:grow, pref, pref",
				"pref"));
		// The columns hold the details button, a growing gap, then Cancel and Close. Only one of
		// Cancel and Close is visible at a time.
		CellConstraints bcc = new CellConstraints();
		bottomPanel.add(detailsButton, bcc.xy(1, 1));
		bottomPanel.add(cancelButton, bcc.xy(3, 1));
		bottomPanel.add(closeButton, bcc.xy(4, 1));
		
		panel.add(messagePane, new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(progressBar, new GridBagConstraints(0, 1, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(bottomPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(detailsScroll, new GridBagConstraints(0, 3, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(placeholderLabel, new GridBagConstraints(0, 4, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}
	
	/**
	 * pack resizes the dialog to add or remove the log area.
	 */
	private void setDetailsVisible(boolean visible) {
		detailsScroll.setVisible(visible);
		placeholderLabel.setVisible(!visible);
		pack();
	}
}
