/*
 * Modal editor for an invoice template: an InvoiceTemplatePanel on the left holds the template
 * source, and a paged XHTML preview on the right renders that source against the given invoice.
 * New, Open, Save and Save As go through loadTemplate and saveToFile, which set templateFile,
 * update the title and re-render. New, Open and closing the dialog first offer to save unsaved
 * changes. Each refreshPreview call renders on its own thread, and a generation counter lets only
 * the newest request replace the preview on the event thread. Toolbar buttons and keyboard
 * shortcuts call the same methods.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.CursorUtils;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.swing.StandardDialog;
import com.branolio.common.view.PagedXhtmlPanel;
import com.branolio.common.fileformat.FileTemplateRenderer;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.template.Models;
import com.branolio.util.FileTypes;
import com.branolio.util.SystemUtilities;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import freemarker.template.Template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.resource.XMLResource;
import org.xhtmlrenderer.simple.FSScrollPane;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;

/**
 * This dialog allows one to edit report template.
 */
public class TemplateEditorDialog extends StandardDialog {
	private static Logger logger = LoggerFactory.getLogger(TemplateEditorDialog.class.getName());

	/**
	 * Scroll container for previewPane; refreshPreview reads and restores its vertical scroll
	 * position around each document swap.
	 */
	private FSScrollPane previewScrollPane;
	private XHTMLPanel previewPane;
	/**
	 * Holds the editable template source; its isChanged state drives the title marker and the save
	 * prompts.
	 */
	private InvoiceTemplatePanel templatePanel;

	private Invoice invoice;

	/**
	 * File the editor is bound to; null for a new template, in which case saveTemplate falls back
	 * to Save As and the title shows no path.
	 */
	private File templateFile;

	/**
	 * Incremented by each refreshPreview call; every render keeps its own number and drops its
	 * result when a newer call has been made since. The checks run on the event thread through
	 * invokeLater.
	 */
	private int previewGeneration;

	public TemplateEditorDialog(Window owner, Invoice invoice, File templateFile) {
		super(owner, I18nSupport.getString("template.editor"), true); //$NON-NLS-1$
		this.invoice = invoice;

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add("Center", createContentPanel()); //$NON-NLS-1$

		// Shortcuts are bound before any content loads so they work as soon as the dialog is
		// shown.
		this.registerKeyBindings();

		// The first render uses the panel's initial content; loadTemplate renders again once a
		// file is loaded, and the generation check discards the first result if it has not been
		// shown yet.
		this.refreshPreview();

		// A failure to load is only logged, so the dialog still opens.
		try {
			this.loadTemplate(templateFile);
		} catch (Exception e) {
			logger.warn("Cannot open template file: " + templateFile.getAbsolutePath(), e);
		}
	}

	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		// Template source on the left, preview on the right; continuous layout redraws both sides
		// while the divider is dragged.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createTemplatePanel(), createPreviewPane());
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		splitPane.setContinuousLayout(true);

