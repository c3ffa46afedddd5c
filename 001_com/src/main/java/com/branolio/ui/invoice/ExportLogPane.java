/*
 * A read-only HTML text pane that collects one table row per exported file, each with a running
 * number, a link to the file and a status word. appendHtml builds the document on its first call
 * and inserts later rows into the same table. Every append applies the text-area font to the whole
 * document. Activating a link opens the file on a separate thread, and any failure is shown in an
 * error dialog.
 */
package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.TextComponentSupport;
import com.branolio.common.system.DesktopHelper;

import java.awt.Font;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;

import org.apache.commons.io.FileUtils;

class ExportLogPane extends JTextPane {

	public ExportLogPane() {
		setEditable(false);
		setContentType("text/html");
		TextComponentSupport.install(this);
		addHyperlinkListener(new HyperlinkListener() {

			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// Opening the file runs off the event thread, so the pane stays responsive
					// while the desktop handler starts.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								DesktopHelper.openFile(FileUtils.toFile(e.getURL()));
							} catch (Exception ex) {
								JOptionPane.showMessageDialog(ExportLogPane.this, ex.getMessage(),
									I18nSupport.getString("invoices.action.export"),
									JOptionPane.ERROR_MESSAGE);
							}
						}

					}).start();
				}
			}

		});
	}

	/**
	 * Status is chosen as follows: failed whenever succeeded is false; otherwise created if no
	 * file existed before; otherwise overwritten or unchanged, depending on overwritten. For
	 * example, succeeded=true, fileExists=true, overwritten=false gives "unchanged".
	 */
	public void addExportRow(int rowNum, File outputFile, boolean fileExists,
		boolean overwritten, boolean succeeded) {
		String status;
		if (succeeded) {
			if (fileExists) {
				if (overwritten) {
					status = I18nSupport.getString("invoices.action.export.status.overwritten");
				} else {
					status = I18nSupport.getString("invoices.action.export.status.unchanged");
				}
			} else {
				status = I18nSupport.getString("invoices.action.export.status.created");
			}
		} else {
			status = I18nSupport.getString("invoices.action.export.status.failed");
		}
		// The file URI (href) and the visible path are escaped, because file names may contain
		// characters such as & or ' that would otherwise break the quoted attribute or the markup.
		appendHtml("<tr style='padding: 2px;'><td style='text-align: right;'>" + rowNum + ".</td>" +
			"<td><a href='" + escapeHtml(outputFile.getAbsoluteFile().toURI().toString()) + "'>" +
			escapeHtml(outputFile.getAbsolutePath()) + "</a></td><td style='text-align: left;'>" + status +
			"</td></tr>");
	}

	/**
	 * Replaces the five HTML-special characters with entities and keeps every other character as
	 * is. For example, a&b's becomes a&amp;b&#39;s.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public void appendHtml(String html) {
		HTMLDocument doc = (HTMLDocument) getStyledDocument();
		// HTMLDocument.getElement(String) finds an element by its id attribute, so this matches
		// the table written with id='body', not the body tag.
		Element body = doc.getElement("body");
		if (body == null) {
			// First call: the document is built with the row inside a table whose id later calls
			// look up.
			setText("<body><table id='body'>" + html + "</table></body>");
		} else {
			try {
				doc.insertBeforeEnd(body, html);
			} catch (Exception e) {
				// A failed insert gives the look-and-feel error feedback instead of propagating.
				UIManager.getLookAndFeel().provideErrorFeedback(this);
			}
		}
		// Runs after every append so that newly inserted rows get the same font as earlier ones.
		applyFont(this, UIManager.getFont("TextArea.font"));
	}

	/**
	 * Applies the given font to the input attributes and to the whole document.
	 */
	public static void applyFont(JTextPane tp, Font font) {
		final MutableAttributeSet attrs = tp.getInputAttributes();
		StyleConstants.setFontFamily(attrs, font.getFamily());
		StyleConstants.setFontSize(attrs, font.getSize());
		StyleConstants.setItalic(attrs, (font.getStyle() & Font.ITALIC) != 0);
		StyleConstants.setBold(attrs, (font.getStyle() & Font.BOLD) != 0);
		final StyledDocument doc = tp.getStyledDocument();
		// Length + 1 also covers the document's implicit trailing newline. Passing false merges
		// these attributes into the existing ones instead of replacing them.
		doc.setCharacterAttributes(0, doc.getLength() + 1, attrs, false);
	}

}
