/*
 * Opens the vendor's purchase page in the desktop browser from a help menu item with mnemonic P
 * and a tooltip equal to its label.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.system.DesktopUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the online purchase page
 */
public class PurchaseAction extends BaseAction {

	private final static Logger logger = LoggerFactory.getLogger(PurchaseAction.class);
	private final static String PURCHASE_URL = "http://www.vendor.example/purchase.html";

	public PurchaseAction() {
		super(I18nSupport.getString("help.action.purchase"));
		putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
		putValue(Action.SHORT_DESCRIPTION, I18nSupport.getString("help.action.purchase"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The URL is opened on its own thread so the event thread is not blocked. Any exception is
		// logged as a warning and never reaches the user.
		Thread thread = new Thread(new Runnable() {

			public void run() {
				try {
					DesktopUtils.openUrl(PURCHASE_URL);
				} catch (Exception e) {
					logger.warn("Unable to open " + PURCHASE_URL, e);
				}
			}
		});
		// The thread is a daemon, so a pending browser launch does not keep the JVM alive at exit.
		thread.setDaemon(true);
		thread.start();
	}

}
