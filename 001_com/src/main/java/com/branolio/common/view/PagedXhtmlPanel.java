/*
 * A Swing panel that renders XHTML as opaque, centred pages and stretches to the viewport's width
 * only when its content fits.
 */
package com.branolio.common.view;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.xhtmlrenderer.simple.XHTMLPanel;

public class PagedXhtmlPanel extends XHTMLPanel {
    public PagedXhtmlPanel() {
        super();

        setOpaque(true);
        setCenteredPagedView(true);
        getSharedContext().getTextRenderer().setSmoothingThreshold(8);
    }

    public boolean getScrollableTracksViewportWidth() {
        JScrollPane scrollPane = getEnclosingScrollPane();

        if (scrollPane != null) {
            JViewport viewport = scrollPane.getViewport();

            if (viewport != null) {
                // E.g. a preferred width of 700 in an 800-wide viewport gives true, so the panel
                // widens to 800. Wider content keeps its width, and the scroll pane scrolls
                // horizontally.
                return getPreferredSize().width <= viewport.getWidth();
            }
        }
        return false;
    }
}
