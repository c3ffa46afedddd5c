/*
 * Opens the help page index.html through SystemUtilities, with F1 and mnemonic H, except that on
 * macOS the accelerator is removed.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenHelpAction extends BaseAction {
	
	private static Logger log = LoggerFactory.getLogger(OpenHelpAction.class);

	private static final String helpFileName = "index.html";

	public OpenHelpAction() {
		super(I18nSupport.getString("help.action.open"));

		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		putValue(MNEMONIC_KEY, KeyEvent.VK_H);

		if (SystemUtils.IS_OS_MAC_OSX) {
			putValue(NAME, I18nSupport.getString("help.action.open"));
			putValue(ACCELERATOR_KEY, null);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			SystemUtilities.openHelpFile(helpFileName);
		} catch (Exception ex) {
			log.warn("Can't open the changelog", ex);
		}
	}
}
