/*
 * Modal dialog for editing an invoice template, with the editor panel on the left and, on the
 * right, a rendered preview of the template applied to one invoice. Toolbar labels and keyboard
 * shortcuts call the same new, open, save, save-as, refresh, help and close methods. Opening and
 * saving both go through openTemplate or saveToFile, which record the current file, retitle the
 * window and start a preview render. Each render runs on its own thread and hands its result back
 * to the event thread, where a shared generation counter lets only the newest render replace the
 * pane or clear the busy cursor. New, open and close first offer to save unsaved edits, and stop
 * if the user cancels or the save fails.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.export.TemplateDocumentWriter;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.BusyCursor;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.IconCache;
import com.branolio.data.Invoice;
import com.branolio.repository.Repository;
import com.branolio.template.Models;
import com.branolio.util.FileFormats;
import com.branolio.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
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
 * Keeps the invoice that every preview is rendered against, plus the file being edited, and
 * extends the base dialog so that closing goes through the overridden cancel.
 */
public class TemplateEditorDialog extends BaseDialog {
    private static Logger logger = LoggerFactory.getLogger(TemplateEditorDialog.class.getName());

    private FSScrollPane previewScroll;
    private XHTMLPanel previewPane;
    private InvoiceTemplatePanel templatePanel;
    private Invoice invoice;
    /**
     * Null while the template has never been saved or was just reset; save then falls back to the
     * save-as chooser.
     */
    private File templateFile;
    // Numbers each preview render so that only the newest one updates the pane.
    private final AtomicInteger previewGeneration = new AtomicInteger();

    /**
     * The layout is built before the key bindings and the first preview, so that templatePanel,
     * previewPane and previewScroll exist when refreshPreview runs. Opening the file starts a
     * second render that supersedes the first. If opening fails, the error is only logged and the
     * dialog stays on whatever the panel already holds.
     */
    public TemplateEditorDialog(Frame owner, Invoice invoice, File file) {
        super(owner, I18nSupport.getString("template.editor"), true);

        this.invoice = invoice;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(BorderLayout.CENTER, buildMainPanel());

        registerKeyBindings();
        refreshPreview();

        try {
            openTemplate(file);
        } catch (Exception e) {
            logger.warn("Cannot open template file: " + file.getAbsolutePath(), e);
        }
    }

