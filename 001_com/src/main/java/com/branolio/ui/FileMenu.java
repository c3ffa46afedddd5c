/*
 * Builds the File menu anew each time it opens. Its items depend on the repository's current mode,
 * the logged-in person, and the business feature flags kept since construction. A master
 * repository gets repository and backup items; any other gets synchronize, reset, server address
 * and details items. Then come import and export submenus, an optional invoice template item, a
 * submenu that opens template folders on the desktop, and Exit on systems other than macOS. Action
 * items come from the shared ActionManager, while the folder openers are built here.
 */
package com.branolio.ui;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.system.DesktopHelper;
import com.branolio.data.Business;
import com.branolio.data.Person;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileMenu extends JMenu {

	private static Logger logger = LoggerFactory.getLogger(FileMenu.class);

	private Business business;

	public FileMenu(Business business) {
		super(I18nSupport.getMenu("application.menu.file"));
		this.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.file"));
		// Only business is kept; the repository and person are fetched again on every build, so
		// mode and admin changes show on the next opening.
		this.business = business;
		addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				buildMenu();
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		buildMenu();
	}

	private void buildMenu() {
		// Every build starts empty, because it runs both from the constructor and on each
		// menuSelected.
		removeAll();
		// isMaster chooses between the two item sets, and both end with a separator so the import
		// and export submenus are always set apart.
		if(Repository.getInstance().isMaster()) {
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.REPOSITORY_NEW)));
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.REPOSITORY_CLOSE)));
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.REPOSITORY_CHANGEFOLDER)));

			addSeparator();
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.BACKUP_NEW)));
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.BACKUP_RESTORE)));
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.BACKUP_OPENFOLDER)));
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.BACKUP_CHANGEFOLDER)));
			addSeparator();
		} else {
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.SLAVEREPOSITORY_SYNCHRONIZE)));
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.SLAVEREPOSITORY_RESET)));
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.SLAVEREPOSITORY_CHANGESERVERADDRESS)));
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.SLAVEREPOSITORY_DETAILS)));
			addSeparator();
		}

		// Read per build and needed non-null for the admin check below.
		Person person = Repository.getInstance().getPerson();

		JMenu importMenu = new JMenu(I18nSupport.getMenu("application.menu.file.import"));
		importMenu.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.file.import"));
		// Timesheet import is always offered; expense and trip imports follow their feature flags.
		importMenu.add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.IMPORT_TIMESHEET)));
		if(business.isExpensesEnabled()) {
			importMenu.add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.IMPORT_EXPENSES)));
		}
		if(business.isTripsEnabled()) {
			importMenu.add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.IMPORT_TRIPS)));
		}
		// Client import needs an admin, and QuickBooks import needs an admin with billing enabled,
		// so a non-admin sees neither.
		if(person.isAdmin()) {
			importMenu.add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.APPLICATION_IMPORT_CLIENTS)));
			if(business.isBillingEnabled()) {
				importMenu.add(new JMenuItem(
						ActionManager.getInstance().getAction(ActionIds.IMPORT_QUICKBOOKS)));
			}
		}

		JMenu exportMenu = new JMenu(I18nSupport.getMenu("application.menu.file.export"));
		exportMenu.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.file.export"));
		// The four core exports are always present; expenses and trips follow their flags, and
		// invoices and payments come together only with billing.
		exportMenu.add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.CLIENTS_EXPORT)));
		exportMenu.add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.PROJECTS_EXPORT)));
		exportMenu.add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.TASKS_EXPORT)));
		exportMenu.add(new JMenuItem(
				ActionManager.getInstance().getAction(ActionIds.TIMEENTRIES_EXPORT)));
		if(business.isExpensesEnabled()) {
			exportMenu.add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.EXPENSES_EXPORT)));
		}
		if(business.isTripsEnabled()) {
			exportMenu.add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.TRIPS_EXPORT)));
		}
		if(business.isBillingEnabled()) {
			exportMenu.add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.INVOICES_EXPORT)));
			exportMenu.add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.PAYMENTS_EXPORT)));
		}

		// Both submenus are filled before being added, and each has unconditional items, so
		// neither is ever empty.
		add(importMenu);
		add(exportMenu);
		addSeparator();

		if(business.isBillingEnabled()) {
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.INVOICE_TEMPLATE_NEW)));
		}

		// Holds up to eight entries: projects, time and tasks reports always, invoices, payments
		// and sales reports with billing, and expenses and trips reports with their flags.
		// Example: billing off, expenses on and trips off gives four entries: projects, time,
		// tasks and expenses reports.
		JMenu templatesMenu = new JMenu(I18nSupport.getMenu("template.action.openfolder"));
		if(business.isBillingEnabled()) {
			templatesMenu.add(new AbstractAction(I18nSupport.getString("invoices")) {
				public void actionPerformed(ActionEvent event) {
					// Each opener asks for its folder at click time, and any failure is only
					// logged as a warning.
					try {
						DesktopHelper.openFile(Repository.getInstance().getInvoiceTemplatesFolder());
					}
					catch (Exception e) {
						logger.warn("Can't open the templates folder", e);
					}
				}
			});
			templatesMenu.add(new AbstractAction(I18nSupport.getString("payments")) {
				public void actionPerformed(ActionEvent event) {
					try {
						DesktopHelper.openFile(Repository.getInstance().getPaymentTemplatesFolder());
					}
					catch (Exception e) {
						logger.warn("Can't open the templates folder", e);
					}
				}
			});
		}
		templatesMenu.add(new AbstractAction(I18nSupport.getString("projectsreports")) {
			public void actionPerformed(ActionEvent event) {
				try {
					DesktopHelper.openFile(Repository.getInstance().getProjectsReportTemplatesFolder());
				}
				catch (Exception e) {
					logger.warn("Can't open the templates folder", e);
				}
			}
		});
		templatesMenu.add(new AbstractAction(I18nSupport.getString("timereports")) {
			public void actionPerformed(ActionEvent event) {
				try {
					DesktopHelper.openFile(Repository.getInstance().getTimeReportTemplatesFolder());
				}
				catch (Exception e) {
					logger.warn("Can't open the templates folder", e);
				}
			}
		});
		templatesMenu.add(new AbstractAction(I18nSupport.getString("tasksreports")) {
			public void actionPerformed(ActionEvent event) {
				try {
					DesktopHelper.openFile(Repository.getInstance().getTasksReportTemplatesFolder());
				}
				catch (Exception e) {
					logger.warn("Can't open the templates folder", e);
				}
			}
		});
		if(business.isExpensesEnabled()) {
			templatesMenu.add(new AbstractAction(I18nSupport.getString("expensesreports")) {
				public void actionPerformed(ActionEvent event) {
					try {
						DesktopHelper.openFile(Repository.getInstance().getExpensesReportTemplatesFolder());
					}
					catch (Exception e) {
						logger.warn("Can't open the templates folder", e);
					}
				}
			});
		}
		if(business.isTripsEnabled()) {
			templatesMenu.add(new AbstractAction(I18nSupport.getString("tripsreports")) {
				public void actionPerformed(ActionEvent event) {
					try {
						DesktopHelper.openFile(Repository.getInstance().getTripsReportTemplatesFolder());
					}
					catch (Exception e) {
						logger.warn("Can't open the templates folder", e);
					}
				}
			});
		}
		if(business.isBillingEnabled()) {
			templatesMenu.add(new AbstractAction(I18nSupport.getString("salesreports")) {
				public void actionPerformed(ActionEvent event) {
					try {
						DesktopHelper.openFile(Repository.getInstance().getSalesReportTemplatesFolder());
					}
					catch (Exception e) {
						logger.warn("Can't open the templates folder", e);
					}
				}
			});
		}
		add(templatesMenu);

		// On macOS Exit is left out of this menu; elsewhere it comes last, after a separator.
		if(!SystemUtils.IS_OS_MAC_OSX) {
			addSeparator();
			add(new JMenuItem(
					ActionManager.getInstance().getAction(ActionIds.APPLICATION_EXIT)));
		}
	}
}
