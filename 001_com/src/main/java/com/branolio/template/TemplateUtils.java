/*
 * Renders a template preview into an XHTMLPanel without blocking the Swing event thread. preview
 * starts a worker thread that renders the template with its data to HTML, wraps text-type output
 * in a pre block, or builds a no-preview page with an export link for other files. The worker
 * parses the HTML into a DOM; the event thread then swaps it into the panel, keeps the scroll
 * position and resizes the panel once layout finishes. Render failures become an error page that
 * is parsed like any other; parse failures are shown directly. The wait cursor is shown first and
 * hidden last, both posted to the event thread.
 */
package com.branolio.template;

import com.branolio.common.I18nSupport;
import com.branolio.common.fileformat.FileTemplateRenderer;
import com.branolio.common.swing.CursorUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xhtmlrenderer.event.DefaultDocumentListener;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.render.Box;
import org.xhtmlrenderer.resource.XMLResource;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;

public class TemplateUtils {
	protected static Logger log = LoggerFactory.getLogger(TemplateUtils.class.getName());

	/**
	 * show invoice for preview
	 * 
	 */
	public static void preview(final File template, final Object data,
			final Locale locale, final XHTMLPanel panel, final String url) {
		// Each call starts its own thread; nothing here cancels or waits for an earlier preview.
		new Thread(new Runnable() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						CursorUtils.showWaitCursor(panel);
					}
				});

				String htmlSource = new String();
				final SharedContext sc = panel.getSharedContext();
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					if (isPreviewable(template)) {
						// Rendered output is shown in print, non-interactive mode; the no-preview
						// page is interactive so its export link can be followed.
						sc.setPrint(true);
						sc.setInteractive(false);
						// Checked in order: .html through renderFile, .ftl through
						// renderTemplateFile, then text types, whose output is escaped into a pre
						// block (report.csv shows as plain text).
						if (template.getAbsolutePath().endsWith(".html")) {
							FileTemplateRenderer.renderFile(data, template, locale, bos);
							htmlSource = bos.toString("UTF-8");
						} else if (template.getAbsolutePath().endsWith(".ftl")) {
							FileTemplateRenderer.renderTemplateFile(data, template,
									locale, bos);
							htmlSource = bos.toString("UTF-8");
						} else if (isTextFormat(template)) {
							FileTemplateRenderer.renderTemplateFile(data, template,
									locale, bos);
							htmlSource = toPreformattedHtml(bos
									.toString("UTF-8"));
						}
					} else {
						sc.setPrint(false);
						sc.setInteractive(true);
						htmlSource = noPreviewHtml(
								I18nSupport.getString("template.nopreview"),
								I18nSupport.getString("common.action.export"),
								url);
					}
				} catch (Exception e) {
					// The error message is turned into HTML and still parsed and displayed by the
					// steps below.
					htmlSource = errorToHtml(e);
				}

				try {
					// Parsing happens on the worker thread; only the finished DOM is handed to the
					// event thread.
					final Document document = XMLResource.load(
							new StringReader(htmlSource))
							.getDocument();
					// Relative references in the template resolve against its directory; a null
					// template gets an empty base.
					final String baseUrl = template == null ? "" : template
							.getParentFile().toURI().toURL().toString();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// The panel is expected to sit in a JViewport inside a JScrollPane;
							// the cast fails otherwise.
							JScrollPane parent = (JScrollPane) ((JViewport) panel
									.getParent()).getParent();

							int position = parent.getVerticalScrollBar()
									.getValue();
							// The panel is hidden while the document is swapped, and the saved
							// scroll value is restored.
							panel.setVisible(false);
							panel.setDocument(document, baseUrl);
							parent.getVerticalScrollBar().setValue(position);
							panel.setVisible(true);

							// update panel size
							DefaultDocumentListener listener = new DefaultDocumentListener() {
								public void documentLoaded() {
									Box b = panel.getRootBox();
									int w = (int) parent.getVerticalScrollBar()
											.getPreferredSize().getWidth();
									int h = (int) parent
											.getHorizontalScrollBar()
											.getPreferredSize().getHeight();

									panel.setSize(b.getWidth() + w + 60,
											b.getHeight() + h);
									panel.repaint();

									panel.removeDocumentListener(this);
								}
							};
							panel.addDocumentListener(listener);
						}
					});
				} catch (final Exception e1) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							panel.setDocumentFromString(errorToHtml(e1), "",
									new XhtmlNamespaceHandler());

							log.error("Failed to view the invoice", e1);
						}
					});
				}

				// Posted after the document task, so the event thread restores the cursor after
				// the swap.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						CursorUtils.hideWaitCursor(panel);
					}
				});
			}
		}).start();
	}

	/**
	 * Matching is case-sensitive on the full path, so a.CSV is not a text format.
	 */
	private static boolean isTextFormat(File file) {
		return file.getAbsolutePath().endsWith(".txt")
				|| file.getAbsolutePath().endsWith(".iif")
				|| file.getAbsolutePath().endsWith(".qif")
				|| file.getAbsolutePath().endsWith(".xml")
				|| file.getAbsolutePath().endsWith(".csv");
	}

	private static boolean isPreviewable(File file) {
		return file.getAbsolutePath().endsWith(".html")
				|| file.getAbsolutePath().endsWith(".ftl")
				|| isTextFormat(file);
	}

	private static String errorToHtml(Exception ex) {
		// The exception message is HTML-escaped before it is placed in the error template.
		return I18nSupport.getStringWithFormat("template.error",
				new Object[] { StringEscapeUtils.escapeHtml(ex.getMessage()) });
	}

	private static String wrapInPreformatBlock(String text) {
		return "<html><head><style>pre {display: block; font-family: monospace; white-space: pre; margin: 1em 0;}</style></head><body><pre>"
				+ StringEscapeUtils.escapeXml(text) + "</pre></body></html>";
	}

	private static String noPreviewHtml(String message, String exportAction,
			String url) {
		return "<html><body><div style='margin-top: 150px; text-align: center; font-size: 11pt; font-family: arial, verdana, trebuchet ms, tahoma;'><p>"
				+ message
				+ "</p><p><a href='"
				+ url
				+ "'>"
				+ exportAction + "</a></p></div></body></html>";
	}

	static String toPreformattedHtml(String text) {
		return wrapInPreformatBlock(text);
	}
}
