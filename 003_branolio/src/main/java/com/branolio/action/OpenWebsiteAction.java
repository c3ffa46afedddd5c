/*
 * Opens the product website in the desktop browser, off the calling thread.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.system.DesktopUtils;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenWebsiteAction extends BaseAction {

	private static Logger LOG = LoggerFactory.getLogger(OpenWebsiteAction.class);

	private static final String WEBSITE_URL = "http://www.worklog.example";

	public OpenWebsiteAction() {
		super(I18nSupport.getString("help.action.website"));
		putValue(SHORT_DESCRIPTION, I18nSupport.getString("help.action.website"));
	}

	public void actionPerformed(ActionEvent e) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					DesktopUtils.openUrl(WEBSITE_URL);
				} catch (Exception ioe) {
					LOG.warn("Unable to open " + WEBSITE_URL, ioe);
				}
			}
		});
		// A daemon thread neither blocks the caller while the browser starts nor keeps the JVM
		// running. Any failure is only logged as a warning.
		thread.setDaemon(true);
		thread.start();
	}

}