		panel.add(createToolbar(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(splitPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		return panel;
	}

	/**
	 * Creates the component used to preview template.
	 * 
	 * @return new instance
	 */
	private JComponent createPreviewPane() {
		previewPane = new PagedXhtmlPanel();

		SharedContext context = previewPane.getSharedContext();
		context.setPrint(true);
		context.setInteractive(false);

		previewScrollPane = new FSScrollPane(previewPane);

		// autocompute best size
		previewScrollPane.setPreferredSize(new Dimension(
				(int) (previewPane.getSharedContext().getDPI() * PageSize.A4.getWidth(PageOrientation.Portrait)) + 30,
				0));

		return previewScrollPane;
	}

	private JPanel createTemplatePanel() {
		templatePanel = new InvoiceTemplatePanel();
		// Follows the panel's "changed" property so the title's " * " marker tracks unsaved edits
		// as they happen.
		templatePanel.addPropertyChangeListener("changed", new PropertyChangeListener() { //$NON-NLS-1$

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateTitle();
			}
		});

		return templatePanel;
	}

	/**
	 * The title shows " * " when there are unsaved changes, followed by the bound file's absolute
	 * path; with no file, only the marker follows the editor name.
	 */
	private void updateTitle() {
		boolean modified = templatePanel.isChanged();

		if (templateFile != null) {
			setTitle(I18nSupport.getString("template.editor") + " - " + (modified ? " * " : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ templateFile.getAbsolutePath());
		} else {
			setTitle(I18nSupport.getString("template.editor") + (modified ? " * " : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private JComponent createToolbar() {
		JButton neButton = SwingUtils.createToolButton(I18nSupport.getString("common.action.new"), //$NON-NLS-1$
				IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-document-20dp.svg", 20, //$NON-NLS-1$
						Color.decode("#258bcd")), //$NON-NLS-1$
				e -> newTemplate());

		JButton openButton = SwingUtils.createToolButton(I18nSupport.getString("common.action.open"), //$NON-NLS-1$
				IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-folder-open-20dp.svg", //$NON-NLS-1$
						20, Color.decode("#dab979")), //$NON-NLS-1$
				e -> openTemplate());

		JButton saveButton = SwingUtils.createToolButton(I18nSupport.getString("common.action.save"), //$NON-NLS-1$
				IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-save-20dp.svg", 20, //$NON-NLS-1$
						Color.decode("#8956a2")), //$NON-NLS-1$
				e -> saveTemplate());

		JButton saveAsButton = SwingUtils.createToolButton(
				I18nSupport.getString("common.action.save_as"), //$NON-NLS-1$
				IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-save-edit-20dp.svg", 20, //$NON-NLS-1$
						Color.decode("#8956a2")), //$NON-NLS-1$
				e -> saveTemplateAs());

		JButton refreshButton = SwingUtils.createToolButton(
				I18nSupport.getString("common.action.update"), //$NON-NLS-1$
				IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-refresh-20dp.svg", 20, //$NON-NLS-1$
						Color.decode("#258bcd")), //$NON-NLS-1$
				e -> refreshPreview());

		JButton helpButton = SwingUtils.createToolButton(I18nSupport.getString("help"), //$NON-NLS-1$
				IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-question-circle-20dp.svg", 20), //$NON-NLS-1$
				e -> showHelp());

		JComponent bar = SwingUtils.createToolBar();
		// Buttons sit in the odd columns 1 to 9 with 2dlu gaps, and the growing gap in column 10
		// pushes Help to the right edge.
		bar.setLayout(new FormLayout("pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 4dlu:grow, pref", //$NON-NLS-1$
				"center:pref:grow")); //$NON-NLS-1$
		bar.add(neButton, new CellConstraints(1, 1));
		bar.add(openButton, new CellConstraints(3, 1));
		bar.add(saveButton, new CellConstraints(5, 1));
		bar.add(saveAsButton, new CellConstraints(7, 1));
		bar.add(refreshButton, new CellConstraints(9, 1));
		bar.add(helpButton, new CellConstraints(11, 1));

		return bar;
	}

	/**
	 * Binds keys to actions.
	 */
	private void registerKeyBindings() {
		// WHEN_IN_FOCUSED_WINDOW on the root pane makes the shortcuts work whichever component
		// inside the dialog has focus, including the text editor.
		InputMap inputMap = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = this.getRootPane().getActionMap();

		// The menu shortcut mask is Ctrl on most platforms and Command on macOS, so N, O, S and R
		// follow the platform's convention.
		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"NEW_ACTION_KEY"); //$NON-NLS-1$
		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"OPEN_ACTION_KEY"); //$NON-NLS-1$
		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"SAVE_ACTION_KEY"); //$NON-NLS-1$
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "HELP_ACTION_KEY"); //$NON-NLS-1$

		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"UPDATE_ACTION_KEY"); //$NON-NLS-1$
		if (SystemUtils.IS_OS_WINDOWS) {
			// also map F5 keys because it's usually used for refresh on windows
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "UPDATE_ACTION_KEY"); //$NON-NLS-1$
		}

		actionMap.put("NEW_ACTION_KEY", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				newTemplate();
			}
		});
		actionMap.put("OPEN_ACTION_KEY", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				openTemplate();
			}
		});
		actionMap.put("SAVE_ACTION_KEY", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				saveTemplate();
			}
		});
		actionMap.put("UPDATE_ACTION_KEY", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshPreview();
			}
		});
		actionMap.put("HELP_ACTION_KEY", new AbstractAction() { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent e) {
				showHelp();
			}
		});
	}

	/**
	 * Opens the file and handles users input in case the file is not a template
	 * one.
	 * 
	 * @throws Exception
	 */
	private void loadTemplate(File file) throws Exception {
		// A null file resets the panel to an empty template and, further down, unbinds
		// templateFile.
		if (file == null) { // empty file

			templatePanel.reset();

		} else if (InvoiceTemplatePanel.canOpenFile(file)) {

			templatePanel.open(file);

		} else { // cannot be opened by the editor

			// A file the panel cannot open only gets a warning with a single Close choice and an
			// early return, leaving templateFile, the title and the preview unchanged.
			JOptionPane.showOptionDialog(this, I18nSupport.getString("template.open.message"), //$NON-NLS-1$
					I18nSupport.getString("common.action.open"), //$NON-NLS-1$
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
					new Object[] { I18nSupport.getString("common.action.close") }, null); //$NON-NLS-1$
			return;

		}

		// templateFile is set only after a reset or a successful open, so it names the source of
		// what the panel holds.
		this.templateFile = file;

		updateTitle();

		refreshPreview();
	}

	private void newTemplate() {
		// Yes saves first and aborts if the save fails or is cancelled, No discards the edits, and
		// Cancel or closing the prompt (anything other than NO_OPTION) aborts.
		if (templatePanel.isChanged()) {
			int res = JOptionPane.showConfirmDialog(this, I18nSupport.getString("template.save.message"), //$NON-NLS-1$
					I18nSupport.getString("template.editor"), JOptionPane.YES_NO_CANCEL_OPTION, //$NON-NLS-1$
					JOptionPane.QUESTION_MESSAGE);

			if (res == JOptionPane.YES_OPTION) {
				if (!saveTemplate()) {
					return;
				}
			} else if (res != JOptionPane.NO_OPTION) {
				return;
			}
		}

		try {
			this.loadTemplate(null);
		} catch (Exception e) {
			logger.warn("Cannot create a new template.", e); //$NON-NLS-1$
		}
	}

	private void openTemplate() {
		// check if current template was changed
		if (templatePanel.isChanged()) {
			// Same save prompt as newTemplate: Yes must save successfully, No discards, and
			// anything else keeps the current template.
			int res = JOptionPane.showConfirmDialog(this, I18nSupport.getString("template.save.message"), //$NON-NLS-1$
					I18nSupport.getString("template.editor"), JOptionPane.YES_NO_CANCEL_OPTION, //$NON-NLS-1$
					JOptionPane.QUESTION_MESSAGE);

			if (res == JOptionPane.YES_OPTION) {
				if (!saveTemplate()) {
					return;
				}
			} else if (res != JOptionPane.NO_OPTION) {
				return;
			}
		}

		File dir = Repository.getInstance().getInvoiceTemplatesFolder();
		List acceptedFileTypes = new ArrayList<>();
		acceptedFileTypes.add(FileTypes.htmlType);
		// Offers HTML files from the invoice templates folder; a null result leaves the editor
		// untouched.
		File file = FileChooser.getOpenFile(this, I18nSupport.getString("common.action.open"), //$NON-NLS-1$
				I18nSupport.getString("common.action.open"), dir, acceptedFileTypes); //$NON-NLS-1$

		if (file != null) {
			try {
				loadTemplate(file);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this,
						I18nSupport.getStringWithFormat("common.message.error", //$NON-NLS-1$
								new Object[] { e.getMessage() }),
						I18nSupport.getString("common.action.open"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				logger.warn("Failed to open the template", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns true only when a file was written; with no bound file it defers to saveTemplateAs.
	 * Callers such as newTemplate and closeHandler abort when it returns false, and errors are
	 * shown and logged here.
	 */
	private boolean saveTemplate() {
		if (templateFile != null) {
			try {
				saveToFile(templateFile);

				return true;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this,
						I18nSupport.getStringWithFormat("common.message.error", //$NON-NLS-1$
								new Object[] { e.getMessage() }),
						I18nSupport.getString("common.action.save"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				logger.warn("Failed to save the template", e); //$NON-NLS-1$
			}
		} else {
			return saveTemplateAs();
		}

		return false;
	}

	private boolean saveTemplateAs() {
		File dir = Repository.getInstance().getInvoiceTemplatesFolder();
		List acceptedFileTypes = new ArrayList<>();
		acceptedFileTypes.add(FileTypes.htmlType);
		// A null result from the chooser skips saving and returns false, which the save prompts
		// treat as a cancel.
		File file = FileChooser.getSaveAsFile(this, I18nSupport.getString("common.action.save_as"), //$NON-NLS-1$
				I18nSupport.getString("common.action.save"), //$NON-NLS-1$
				dir, acceptedFileTypes);

		if (file != null) {
			try {
				// After writing, the new file is loaded back so templateFile, the title and the
				// preview switch to it; saveToFile has already re-rendered once before the rebind.
				saveToFile(file);
				loadTemplate(file);

				return true;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this,
						I18nSupport.getStringWithFormat("common.message.error", //$NON-NLS-1$
								new Object[] { e.getMessage() }),
						I18nSupport.getString("common.action.save_as"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				logger.warn("Failed to save the template", e); //$NON-NLS-1$
			}
		}

		return false;
	}

	private void saveToFile(File file) throws Exception {
		templatePanel.save(file);

		// updateTitle runs after the write, so the marker reflects the panel's changed state after
		// saving.
		updateTitle();

		refreshPreview();
	}

	protected void refreshPreview() {
		// The source is read on the calling thread before the worker starts, so edits typed during
		// rendering do not affect this render.
		final String source = templatePanel.getTemplate();
		// Example: two quick calls make previewGeneration 2; if the first render finishes last,
		// its generation of 1 no longer matches and its document is not shown.
		final int generation = ++previewGeneration;
		// A new thread per call keeps FreeMarker processing and XML parsing off the event thread;
		// every Swing change goes back through invokeLater.
		Thread dt = new Thread(new Runnable() {
			@Override
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						CursorUtils.showWaitCursor(previewPane);
					}
				});

				StringWriter out = new StringWriter();
				try {
					Object model = Models.getModel(invoice);
					// The template is compiled from the edited text rather than from a file, so
					// its loading directory is set to the templates folder for FreeMarker includes
					// and imports to resolve there.
					Template freeTemplate = FileTemplateRenderer.createHtmlTemplate(new StringReader(source));
					freeTemplate
							.getConfiguration()
							.setDirectoryForTemplateLoading(Repository.getInstance().getInvoiceTemplatesFolder());
					FileTemplateRenderer.processToWriter(model, freeTemplate, invoice.getClient().getActualLocale(),
							out);
				} catch (Exception ex) {
					// On failure the partial output is thrown away and replaced by the escaped
					// error message, which then takes the same parse-and-show path as a normal
					// result.
					out = new StringWriter();
					out.write(formatErrorMessage(ex));
					logger.error("Failed to generate template from metatemplate", ex); //$NON-NLS-1$
				}

				try {
					// The rendered text must parse as XML; if it does not, the catch below shows
					// the parse error instead.
					XMLResource r = XMLResource.load(new StringReader(out.toString()));
					final Document doc = r.getDocument();
					// The templates folder URL is the base against which relative links such as
					// images and stylesheets in the document resolve.
					final String meta = Repository.getInstance().getInvoiceTemplatesFolder().toURI().toURL()
							.toString();

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if (generation != previewGeneration) {
								return;
							}
							// The scroll position is kept across the document swap so that a
							// re-render after an edit stays at the same place, and the panel is
							// hidden while the new document is laid out.
							int value = previewScrollPane.getVerticalScrollBar().getValue();
							previewPane.setVisible(false);
							previewPane.setDocument(doc, meta);
							previewScrollPane.getVerticalScrollBar().setValue(value);
							previewPane.setVisible(true);
						}
					});
				} catch (final Exception ex) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if (generation == previewGeneration) {
								// A stale error is only logged; the current one replaces the
								// preview with the error text, passed through the XHTML namespace
								// handler.
								previewPane.setDocumentFromString(formatErrorMessage(ex), "", new XhtmlNamespaceHandler()); //$NON-NLS-1$
							}
							logger.error("Failed to view the template", ex); //$NON-NLS-1$
						}
					});
				}

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Only the newest render clears the wait cursor, so an older thread
						// finishing early does not end it while the latest is still running.
						if (generation == previewGeneration) {
							CursorUtils.hideWaitCursor(previewPane);
						}
					}
				});
			}
		});
		dt.start();
	}

	/**
	 * Opens the template user guide.
	 */
	private void showHelp() {
		try {
			// A failure to open the guide is only logged; the editor stays usable.
			SystemUtilities.openHelpFile("template-guide-editor.html"); //$NON-NLS-1$
		} catch (Exception e) {
			logger.warn("Can't open the templates guide", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Same save prompt as newTemplate; the dialog is disposed only after No or a successful save,
	 * otherwise it stays open with the edits intact.
	 */
	@Override
	protected void closeHandler() {
		// check if current template was changed
		if (this.templatePanel.isChanged()) {
			int res = JOptionPane.showConfirmDialog(this, I18nSupport.getString("template.save.message"), //$NON-NLS-1$
					I18nSupport.getString("template.editor"), JOptionPane.YES_NO_CANCEL_OPTION, //$NON-NLS-1$
					JOptionPane.QUESTION_MESSAGE);

			if (res == JOptionPane.YES_OPTION) {
				if (!saveTemplate()) {
					return;
				}
			} else if (res != JOptionPane.NO_OPTION) {
				return;
			}
		}
		
		this.dispose();
	}

	/**
	 * The message is HTML-escaped because the result is parsed as XHTML; a raw "<" or "&" from the
	 * exception text would otherwise break parsing of the error page itself.
	 */
	private static String formatErrorMessage(Exception e) {
		return I18nSupport.getStringWithFormat("template.error", //$NON-NLS-1$
				new Object[] { StringEscapeUtils.escapeHtml(e.getMessage()) });
	}
}
