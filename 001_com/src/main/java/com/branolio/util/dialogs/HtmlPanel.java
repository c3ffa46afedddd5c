/*
 * Read-only XHTML viewer built on Flying Saucer's XHTMLPanel, with both scrollbars turned off. The
 * constructor strips the built-in link handling, so links react only through listeners added with
 * addLinkListener. Both document setters fall back to a small localized error page and log the
 * cause when loading fails.
 */
package com.branolio.util.dialogs;

import com.branolio.common.I18nSupport;
import com.branolio.common.view.PagedXhtmlPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xhtmlrenderer.simple.FSScrollPane;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;
import org.xhtmlrenderer.swing.FSMouseListener;
import org.xhtmlrenderer.swing.LinkListener;
import org.xhtmlrenderer.util.Configuration;

public class HtmlPanel extends JPanel {

    private static Logger logger = LoggerFactory.getLogger(HtmlPanel.class.getName());
    private XHTMLPanel htmlPanel;

    public HtmlPanel() {
        htmlPanel = new PagedXhtmlPanel();
        htmlPanel.getSharedContext().getTextRenderer().setSmoothingThreshold(8);
        htmlPanel.setSize(new Dimension(500, 534));
        // The default mouse listeners, including LinkListener, exist only when the
        // xr.use.listeners setting is on, so removal is skipped otherwise.
        if (Configuration.isTrue("xr.use.listeners", true)) {
            // Remove the default link handling
            for (FSMouseListener listener : (List<FSMouseListener>) htmlPanel.getMouseTrackingListeners()) {
                if (listener instanceof LinkListener) {
                    htmlPanel.removeMouseTrackingListener(listener);
                }
            }
        }

        JScrollPane scrollPane = new FSScrollPane(htmlPanel);
        // With both policies set to never, content larger than the panel cannot be scrolled.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    public void addLinkListener(LinkListener listener) {
        htmlPanel.addMouseTrackingListener(listener);
    }

    public void setDocumentFromUrl(URL url) {
        try {
            // The URL string is passed as the base URI for the document. Any failure, including
            // opening the stream, shows the error page instead.
            htmlPanel.setDocument(url.openStream(), url.toString(), new XhtmlNamespaceHandler());

        } catch (Exception e) {
            htmlPanel.setDocumentFromString(getErrorHtml(), null, new XhtmlNamespaceHandler());
            logger.error("Failed to load xhtml document", e);
        }
    }

    public void setDocumentFromString(String html) {
        try {
            htmlPanel.setDocumentFromString(html, null, new XhtmlNamespaceHandler());

        } catch (Exception e) {
            htmlPanel.setDocumentFromString(getErrorHtml(), null, new XhtmlNamespaceHandler());
            logger.error("Failed to load xhtml document", e);
        }
    }

    private String getErrorHtml() {
        // The localized message is inserted as it stands, so it must be valid XHTML text.
        return "<html><head></head><body><p>" + I18nSupport.getString("html.document.error") + "</p></body></html>";
    }
}
