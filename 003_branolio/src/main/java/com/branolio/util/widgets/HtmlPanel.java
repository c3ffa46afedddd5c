/*
 * Panel that renders XHTML with the xhtmlrenderer library, from a URL or a string, inside a scroll
 * pane with both scroll bars hidden. The library's own link listeners are removed so link clicks
 * reach only listeners added through addLinkListener; any load failure shows a translated error
 * page and is logged.
 */
package com.branolio.util.widgets;

import com.branolio.common.I18nSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.util.Iterator;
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

public class HtmlPanel extends JPanel
{
  private static Logger log = LoggerFactory.getLogger(HtmlPanel.class
      .getName());

  private XHTMLPanel htmlPanel;

  public HtmlPanel()
  {
    htmlPanel = new XHTMLPanel();
    htmlPanel.getSharedContext().getTextRenderer().setSmoothingThreshold(8f);
    //set the right size
    htmlPanel.setSize(new Dimension(500,534));;
    
    // The built-in listeners are stripped only when the xr.use.listeners setting is true, which is
    // also the value used here when it is unset.
    if (Configuration.isTrue("xr.use.listeners", true))
    {
      List<?> listeners = htmlPanel.getMouseTrackingListeners();
      for (Iterator<?> i = listeners.iterator(); i.hasNext();)
      {
        FSMouseListener l = (FSMouseListener) i.next();
        if (l instanceof LinkListener)
        {
          htmlPanel.removeMouseTrackingListener(l);
        }
      }
    }
    FSScrollPane consultationScrollPane = new FSScrollPane(htmlPanel);
    consultationScrollPane
        .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    consultationScrollPane
        .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    this.setLayout(new BorderLayout());
    add(consultationScrollPane, BorderLayout.CENTER);
  }

  public void addLinkListener(LinkListener listener)
  {
    this.htmlPanel.addMouseTrackingListener(listener);
  }

  public void loadUrl(URL url)
  {
    try
    {
      // The URL's string form is passed as the base so relative references in the document resolve
      // against it.
      htmlPanel.setDocument(url.openStream(), url.toString(),
          new XhtmlNamespaceHandler());
    } catch (Exception e)
    {
      // Any exception, such as an unreachable URL or malformed XHTML, is replaced by the error
      // page rather than thrown to the caller.
      htmlPanel.setDocumentFromString(buildErrorDocument(), null,
          new XhtmlNamespaceHandler());
      log.error("Failed to load xhtml document", e);
    }

  }

  public void setHtml(String html)
  {
    try
    {
      htmlPanel.setDocumentFromString(html, null, new XhtmlNamespaceHandler());
    } catch (Exception e)
    {
      htmlPanel.setDocumentFromString(buildErrorDocument(), null,
          new XhtmlNamespaceHandler());
      log.error("Failed to load xhtml document", e);
    }
  }

  private String buildErrorDocument()
  {
    // The translated message is inserted as is, so it must be valid XHTML text.
    return "<html><head></head><body><p>"
        + I18nSupport.getString("html.document.error") + "</p></body></html>";
  }
}