    /**
     * The toolbar spans both columns of row 0. In row 1 the editor has weightx 0, so it keeps its
     * preferred width, while the preview has weightx 1 and takes all spare width; both rows
     * stretch vertically.
     */
    protected JPanel buildMainPanel() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());

        mainPanel.add(createToolBar(), new GridBagConstraints(0, 0, 2, 1, 1,
                0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(createEditorPanel(), new GridBagConstraints(0, 1, 1, 1, 0,
                1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(createPreviewPane(), new GridBagConstraints(1, 1, 1, 1,
                1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));

        return mainPanel;
    }

    /**
     * Renders the preview as print output in a centred paged view with no interaction.
     */
    private JComponent createPreviewPane() {
        previewPane = new XHTMLPanel();
        previewPane.setOpaque(true);
        previewPane.setCenteredPagedView(true);
        SharedContext shared = previewPane.getSharedContext();
        shared.getTextRenderer().setSmoothingThreshold(8);
        shared.setPrint(true);
        shared.setInteractive(false);

        previewScroll = new FSScrollPane(previewPane);
        // wide enough for a portrait A4 page plus the scroll bar
        previewScroll.setPreferredSize(new Dimension((int) (previewPane.getSharedContext().getDPI() * PaperSize.A4.getWidthInches(PageOrientation.Portrait)) + 30, 0));

        return previewScroll;
    }

    private JPanel createEditorPanel() {
        templatePanel = new InvoiceTemplatePanel();
        // The panel fires a "changed" property whenever its dirty state flips, and the title is
        // rebuilt so an asterisk marks unsaved edits.
        templatePanel.addPropertyChangeListener("changed", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateTitle();
            }
        });

        return templatePanel;
    }

    /**
     * With a file and unsaved edits the title reads "<title> -  * /path/a.html". Without a file
     * and with no edits it is just "<title>".
     */
    private void updateTitle() {
        boolean changed = templatePanel.isChanged();
        if (templateFile != null) {
            setTitle(I18nSupport.getString("template.editor") + " - " +
                    (changed ? " * " : "") + templateFile.getAbsolutePath());
        } else {
            setTitle(I18nSupport.getString("template.editor") +
                    (changed ? " * " : ""));
        }
    }

    /**
     * Each entry is a clickable label wrapping an action, separated from the next by a 10-pixel
     * strut. The glue before help pushes help and close to the right edge. Icons are loaded
     * through the system class loader from classpath image paths.
     */
    private JPanel createToolBar() {
        JPanel toolbar = new JPanel();
        toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.LINE_AXIS));

        toolbar.add(createToolButton(new AbstractAction(I18nSupport.getString("common.action.new"),
                IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/document--plus.png"))) {
            public void actionPerformed(ActionEvent e) {
                newTemplate();
            }
        }));
        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(createToolButton(new AbstractAction(I18nSupport.getString("common.action.open"),
                IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/folder-open-document.png"))) {
            public void actionPerformed(ActionEvent e) {
                openTemplateChooser();
            }
        }));
        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(createToolButton(new AbstractAction(I18nSupport.getString("common.action.save"),
                IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/disk.png"))) {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        }));
        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(createToolButton(new AbstractAction(I18nSupport.getString("common.action.save_as"),
                IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/disk--pencil.png"))) {
            public void actionPerformed(ActionEvent e) {
                saveAs();
            }
        }));
        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(createToolButton(new AbstractAction(I18nSupport.getString("common.action.update"),
                IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/arrow-circle-315.png"))) {
            public void actionPerformed(ActionEvent e) {
                refreshPreview();
            }
        }));
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(createToolButton(new AbstractAction(I18nSupport.getString("help"),
                IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/lifebuoy.png"))) {
            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        }));
        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(createToolButton(new AbstractAction(I18nSupport.getString("common.action.close"),
                IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/control-power.png"))) {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        }));

        return toolbar;
    }

    private void registerKeyBindings() {
        // Bindings go on the root pane with WHEN_IN_FOCUSED_WINDOW, so they fire even while the
        // editor has focus. Each input-map key string must match an action-map entry below.
        InputMap im = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap am = getRootPane().getActionMap();

        // The menu shortcut mask is Ctrl on most platforms and Command on macOS. Save-as and close
        // have no key binding here.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "NEW_ACTION_KEY");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "OPEN_ACTION_KEY");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "SAVE_ACTION_KEY");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "HELP_ACTION_KEY");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "UPDATE_ACTION_KEY");
        // F5 is an extra refresh key on Windows only; both strokes map to the same action.
        if (SystemUtils.IS_OS_WINDOWS) im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "UPDATE_ACTION_KEY");

        am.put("NEW_ACTION_KEY", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                newTemplate();
            }
        });
        am.put("OPEN_ACTION_KEY", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                openTemplateChooser();
            }
        });
        am.put("SAVE_ACTION_KEY", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        am.put("UPDATE_ACTION_KEY", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                refreshPreview();
            }
        });
        am.put("HELP_ACTION_KEY", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });
    }

    /**
     * Builds a label rather than a button, using the action's NAME and SMALL_ICON. A click calls
     * actionPerformed with a null event, so the wrapped actions must not read their event; none
     * here do.
     */
    private static JLabel createToolButton(final AbstractAction action) {
        JLabel btn = new JLabel(action.getValue(Action.NAME).toString(),
                (Icon) action.getValue(Action.SMALL_ICON), SwingConstants.LEFT);
        btn.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                action.actionPerformed(null);
            }
        });

        return btn;
    }

    /**
     * A null file resets the panel to a blank template. A file the panel refuses triggers a
     * warning with a single close choice and returns early, leaving templateFile, the title and
     * the preview unchanged.
     */
    private void openTemplate(File file) throws Exception {
        if (file == null) {
            templatePanel.reset();
        } else {
            if (!InvoiceTemplatePanel.canOpenFile(file)) {
                JOptionPane.showOptionDialog(this, I18nSupport.getString("template.open.message"),
                        I18nSupport.getString("common.action.open"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null, new Object[]{I18nSupport.getString("common.action.close")},
                        null);
                return;
            }
            // If this throws, the exception reaches the caller before templateFile is reassigned,
            // so the previous file stays current.
            templatePanel.open(file);
        }
        templateFile = file;
        updateTitle();
        refreshPreview();
    }

    /**
     * Yes saves first and stops if that save fails or its chooser is cancelled. No discards the
     * edits. Cancel stops. Closing the prompt returns CLOSED_OPTION, which matches neither branch
     * and so proceeds like No.
     */
    private void newTemplate() {
        if (templatePanel.isChanged()) {
            int ret = JOptionPane.showConfirmDialog(this, I18nSupport.getString("template.save.message"),
                    I18nSupport.getString("template.editor"),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (ret == JOptionPane.YES_OPTION) {
                if (!save()) return;
            } else if (ret == JOptionPane.CANCEL_OPTION) {
                return;
            }
        }

        try {
            openTemplate(null);
        } catch (Exception e) {
            logger.warn("Cannot create a new template.", e);
        }
    }

    /**
     * Uses the same save prompt as newTemplate. The chooser starts in the repository's template
     * folder and shows only HTML files. A null result means the user cancelled and nothing
     * changes, even if the edits were just discarded with No.
     */
    private void openTemplateChooser() {
        if (templatePanel.isChanged()) {
            int ret = JOptionPane.showConfirmDialog(this, I18nSupport.getString("template.save.message"),
                    I18nSupport.getString("template.editor"),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (ret == JOptionPane.YES_OPTION) {
                if (!save()) return;
            } else if (ret == JOptionPane.CANCEL_OPTION) {
                return;
            }
        }

        File initialDir = Repository.getInstance().getInvoiceTemplatesFolder();
        List filters = new ArrayList<>();
        filters.add(FileFormats.HTML_FORMAT);
        File file = FileChooser.getOpenFile(this, I18nSupport.getString("common.action.open"),
                I18nSupport.getString("common.action.open"), initialDir, filters);
        if (file != null) {
            try {
                openTemplate(file);
            } catch (Exception e) {
                // The exception message is shown to the user and also logged; the editor keeps its
                // previous content.
                JOptionPane.showMessageDialog(this, I18nSupport.getStringWithFormat("common.message.error", new Object[]{e.getMessage()}),
                        I18nSupport.getString("common.action.open"), JOptionPane.ERROR_MESSAGE);
                logger.warn("Failed to open the template", e);
            }
        }
    }

    /**
     * Returns whether the content was written, which new, open and close use to decide whether to
     * continue. With no current file it delegates to saveAs, which can return false because the
     * chooser was cancelled.
     */
    private boolean save() {
        if (templateFile != null) {
            try {
                saveToFile(templateFile);
                return true;
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, I18nSupport.getStringWithFormat("common.message.error", new Object[]{e.getMessage()}),
                        I18nSupport.getString("common.action.save"), JOptionPane.ERROR_MESSAGE);
                logger.warn("Failed to save the template", e);
                return false;
            }
        } else {
            return saveAs();
        }
    }

    /**
     * After writing, the file is reopened so it becomes templateFile and the panel reloads from
     * disk. If the write succeeds but the reopen throws, the error is reported and false is
     * returned even though the file exists.
     */
    private boolean saveAs() {
        File initialDir = Repository.getInstance().getInvoiceTemplatesFolder();
        List filters = new ArrayList<>();
        filters.add(FileFormats.HTML_FORMAT);
        File file = FileChooser.getSaveAsFile(this, I18nSupport.getString("common.action.save_as"),
                I18nSupport.getString("common.action.save"), initialDir, filters);
        if (file != null) {
            try {
                saveToFile(file);
                openTemplate(file);
                return true;
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, I18nSupport.getStringWithFormat("common.message.error", new Object[]{e.getMessage()}),
                        I18nSupport.getString("common.action.save_as"), JOptionPane.ERROR_MESSAGE);
                logger.warn("Failed to save the template", e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The title and preview are refreshed only after the panel has written the file, so a failed
     * write leaves both as they were.
     */
    private void saveToFile(File file) throws Exception {
        templatePanel.save(file);
        updateTitle();
        refreshPreview();
    }

    /**
     * The generation is taken on the calling thread before the worker starts. If two calls give
     * generations 1 and 2 and render 1 finishes last, render 1 sees 2 as current and discards its
     * result. The template text is read from the panel on the worker thread.
     */
    protected void refreshPreview() {
        final int generation = previewGeneration.incrementAndGet();
        new Thread(new Runnable() {
            public void run() {
                // Every render shows the wait cursor, but only the newest hides it. Because the
                // newest always finishes eventually, the cursor clears once that render is done.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        BusyCursor.showWaitCursor(previewPane);
                    }
                });
                String meta = templatePanel.getTemplate();
                StringWriter html = new StringWriter();
                try {
                    // Expands the template with the invoice's model in the client's locale,
                    // writing HTML into the buffer.
                    TemplateDocumentWriter.process(Models.getModel(invoice), TemplateDocumentWriter.buildHtmlTemplate(new StringReader(meta)), invoice.getClient().getActualLocale(), html);
                } catch (Exception e) {
                    // A fresh writer drops any partial output, so the preview shows only the
                    // escaped error page.
                    html = new StringWriter();
                    html.write(formatErrorHtml(e));
                    logger.error("Failed to generate template from metatemplate", e);
                }

                try {
                    // The text must parse as XML. A template whose output is not well-formed lands
                    // in the catch below and is shown as an error page. The base URL is the
                    // template folder, so relative images and stylesheets resolve there.
                    final Document document = XMLResource.load(new StringReader(html.toString())).getDocument();
                    final String baseUrl = Repository.getInstance().getInvoiceTemplatesFolder().toURI().toURL().toString();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // A newer render has started since this one, so its document is
                            // dropped.
                            if (generation != previewGeneration.get()) return;
                            // Reads the scroll offset before swapping documents and restores it
                            // afterwards, so refreshing does not jump the view back to the top.
                            int currentScroll = previewScroll.getVerticalScrollBar().getValue();
                            previewPane.setVisible(false);
                            previewPane.setDocument(document, baseUrl);
                            previewScroll.getVerticalScrollBar().setValue(currentScroll);
                            previewPane.setVisible(true);
                        }
                    });
                } catch (final Exception e) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (generation != previewGeneration.get()) return;
                            // The error page is set with an empty base URL, since it has no
                            // relative resources.
                            previewPane.setDocumentFromString(formatErrorHtml(e), "", new XhtmlNamespaceHandler());
                            logger.error("Failed to view the template", e);
                        }
                    });
                }

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (generation == previewGeneration.get()) BusyCursor.hideWaitCursor(previewPane);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the bundled editor guide by file name. A failure is only logged, and the dialog keeps
     * running.
     */
    private void showHelp() {
        try {
            SystemUtilities.openHelpFile("template-guide-editor.html");
        } catch (Exception e) {
            logger.warn("Can't open the templates guide", e);
        }
    }

    /**
     * Runs from the toolbar's close label and from the base dialog's own close path. It uses the
     * same save prompt as newTemplate and disposes only when the prompt did not stop it.
     */
    @Override
    protected void cancel() {
        if (templatePanel.isChanged()) {
            int ret = JOptionPane.showConfirmDialog(this, I18nSupport.getString("template.save.message"),
                    I18nSupport.getString("template.editor"),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (ret == JOptionPane.YES_OPTION) {
                if (!save()) return;
            } else if (ret == JOptionPane.CANCEL_OPTION) {
                return;
            }
        }

        dispose();
    }

    /**
     * Escapes the exception message before placing it in the localized error page, so markup
     * characters in it are shown literally and do not break the XHTML. For example, "bad <tag>"
     * becomes "bad &lt;tag&gt;".
     */
    private static String formatErrorHtml(Exception e) {
        return I18nSupport.getStringWithFormat("template.error", new Object[]{StringEscapeUtils.escapeHtml(e.getMessage())});
    }
}
