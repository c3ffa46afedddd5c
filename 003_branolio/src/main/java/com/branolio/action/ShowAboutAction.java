/*
 * Builds the About text from the product line, license status, runtime details and third-party
 * credits, and shows it in an AboutDialog. License data comes from the serial number in Settings.
 * When no license can be read from it, the trial end is computed from the stored trial start
 * instead.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.license.License;
import com.branolio.license.LicenseParser;
import com.branolio.settings.PreferenceKeys;

import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JFrame;

import org.joda.time.DateTime;

public class ShowAboutAction extends BaseAction {

	public ShowAboutAction() {
		super(I18nSupport.getString("help.action.about"));
		putValue(SMALL_ICON, null);
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
	}

	@Override
	public void perform() {
		JFrame activeFrame = WindowManager.getInstance().getCurrentFrame();
		// With an invisible current frame the owner becomes null, so setLocationRelativeTo centres
		// the dialog on the screen.
		if (!activeFrame.isVisible()) {
			activeFrame = null;
		}
		String appInfo = "";
		appInfo += "Worklog 3.1.2\n";
		appInfo += "\n";

		try {
			License license = LicenseParser.readLicense(Settings.getInstance().getString(PreferenceKeys.serialNumber));
			if (license == null) {
				// trialStart is stored as epoch milliseconds in text, and the trial ends 15 days
				// later at the same time of day, e.g. a start on day 0 gives an end on day 15. A
				// missing or non-numeric value throws and is caught below.
				String trialStart = Settings.getInstance().getString(PreferenceKeys.trialStart);
				Date trialStartDate = new Date(Long.parseLong(trialStart));
				DateTime trialEnd = new DateTime(trialStartDate).plusDays(15);
				appInfo += I18nSupport.getStringWithFormat("license.trial",
						new Object[] { trialEnd.toDate(), "Unknown" }) + "\n";
			} else if (license.isTrial()) {
				appInfo += I18nSupport.getStringWithFormat("license.registered", new Object[] {
						license.getValidityInterval().getEnd().toDate(), license.getOrganization() }) + "\n";
			} else {
				appInfo += I18nSupport.getStringWithFormat("license.trial", new Object[] {
						license.getSubscriptionInterval().getEnd().toDate(), license.getOrganization() }) + "\n";
			}
		} catch (Exception ex) {
			// without readable license data the license line is left out
		}

		appInfo += "\n";
		appInfo += "Copyright (c) 2006-2016 Worklog Labs. All rights reserved.\n";
		appInfo += "http://www.worklog.example\n\n";
		// Appends the OS name, version and architecture, then the runtime name and version and the
		// Java home, all read from system properties.
		appInfo += System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
				+ System.getProperty("os.arch") + "\n";
		appInfo += System.getProperty("java.runtime.name") + " " + System.getProperty("java.runtime.version") + "\n";
		appInfo += System.getProperty("java.home");
		String used = "";
		used += "This product includes software developed by the Apache Software Foundation (http://www.apache.org).\n\n";
		used += "This product uses icons from the following sets:\n";
		used += "- Danish Royalty Free by Alex Doe (http://alexdoedesign.example),\n";
		used += "- Developer Icons by Sam Roe (http://www.samroedesign.example),\n";
		used += "- Fugue Icons by Kim Poe (http://p.kimpoe.example/) and\n";
		used += "- MacUbuntu (http://macbuntu.sourceforge.net).\n\n";
		// The action name doubles as the dialog title.
		AboutDialog dialog = new AboutDialog(activeFrame, getValue(Action.NAME).toString(), appInfo, used);
		dialog.pack();
		dialog.setLocationRelativeTo(activeFrame);
		dialog.setVisible(true);
	}

}
