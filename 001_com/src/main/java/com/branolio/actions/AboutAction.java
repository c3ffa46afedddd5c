/*
 * Shows an about dialog titled with this action's name. Its text starts with a version line and
 * the run mode, adds a licence description in standalone and server modes, and ends with OS and
 * Java runtime details read from system properties. A separate notice string is passed to the
 * dialog alongside that text.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.config.AppSettings;
import com.branolio.license.License;
import com.branolio.license.LicenseManager;
import com.branolio.license.LicenseParser;
import com.branolio.ui.RunMode;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JFrame;

public class AboutAction extends BaseAction {

	public AboutAction() {
		super(I18nSupport.getString("help.action.about"));
		putValue(Action.SMALL_ICON, null);
		putValue(Action.MNEMONIC_KEY, KeyEvent.VK_A);
	}

	@Override
	public void perform() {
		JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
		// A hidden active frame is replaced by null, so the dialog gets no owner and
		// setLocationRelativeTo(null) centres it on the screen.
		if (!activeFrame.isVisible()) {
			// The active frame is not yet set.
			activeFrame = null;
		}
		
		String text = "";
		text += "Branolio 4.0-beta4 ";
		
		// Append application mode after adding the version.
		RunMode mode = (RunMode) com.branolio.common.settings.AppSettings.getInstance().getRawValue(AppSettings.applicationMode);
		// A mode outside the three checked values adds no suffix and no line break, so the version
		// line simply ends at the blank line appended after this chain.
		if (mode.equals(RunMode.STANDALONE)) {
			text += "(" + I18nSupport.getString("mode.standalone") + ")\n";
		} else if (mode.equals(RunMode.SERVER)) {
			text += "(" + I18nSupport.getString("mode.server") + ")\n";
		} else if (mode.equals(RunMode.CLIENT)) {
			text += "(" + I18nSupport.getString("mode.client") + ")\n";
		}
		
		text += "\n";

		// Client mode has no licence block. When the serial number yields no licence, a trial
		// licence is built from the stored trial start, parsed as a long. Any exception drops the
		// licence text, but the line break after it is still added.
		if (mode.equals(RunMode.STANDALONE) || mode.equals(RunMode.SERVER)) {
			try {
				License license = LicenseParser.readLicense(com.branolio.common.settings.AppSettings.getInstance().getString(AppSettings.serialNumber));
				if (license == null) {
					// Running in trial mode.
					license = LicenseParser.createTrial(Long.parseLong(
							com.branolio.common.settings.AppSettings.getInstance().getString(AppSettings.trialStart)));
				}
				text += LicenseManager.describeLicense(license);
			} catch (Exception ignore) {}
			text += "\n";
		}
		
		text += "\n";
		
		text += "Copyright (c) 2006-2024 Example Software Ltd. All rights reserved.\n";
		text += "http://www.vendor.example\n\n";
		text += System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch") + "\n";
		text += System.getProperty("java.runtime.name") + " " + System.getProperty("java.runtime.version") + "\n";
		text += System.getProperty("java.home");
		
		String apache = "";
		apache += "This product includes software developed by the Apache Software Foundation (http://www.apache.org).\n\n";
		
				
		AboutDialog dlg = new AboutDialog(activeFrame, getValue(Action.NAME).toString(), text, apache);
		dlg.pack();
		dlg.setLocationRelativeTo(activeFrame);
		dlg.setVisible(true);
	}
	
}
