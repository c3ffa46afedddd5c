/*
 * Read-only, transparent HTML pane for status messages whose links, when clicked, open the linked
 * local file through the desktop helper. If opening fails, an error dialog appears. setText wraps
 * every message in an HTML body and reapplies the text area font, so callers pass only HTML
 * fragments.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.system.DesktopHelper;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.io.FileUtils;

/**
 * <code>HtmlMessagePane</code> is a swing text pane component that renders HTML
 * text and is used to display links in the message text.
 * 
 */
class HtmlMessagePane extends JTextPane {
	
	public HtmlMessagePane() {
		setEditable(false);
		setOpaque(false);
		setContentType("text/html");
		addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(final HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// Opening runs on its own thread so a slow desktop launch does not block the
					// event thread. FileUtils.toFile converts a file: URL into a File and yields
					// null for other protocols.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								DesktopHelper.openFile(FileUtils.toFile(e.getURL()));
							} catch (Exception exc) {
								JOptionPane.showMessageDialog(HtmlMessagePane.this, 
										exc.getMessage(), I18nSupport.getString("invoices.action.export"), 
										JOptionPane.ERROR_MESSAGE);
							}
						}
					}).start();
				}
			}
		});
	}
	
	@Override
	public void setText(String text) {
		// The font is applied after the text because setText replaces the whole HTML document.
		super.setText("<html><body><div id='body'>" + text + "&nbsp;</div></body></html>");
		ExportLogPane.applyFont(this, UIManager.getFont("TextArea.font"));
	}
}
