/*
 * Builds the Business menu from the current permissions, the business's enabled features and the
 * configured run mode. rebuildItems computes the item list once in the constructor and again each
 * time the menu is selected, so changes show up the next time the user opens it. Each item wraps a
 * shared action fetched from ActionManager by its id, so enabling and labels come from those
 * actions rather than from this menu.
 */
package com.branolio.ui;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Permissions;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.repository.Repository;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The business menu. Its items depend on the enabled business features, the
 * permissions and the application mode.
 */
@SuppressWarnings("serial")class BusinessMenu extends JMenu {
	private Business business;
	
	public BusinessMenu(Business business) {
		super(I18nSupport.getMenu("application.menu.business"));
		setMnemonic(I18nSupport.getMenuMnemonic("application.menu.business"));
		this.business = business;
		addMenuListener(new MenuListener() {

			@Override
			public void menuSelected(MenuEvent e) {
				rebuildItems();
			}

			@Override
			public void menuDeselected(MenuEvent e) {
				// do nothing
			}

			@Override
			public void menuCanceled(MenuEvent e) {
				// do nothing
			}
		});
		// Fills the menu once up front so it has items before the user first opens it.
		rebuildItems();
	}


	/**
	 * Clears and refills the menu; removeAll comes first so that each opening shows one copy of
	 * every item.
	 */
	private void rebuildItems() {
		removeAll();
		// The creation items for clients, projects and tasks appear only when the permission check
		// for that class passes.
		if (Permissions.isAllowedToCreate(Client.class)) {
			add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.CLIENT_NEW)));
		}
		if (Permissions.isAllowedToCreate(Project.class)) {
			add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.PROJECT_NEW)));
		}
		if (Permissions.isAllowedToCreate(Task.class)) {
			add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.TASK_NEW)));
		}

		// Adding a time entry is offered whatever the permissions or features.
		add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_ADD)));
		

		if (business.isExpensesEnabled()) {
			add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.EXPENSE_NEW)));
		}

		if (business.isTripsEnabled()) {
			add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.TRIP_NEW)));
		}

		if (business.isBillingEnabled()) {
			if (business.isProductsEnabled()) {
				add(new JMenuItem(ActionManager.getInstance()
						.getAction(ActionIds.PRODUCT_NEW)));
			}
			// This separator sits inside the billing branch, so with billing off there is no break
			// between the creation items and the mode-dependent section.
			addSeparator();
			if (business.isRecurringInvoicesEnabled()) {
				add(new JMenuItem(ActionManager.getInstance()
						.getAction(ActionIds.RECURRINGINVOICE_NEW)));
			}
			add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.INVOICE_NEW)));
			add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.PAYMENT_NEW)));
			add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.DEPOSIT_NEW)));
		}
		Person currentPerson = Repository.getInstance().getPerson();
		RunMode applicationMode = (RunMode) AppSettings.getInstance().getRawValue(
				com.branolio.config.AppSettings.applicationMode);
		// Standalone mode adds only business editing, and server mode adds people and project
		// memberships and then business editing. Client mode depends on the current person's
		// roles, and any other mode adds nothing.
		if (applicationMode.equals(RunMode.STANDALONE)) {
			this.addSeparator();
			this.add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.BUSINESS_EDIT)));
		} else if (applicationMode.equals(RunMode.SERVER)) {
			this.addSeparator();
			this.add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.PEOPLE_MANAGE)));
			this.add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.PROJECTMEMBERSHIPS_MANAGE)));
			this.addSeparator();
			this.add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.BUSINESS_EDIT)));
		} else if (applicationMode.equals(RunMode.CLIENT)) {
			// In client mode an admin sees both membership management and business editing, a
			// manager sees only membership management, and anyone else sees neither; each block
			// brings its own separator.
			if (currentPerson.isAdmin() || currentPerson.isManager()) {
				this.addSeparator();
				this.add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.PROJECTMEMBERSHIPS_MANAGE)));
			}
			if (currentPerson.isAdmin()) {
				this.addSeparator();
				this.add(new JMenuItem(ActionManager.getInstance().getAction(ActionIds.BUSINESS_EDIT)));
			}
		}
	}
}
