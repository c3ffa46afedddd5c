/*
 * Displays the projects of the given clients in a striped table whose ProjectsTableModel also
 * supplies totals for time, distance and money. setClients is the main entry: on its first call it
 * creates a column visibility manager, shows or hides column groups according to the business's
 * trips, expenses and billing flags and the run mode, and registers one ProjectTreeRefresher on
 * nine DAOs so data changes refresh the table. releaseListeners undoes both, after which the next
 * setClients sets them up again. Custom renderers and prepareRenderer format clients, booleans,
 * money, distances, statuses and overdue due dates.
 */
package com.branolio.ui.clientprojects;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.CompositeDistance;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.ColorDotIcon;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Permissions;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.RunMode;
import com.branolio.ui.project.ProjectContextMenu;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ProjectTable extends StripedTable {
	private static final Color greenColor = new Color(0x77ab59);
	private static final Color grayColor = Color.LIGHT_GRAY;
	private static final Color overdueColor = new Color(0xb45a3c);

	private ProjectsTableModel tableModel;
	private ProjectTreeRefresher dataListener;
	private ColumnVisibilityManager columnVisibility;

	public ProjectTable() {
		// Configure table
		int width = (int) AppSettings.getInstance().getRectangle(com.branolio.config.AppSettings.windowBounds).getWidth();
		width -= AppSettings.getInstance().getInt(com.branolio.config.AppSettings.clientsWidth);
		width -= 48;
		setPreferredScrollableViewportSize(new Dimension(width, 100));
		registerRenderers();

		// Row height
		if (AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.projectsLargeRows)) {
			// Large rows use the same 2.5 times font height as the client list; otherwise the
			// table keeps its default row height.
			FontMetrics fm = getFontMetrics(UIManager.getFont("Table.font"));
			setRowHeight((int) (2.5f * fm.getHeight()));
		}
		
		// Add actions
		registerKeyBindings(); // for keys
		registerPopupMenu(); // for context menu

		// Initialize table model
		tableModel = new ProjectsTableModel();
		setModel(tableModel);
	}

	public void releaseListeners() {
		// Columns are rebuilt before the manager is dropped; the next setClients then creates a
		// new manager and reapplies the saved layout.
		if (columnVisibility != null) columnVisibility.rebuildColumns();
		columnVisibility = null;

		// Removal has to mirror the nine registrations in setClients, or a DAO would keep sending
		// events to this table's refresher.
		if (dataListener != null) {
			// Unassign all listeners
			DAOAccess dao = Repository.getInstance().getDAOAccess();
			dao.getBusinessDAO().removeBusinessDAOListener(dataListener);
			dao.getClientDAO().removeClientDAOListener(dataListener);
			dao.getProjectDAO().removeProjectDAOListener(dataListener);
			dao.getProjectMembershipDAO().removeProjectMembershipDAOListener(dataListener);
			dao.getTaskDAO().removeTaskDAOListener(dataListener);
			dao.getTimeEntryDAO().removeTimeEntryDAOListener(dataListener);
			dao.getExpenseDAO().removeExpenseDAOListener(dataListener);
			dao.getTripDAO().removeTripDAOListener(dataListener);
			dao.getProductDAO().removeProductDAOListener(dataListener);

			dataListener = null;
		}
	}

	// =========================================================================
	
	private void registerKeyBindings() {
		// Assign keys to actions
		InputMap inputMap = getInputMap();
		// Only the creation shortcuts are bound here, and each key gets an action only if creation
		// or billing is allowed when the table is built.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
			"new-client");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
			"new-invoice");
		
		// Assign actions to keys
		ActionMap actionMap = getActionMap();
		if (Permissions.isAllowedToCreate(Client.class)) {
			actionMap.put("new-client", ActionManager.getInstance().create(ActionIds.CLIENT_NEW));
		}
		if (Repository.getInstance().getData().isBillingEnabled()) {
			actionMap.put("new-invoice", ActionManager.getInstance().create(ActionIds.INVOICE_NEW));
		}
	}

	@Override
	protected void showPopup(Component component, int x, int y) {
		// Select row where right-click
		Point location = new Point(x, y);
		// The row under the pointer becomes the single selection before the menu is built, so the
		// menu acts on that project.
		int rows = rowAtPoint(location);
		getSelectionModel().setSelectionInterval(rows, rows);
		
		// Create and display menu
		Project selected = (Project) getSelectedRowValue();
		if (selected != null) {
			new ProjectContextMenu(selected, this).show(component, x, y);
		}
	}

	private void registerRenderers() {
		setDefaultRenderer(Client.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				// A missing client is shown as N/A.
				setText(value == null ? "N/A" : ((Client) value).getName());
			}
		});

		setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				// Booleans appear as localized yes or no, centred; null leaves the cell empty.
				setText(value == null ? "" : yesNoText((Boolean) value));
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			private String yesNoText(boolean value) {
				return value ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
			}
		});
		setDefaultRenderer(MoneyBag.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "" : value.toString());
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});
		setDefaultRenderer(CompositeDistance.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				if (value != null) {
					setText(value.toString());
					setHorizontalAlignment(SwingConstants.RIGHT);
				} else {
					setText("");
				}
			}
		});
		setDefaultRenderer(ProjectStatus.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				if (value == null) {
					setText("");
					setIcon(null);
					return;
				}
				
				setHorizontalAlignment(SwingConstants.LEFT);
				// The label key is project.status. followed by the lower-cased status text, so a
				// status whose text is ACTIVE looks up project.status.active.
				setText(I18nSupport.getString("project.status." + value.toString().toLowerCase()));
				
				
				// Active gets a solid green dot, cancelled and suspended a white dot paired with
				// darkened gray or green, and every other status a solid gray dot.
				if (value.equals(ProjectStatus.ACTIVE)) {
					setIcon(new ColorDotIcon(greenColor));
				}
				else if (value.equals(ProjectStatus.CANCELLED)) {
					setIcon(new ColorDotIcon(Color.WHITE, ColorDotIcon.darken(grayColor)));
				}
				else if (value.equals(ProjectStatus.SUSPENDED)) {
					setIcon(new ColorDotIcon(Color.WHITE, ColorDotIcon.darken(greenColor)));
				}
				else {
					setIcon(new ColorDotIcon(grayColor));
				}
			}
		});
	}

	public void setClients(List<Client> clients) {
		// Update model
		tableModel.setClients(clients);
		
		// Add columns (only once)
		if (columnVisibility == null) {
			// This block runs only while no manager exists, so the trips, expenses, billing and
			// run-mode flags are read at the first setClients call; later changes to them apply
			// only after releaseListeners.
			columnVisibility = new ColumnVisibilityManager(this);
			
			Business data = Repository.getInstance().getData();
			columnVisibility.setColumnsShown(tableModel.getDistanceColumnIds(), data.isTripsEnabled());
			columnVisibility.setColumnsShown(tableModel.getExpensesColumnIds(), data.isExpensesEnabled());
			columnVisibility.setColumnsShown(tableModel.getBillingColumnIds(), data.isBillingEnabled());
			columnVisibility.setColumnsShown(tableModel.getProfitColumnIds(), data.isBillingEnabled()
				&& data.isExpensesEnabled());
			// People columns are hidden when the application runs in standalone mode.
			columnVisibility.setColumnsShown(tableModel.getPeopleColumnIds(),
					!AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
			// Defaults are restored first so the saved layout loaded next overrides them column by
			// column.
			columnVisibility.restoreDefaults();
			columnVisibility.loadSettings(AppSettings.getInstance().getString(
					com.branolio.config.AppSettings.projectsColumnsSettings));
			
			// Each visibility change stores the manager's serialized layout under the projects
			// column settings key.
			columnVisibility.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectsColumnsSettings,
							columnVisibility.saveSettings());
				}
			});
		}
		
		// Add listeners (only once)
		if (dataListener == null) {
			// Create listener
			dataListener = new ProjectTreeRefresher(this, tableModel, columnVisibility);
			
			// Assign it to DAOs
			DAOAccess dao = Repository.getInstance().getDAOAccess();
			// The refresher is created after the manager so it receives the current one;
			// releaseListeners resets both together.
			dao.getBusinessDAO().addBusinessDAOListener(dataListener);
			dao.getClientDAO().addClientDAOListener(dataListener);
			dao.getProjectDAO().addProjectDAOListener(dataListener);
			dao.getProjectMembershipDAO().addProjectMembershipDAOListener(dataListener);
			dao.getTaskDAO().addTaskDAOListener(dataListener);
			dao.getTimeEntryDAO().addTimeEntryDAOListener(dataListener);
			dao.getExpenseDAO().addExpenseDAOListener(dataListener);
			dao.getTripDAO().addTripDAOListener(dataListener);
			dao.getProductDAO().addProductDAOListener(dataListener);

			// Restore previous sort order
			TableSortPersistence.restoreSortState(this, com.branolio.config.AppSettings.projectsSortingColumn,
					com.branolio.config.AppSettings.projectsSortingOrder);
			// The saved sort is applied once, and from then on the bound listener stores each new
			// sort column and order.
			TableSortPersistence.bindSortListener(this, com.branolio.config.AppSettings.projectsSortingColumn,
					com.branolio.config.AppSettings.projectsSortingOrder);
		}
		
		// Initialize client filter
		if (clients.size() == 1) {
			// With exactly one client, only projects whose client has the same UUID pass, and
			// projects without a client are excluded; with zero or several clients, Filter2.ANY
			// lets every project through.
			Client client = clients.get(0);
			
			dataListener.setStatusFilter(new Filter2(0, "") {
				@Override
				public boolean matches(Object object) {
					if (object instanceof Project) {
						Client c = ((Project)object).getClient();
						return c != null && c.getUuid().equals(client.getUuid());
					}
					else
						return false;
				}
			});
		}
		else {
			dataListener.setStatusFilter(Filter2.ANY);
		}
		
		// Validate view
		if (getRowCount() > 0) {
			// The first row is selected after filtering whenever any rows remain, so a project is
			// selected whenever the table has rows.
			getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	// =========================================================================

	public boolean isColumnVisible(Object column) {
		// Returns false before the first setClients and after releaseListeners.
		return (columnVisibility != null ? columnVisibility.isVisible(column) : false);
	}

	public String getTotalTimeText() {
		// Without a model the getters fall back to zero clock time, an empty distance or an empty
		// MoneyBag.
		return tableModel != null ? tableModel.getTotalTime() : TimeFormats.formatClockDefault(0L);
	}

	public CompositeDistance getTotalDistance() {
		return tableModel != null ? tableModel.getTotalDistance() : new CompositeDistance();
	}

	/**
	 * Returns the model's expenses total.
	 */
	public MoneyBag getTotalFees() {
		return tableModel != null ? tableModel.getTotalExpenses() : new MoneyBag();
	}
	
	/**
	 * Returns the model's uninvoiced total.
	 */
	public MoneyBag getTotalRevenue() {
		return tableModel != null ? tableModel.getTotalUninvoiced() : new MoneyBag();
	}
	
	/**
	 * Returns the model's invoiced total.
	 */
	public MoneyBag getTotalExpenses() {
		return tableModel != null ? tableModel.getTotalInvoiced() : new MoneyBag();
	}

	public MoneyBag getTotalBalance() {
		return tableModel != null ? tableModel.getTotal() : new MoneyBag();
	}
	
	/**
	 * Returns the model's profit.
	 */
	public MoneyBag getTotalBilled() {
		return tableModel != null ? tableModel.getProfit() : new MoneyBag();
	}

	// =========================================================================

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component component = super.prepareRenderer(renderer, row, column);

		// A row of -1 is returned unstyled, before any model lookup.
		if (row == -1) return component;
		
		// Due Date should be shown in a different style
		// if the project is overdue
		int modelColumn = getModelColumn(this, column);
		if (tableModel.getColumnId(modelColumn).equals("project.duedate")) {
			Project project = (Project) getRowValue(row);
			if (project.isOverdue()) {
				// Selected rows keep the selection foreground; only unselected overdue due dates
				// get the overdue color.
				if (!isRowSelected(row)) {
					component.setForeground(overdueColor);
				}
			}
		}
		
		return component;
	}
}
