/*
 * A modal Swing dialog base that previews a report by rendering the chosen template file into a
 * paged XHTML panel. Refresh, print and export are reachable from a toolbar, from keyboard
 * shortcuts and, for export, from an in-document "#export" link. Subclasses supply the template
 * files, a settings panel, the data model and the export behaviour. The constructor builds the
 * content panel, then fills the template list, then binds keys. The subclass hooks
 * createSettingsPanel and getTemplates therefore run inside the superclass constructor, before any
 * subclass field initializers have run.
 */
package com.branolio.template;

import com.branolio.common.I18nSupport;
import com.branolio.common.fileformat.DocumentPrintable;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.swing.StandardDialog;
import com.branolio.common.view.PagedXhtmlPanel;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.simple.FSScrollPane;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.swing.BasicPanel;
import org.xhtmlrenderer.swing.FSMouseListener;
import org.xhtmlrenderer.swing.LinkListener;
import org.xhtmlrenderer.util.Configuration;

public abstract class AbstractReportDialog extends StandardDialog {

	protected static Logger log = LoggerFactory.getLogger(AbstractReportDialog.class.getName());

	protected XHTMLPanel browser;
	/**
	 * This class never assigns templatesList, yet loadTemplates dereferences it right after
	 * createContentPanel. The only subclass hook called before that point is createSettingsPanel.
	 * Refresh and print cast the selected entry to File.
	 */
	protected JList templatesList;

	public AbstractReportDialog(Frame owner, String title) {
		super(owner, title, true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.CENTER, createContentPanel());
		loadTemplates();
		registerKeyBindings();
	}

	private void loadTemplates() {
		List<File> templates = getTemplates();

		DefaultListModel listModel = new DefaultListModel();
		for (File template : templates) {
			listModel.addElement(template);
		}
		templatesList.setModel(listModel);
		// If there are no templates, JList ignores the out-of-range index and nothing is selected.
		// getSelectedValue then returns null on a later refresh or print.
		templatesList.setSelectedIndex(0);
	}

	protected abstract List<File> getTemplates();

	private void registerKeyBindings() {
		// WHEN_IN_FOCUSED_WINDOW lets these keys fire whichever child component has focus.
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
	    ActionMap actionMap = getRootPane().getActionMap();
		// The menu shortcut mask is Ctrl on most platforms and Command on macOS. Both this
		// combination and F5 map to the same update action.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "UPDATE_ACTION_KEY");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "UPDATE_ACTION_KEY");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "PRINT_ACTION_KEY");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "EXPORT_ACTION_KEY");
		actionMap.put("UPDATE_ACTION_KEY", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				refreshHandler();
			}
		});
		actionMap.put("EXPORT_ACTION_KEY", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				exportHandler();
			}
		});
		actionMap.put("PRINT_ACTION_KEY", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				printReport();
			}
		});
	}

	private void printReport() {
		// Queues the work on the event dispatch thread, so it runs after the current event.
		// printDialog and print then block that thread until they finish.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					PrinterJob printerJob = PrinterJob.getPrinterJob();
					// Builds the pages from the document currently rendered in the browser, and
					// passes along the selected template's parent directory.
					printerJob.setPageable(DocumentPrintable.createPageable("Branolio 4.0-beta4", browser.getDocument(), ((File) templatesList.getSelectedValue()).getParentFile()));
					printerJob.setJobName("report");
					// Printing happens only if the user confirms the dialog; cancelling does
					// nothing.
					if (printerJob.printDialog())
						printerJob.print();
				} catch (Throwable t) {
					JOptionPane.showMessageDialog(AbstractReportDialog.this, I18nSupport.getStringWithFormat("common.message.error", new Object [] { t.getMessage() }),
							getTitle(), JOptionPane.ERROR_MESSAGE);
					log.error("Failed to print report", t);
				}
			}
		});
	}

	protected abstract void exportHandler();

	protected JPanel createContentPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// The toolbar spans both columns of row 0 and stretches horizontally. The settings panel
		// sits in column 0 and fills only vertically, while the browser takes all the extra space
		// because its weights are 1.0.
		panel.add(createToolbar(), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		panel.add(createSettingsPanel(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(createBrowserPane(), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		return panel;
	}
    
    private JScrollPane createBrowserPane() {
		browser = new PagedXhtmlPanel();
		SharedContext sharedContext = browser.getSharedContext();
		// Lays the document out as paged and non-interactive, using the same browser document that
		// printReport sends to the printer.
		sharedContext.setPrint(true);
		sharedContext.setInteractive(false);
		// The flag counts as true when it is not set. In that case every stock LinkListener is
		// removed, so ordinary link clicks do nothing.
		if (Configuration.isTrue("xr.use.listeners", true)) {
            // Replace the default link handling with the export anchor listener below
            List listeners = browser.getMouseTrackingListeners();
            for (Iterator i = listeners.iterator(); i.hasNext(); ) {
                FSMouseListener ml = (FSMouseListener)i.next();
                if (ml instanceof LinkListener) {
                	browser.removeMouseTrackingListener(ml);
                }
            }
        }
        
		browser.addMouseTrackingListener(new LinkListener() {
			@Override
			public void linkClicked(BasicPanel panel, String uri) {
				// Only the exact "#export" link triggers anything; any other URI is ignored.
				if (uri.equals("#export")) {
					exportHandler();
				}
			}
		});
		FSScrollPane browserScroll = new FSScrollPane(browser);
		browserScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		return browserScroll;
	}

	private JComponent createToolbar() {
		// Toolbar
		JButton refreshButton = SwingUtils.createToolButton(
				I18nSupport.getString("common.action.update"),
				IconFactory.getInstance().loadIconColored("com/branolio/ui/images/branolio-icons-refresh-20dp.svg", 20, Color.decode("#258bcd")),
				event -> refreshHandler());
		JButton exportButton = SwingUtils.createToolButton(I18nSupport.getString("common.action.export"), IconFactory.getInstance().loadIcon(
				"com/branolio/ui/images/branolio-icons-document-20dp.svg", 20), event -> exportHandler());
		JButton printButton = SwingUtils.createToolButton(I18nSupport.getString("common.action.print"), IconFactory.getInstance().loadIcon(
				"com/branolio/ui/images/branolio-icons-print-20dp.svg", 20), event -> printReport());

		JComponent toolBar = SwingUtils.createToolBar();
		// The columns place refresh on the left; the growing 4dlu gap pushes print and export to
		// the right edge, 2dlu apart.
		toolBar.setLayout(new FormLayout("pref, 4dlu:grow, pref, 2dlu, pref", "center:pref:grow"));
		toolBar.add(refreshButton, new CellConstraints(1, 1));
		toolBar.add(printButton, new CellConstraints(3, 1));
		toolBar.add(exportButton, new CellConstraints(5, 1));
		
		return toolBar;
	}

    protected abstract JPanel createSettingsPanel();

    protected void refreshHandler() {
        // Renders the selected template with a fresh model from createModel and the default locale
        // into browser. It passes the same "#export" string that the link listener matches.
        TemplateUtils.preview((File) templatesList.getSelectedValue(), createModel(), Locale.getDefault(),
        		browser, "#export");
    }

    protected abstract Object createModel();

}
