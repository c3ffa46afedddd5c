/*
 * Opens the product website in the system browser on a background thread, keeping the event thread
 * responsive.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.system.DesktopHelper;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenWebsiteAction extends BaseAction {

    private static Logger log = LoggerFactory.getLogger(OpenWebsiteAction.class);

    private static final String WEBSITE_URL = "http://www.product-site.example";

    public OpenWebsiteAction() {
        super(I18nSupport.getString("help.action.website"));
        putValue(SHORT_DESCRIPTION, I18nSupport.getString("help.action.website")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The browser launch runs off the calling thread, so a slow desktop call cannot block the
        // UI.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DesktopHelper.openUri(WEBSITE_URL);
                } catch (Exception e) {
                    log.warn("Unable to open " + WEBSITE_URL, e);
                }
            }
        });
        // As a daemon thread it cannot keep the JVM alive while the browser launch is still
        // pending.
        t.setDaemon(true);
        t.start();
    }
}
