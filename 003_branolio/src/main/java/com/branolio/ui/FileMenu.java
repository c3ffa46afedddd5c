/*
 * Builds the File menu: repository and backup actions, import and export submenus, an optional
 * invoice template action, a submenu that opens template folders, and, off Mac OS X, an exit item.
 * Everything is rebuilt from the Business flags and the operating system each time the menu is
 * selected, so which entries appear tracks the current settings. Folder-opening actions look up
 * their folder only when clicked and log any failure instead of propagating it.
 */
package com.branolio.ui;

import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.system.DesktopUtils;
import com.branolio.data.Business;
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
    /**
     * Static and shared by every anonymous template action below, which log through it when a
     * folder cannot be opened.
     */
    private static Logger LOG = LoggerFactory.getLogger(FileMenu.class);
    /**
     * Only the flag getters are used; the reference is set once in the constructor.
     */
    private Business business;

    public FileMenu(Business business) {
        super(I18nSupport.getMenu("application.menu.file"));
        setMnemonic(I18nSupport.getMenuMnemonic("application.menu.file"));
        this.business = business;


        // Rebuilding on selection picks up flag changes made since the last opening.
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                rebuildItems();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
        // Initial build, so the menu has items before its first opening.
        rebuildItems();
    }

    private void rebuildItems() {
        // Without this, each opening would append a second copy of every entry.
        removeAll();
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.REPOSITORY_NEW)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.REPOSITORY_CLOSE)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.REPOSITORY_CHANGE_FOLDER)));
        addSeparator();
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.BACKUP_NEW)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.BACKUP_RESTORE)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.BACKUP_OPEN_FOLDER)));
        add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.BACKUP_CHANGE_FOLDER)));
        addSeparator();

        // The submenus are created anew on each rebuild, so items dropped by a flag change leave
        // nothing stale behind.
        JMenu importMenu = new JMenu(I18nSupport.getMenu("application.menu.file.import"));
        importMenu.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.file.import"));
        importMenu.add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.IMPORT_TIMESHEET)));
        // The address book import is offered only on Mac OS X; the timesheet and client imports
        // are always present.
        if (SystemUtils.IS_OS_MAC_OSX) {
            importMenu.add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.APPLICATION_IMPORT_ADDRESS_BOOK)));
        }
        importMenu.add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.APPLICATION_IMPORT_CLIENTS)));
        // QuickBooks import appears only when billing is enabled.
        if (business.isBillingEnabled()) {
            importMenu.add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.IMPORT_QUICKBOOKS)));
        }

        JMenu exportMenu = new JMenu(I18nSupport.getMenu("application.menu.file.export"));
        exportMenu.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.file.export"));
        // Tasks and time entries are always exported; expenses, trips, and invoices with payments
        // depend on their flags. With only expenses enabled, the export menu holds tasks, time
        // entries and expenses.
        exportMenu.add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TASKS_EXPORT)));
        exportMenu.add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TIME_ENTRIES_EXPORT)));
        if (business.isExpensesEnabled()) {
            exportMenu.add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.EXPENSES_EXPORT)));
        }
        if (business.isTripsEnabled()) {
            exportMenu.add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.TRIPS_EXPORT)));
        }
        if (business.isBillingEnabled()) {
            exportMenu.add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.INVOICES_EXPORT)));
            exportMenu.add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.PAYMENTS_EXPORT)));
        }

        // The import and export submenus are attached only after they are filled, so an opened
        // File menu never shows them partly built.
        add(importMenu);
        add(exportMenu);
        addSeparator();
        if (business.isBillingEnabled()) {
            add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.INVOICE_TEMPLATE_NEW)));
        }
        // The title comes from I18nSupport.getMenu, but unlike the other submenus no mnemonic is
        // set.
        JMenu templates = new JMenu(I18nSupport.getMenu("template.action.openfolder"));
        if (business.isBillingEnabled()) {
            // Repository.getInstance() is called at click time, not at build time, so the folder
            // comes from whatever repository is current then. Any exception is logged at warn
            // level and dropped, so the menu keeps working.
            templates.add(new AbstractAction(I18nSupport.getString("invoices")) {
                public void actionPerformed(ActionEvent actionEvent) {
                    try {
                        DesktopUtils.openFile(Repository.getInstance().getInvoiceTemplatesFolder());
                    } catch (Exception e) {
                        LOG.warn("Can't open the templates folder", e);
                    }
                }
            });
            templates.add(new AbstractAction(I18nSupport.getString("payments")) {
                public void actionPerformed(ActionEvent actionEvent) {
                    try {
                        DesktopUtils.openFile(Repository.getInstance().getPaymentTemplatesFolder());
                    } catch (Exception e) {
                        LOG.warn("Can't open the templates folder", e);
                    }
                }
            });
        }
        // The projects, time and tasks report folders are always listed; the others follow the
        // expenses, trips and billing flags.
        templates.add(new AbstractAction(I18nSupport.getString("projectsreports")) {
            public void actionPerformed(ActionEvent actionEvent) {
                try {
                    DesktopUtils.openFile(Repository.getInstance().getProjectsReportTemplatesFolder());
                } catch (Exception e) {
                    LOG.warn("Can't open the templates folder", e);
                }
            }
        });
        templates.add(new AbstractAction(I18nSupport.getString("timereports")) {
            public void actionPerformed(ActionEvent actionEvent) {
                try {
                    DesktopUtils.openFile(Repository.getInstance().getTimeReportTemplatesFolder());
                } catch (Exception e) {
                    LOG.warn("Can't open the templates folder", e);
                }
            }
        });
        templates.add(new AbstractAction(I18nSupport.getString("tasksreports")) {
            public void actionPerformed(ActionEvent actionEvent) {
                try {
                    DesktopUtils.openFile(Repository.getInstance().getTasksReportTemplatesFolder());
                } catch (Exception e) {
                    LOG.warn("Can't open the templates folder", e);
                }
            }
        });
        // With only expenses enabled, the templates submenu holds projects, time, tasks and
        // expenses reports.
        if (business.isExpensesEnabled()) {
            templates.add(new AbstractAction(I18nSupport.getString("expensesreports")) {
                public void actionPerformed(ActionEvent actionEvent) {
                    try {
                        DesktopUtils.openFile(Repository.getInstance().getExpensesReportTemplatesFolder());
                    } catch (Exception e) {
                        LOG.warn("Can't open the templates folder", e);
                    }
                }
            });
        }
        if (business.isTripsEnabled()) {
            templates.add(new AbstractAction(I18nSupport.getString("tripsreports")) {
                public void actionPerformed(ActionEvent actionEvent) {
                    try {
                        DesktopUtils.openFile(Repository.getInstance().getTripsReportTemplatesFolder());
                    } catch (Exception e) {
                        LOG.warn("Can't open the templates folder", e);
                    }
                }
            });
        }
        if (business.isBillingEnabled()) {
            templates.add(new AbstractAction(I18nSupport.getString("salesreports")) {
                public void actionPerformed(ActionEvent actionEvent) {
                    try {
                        DesktopUtils.openFile(Repository.getInstance().getSalesReportTemplatesFolder());
                    } catch (Exception e) {
                        LOG.warn("Can't open the templates folder", e);
                    }
                }
            });
        }
        add(templates);
        // On Mac OS X no exit item or trailing separator is added, so the menu ends with the
        // templates submenu.
        if (!SystemUtils.IS_OS_MAC_OSX) {
            addSeparator();
            add(new JMenuItem(ActionManager.getInstance().getAction(ActionKeys.APPLICATION_EXIT)));
        }
    }
}
