/*
 * Shows a project's tasks in a striped table with formatted cells, row colours for completed or
 * overdue tasks, and discount marks with tooltips. setProject builds the model and registers one
 * DAO listener on four DAOs. It restores the saved sort and column layout and saves later column
 * changes back to settings. clearListeners undoes the registration. A fresh listener is added on
 * every setProject call, so clearListeners is needed before setting another project or discarding
 * the table. Right-clicks open a popup for one task or for several selected tasks.
 */
package com.branolio.ui.tasks;


import com.branolio.common.swing.columns.StripedTable;
import static com.branolio.config.AppSettings.applicationMode;
import static com.branolio.config.AppSettings.clientsWidth;
import static com.branolio.config.AppSettings.projectTasksColumnsSettings;
import static com.branolio.config.AppSettings.projectTasksSortingColumn;
import static com.branolio.config.AppSettings.projectTasksSortingOrder;
import static com.branolio.config.AppSettings.windowBounds;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.RunMode;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TaskTable extends StripedTable {
	private static final Color completedColor = Color.GRAY;
	private static final Color overdueColor = new Color(180, 90, 60);

	/**
	 * Shared by every renderer and always shows two decimals, e.g. 3.5 prints as 3.50 with the
	 * locale's separator.
	 */
	public static final NumberFormat decimalFormat = NumberFormat.getNumberInstance();
	static {
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setMaximumFractionDigits(2);
	}

	private TaskTableModel2 model;
	private TaskTableDaoListener taskListener;
	private ColumnVisibilityManager columnChooser;

	public TaskTable() {
		// The width is the saved window width minus the clients pane width and a 48 pixel margin,
		// e.g. 1200 - 300 - 48 = 852.
		int width = (int) AppSettings.getInstance().getRectangle(windowBounds).getWidth()
				- AppSettings.getInstance().getInt(clientsWidth) - 48;
		setPreferredScrollableViewportSize(new Dimension(width, 100));
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		setUpRenderers();
		registerPopupMenu();
	}

	private void setUpRenderers() {
		setDefaultRenderer(TaskCategory.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "" : ((TaskCategory) value).getName()); //$NON-NLS-1$
			}
		});
		setDefaultRenderer(Double.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				// Fractions show as whole percentages, e.g. 0.25 becomes "25%"; null shows "---".
				setText(value == null ? "---" //$NON-NLS-1$
						: MessageFormat.format("{0,number,#%}", (Double) value)); //$NON-NLS-1$
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});
		// The numeric and money columns use ErrorMarkRenderer so prepareRenderer can flag
		// discounted values.
		setDefaultRenderer(java.math.BigDecimal.class, new ErrorMarkRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "" : decimalFormat.format((BigDecimal) value)); //$NON-NLS-1$
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});

		setDefaultRenderer(Money.class, new ErrorMarkRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "" : value.toString()); //$NON-NLS-1$
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});

		setDefaultRenderer(MoneyBag.class, new ErrorMarkRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "" : value.toString()); //$NON-NLS-1$
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		});

		setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? ""
						: yesNo(((Boolean) value).booleanValue()));
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			private String yesNo(boolean b) {
				return b ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
	}

	@Override
	protected void showPopup(Component component, int x, int y) {
		// With no row or one selected, the selection moves to the row under the pointer first, so
		// right-clicking another row acts on that row.
		List values = getSelectedRowValues();
		// With at most one row selected, the row under the pointer becomes the single selection,
		// and the menu opens only if a task is found there.
		if(values.size() <= 1) {
			// Select the row below the mouse pointer.
			int row = rowAtPoint(new Point(x, y));
			getSelectionModel().setSelectionInterval(row, row);

			Task task = (Task) getSelectedRowValue();
			if(task != null) {
				new TaskPopupMenu(task, this).show(component, x, y);
			}
		}
		else if(values.size() > 1) {
			// With several rows selected, the selection is kept and the menu gets the whole list.
			new TaskPopupMenu(values, this).show(component, x, y);
		}
	}

	/**
	 * Ensure all table listeners are removed
	 */
	public void clearListeners() {
		// After this, isColumnVisible returns false until setProject runs again.
		if (columnChooser != null) {
			columnChooser.rebuildColumns();
			columnChooser = null;
		}

		// The listener is removed from the same four DAOs that setProject registered it with.
		if (taskListener != null) {
			DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
			daoAccess.getTimeEntryDAO().removeTimeEntryDAOListener(taskListener);
			daoAccess.getTaskDAO().removeTaskDAOListener(taskListener);
			daoAccess.getTaskAssignmentDAO().removeTaskAssignmentDAOListener(taskListener);
			daoAccess.getItemDAO().removeItemDAOListener(taskListener);
			taskListener = null;
		}
	}

	public void setProject(Project project) {
		// A new model replaces any previous one; the project must be non-null because its client
		// and business are read below.
		model = new TaskTableModel2(project);
		setModel(model);

		taskListener = new TaskTableDaoListener(this, model);
		DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
		daoAccess.getTaskDAO().addTaskDAOListener(taskListener);
		daoAccess.getTaskAssignmentDAO().addTaskAssignmentDAOListener(taskListener);
		daoAccess.getTimeEntryDAO().addTimeEntryDAOListener(taskListener);
		daoAccess.getItemDAO().addItemDAOListener(taskListener);

		// Sorting is restored before the sort listener is bound to the same settings keys.
		TableSortPersistence.restoreSortState(this, projectTasksSortingColumn, projectTasksSortingOrder);
		TableSortPersistence.bindSortListener(this, projectTasksSortingColumn, projectTasksSortingOrder);

		columnChooser = new ColumnVisibilityManager(this);
		// Tax columns need both billing and taxes on for the project's business; billing columns
		// need billing alone.
		columnChooser.setColumnsShown(model.getTaxColumnIds(), project.getClient().getBusiness().isBillingEnabled()
				&& project.getClient().getBusiness().isTaxesEnabled());
		columnChooser.setColumnsShown(model.getBillingColumnIds(), project.getClient().getBusiness().isBillingEnabled());
		// People columns are shown unless the application runs in standalone mode.
		columnChooser.setColumnsShown(model.getPeopleColumnIds(), !AppSettings.getInstance()
				.getRawValue(applicationMode).equals(RunMode.STANDALONE));
		// The saved layout string is loaded after the defaults are restored.
		columnChooser.restoreDefaults();
		columnChooser.loadSettings(AppSettings.getInstance().getString(projectTasksColumnsSettings));
		// Every column visibility change writes the current layout back to settings.
		columnChooser.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				AppSettings.getInstance()
						.setValue(projectTasksColumnsSettings, columnChooser.saveSettings());
			}
		});
	}

	public boolean isColumnVisible(Object id) {
		// With no column manager, every column reports hidden.
		if (columnChooser != null) {
			return columnChooser.isVisible(id);
		}
		return false;
	}

	@Override
	protected Color getRowColor(int rowIndex, Color defaultColor) {
		if (rowIndex != -1) {
			Task task = (Task) getRowValue(rowIndex);
			// Completed wins over overdue, so a task that is both is drawn gray.
			if (task.isCompleted()) {
				return completedColor;
			}
			if (task.isOverdue()) {
				return overdueColor;
			}
		}
		return defaultColor;
	}

	/**
	 * Configures the renderer so it is marked as discounted if the discounted
	 * value is different than the original one.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (row != -1) {
			Task task = (Task) getRowValue(row);
			// Make sure that we marked rendered values - set marker to false so
			// it doesn't mess with rows above
			if (renderer instanceof ErrorMarkRenderer) {
				ErrorMarkRenderer markRenderer = (ErrorMarkRenderer) renderer;
				// One renderer instance paints every cell of its type, so the mark and tooltip are
				// reset on each call; otherwise a marked cell would leave its mark on the rows
				// painted after it.
				markRenderer.setMarked(false);
				markRenderer.setToolTipText(null);
				// The column id is looked up by model column, so moving or hiding view columns
				// does not change which check applies.
				int modelCulmn = getModelColumn(this, column);
				final String columnId = model.getColumnId(modelCulmn);
				// Each tooltip fills the discount pattern with the discount, the regular value and
				// the actual value, wrapped in html.
				if (columnId.equals("task.uninvoicedquantity")) { //$NON-NLS-1$
					if (task.isUninvoicedQuantityDiscounted()) {
						markRenderer.setMarked(true);
						markRenderer
								.setToolTipText("<html>" //$NON-NLS-1$
										+ I18nSupport
												.getStringWithFormat(
														"discount.pattern.enabled", //$NON-NLS-1$
														task.getQuantityDiscount(),
														task.getRegularUninvoicedQuantity(),
														task.getUninvoicedQuantity()) + "</html>"); //$NON-NLS-1$
					}
				}
				// Here the discount is computed as regular minus actual, e.g. regular quantity 10
				// and invoiced 8 give 2.
				if (columnId.equals("task.invoicedquantity")) { //$NON-NLS-1$
					if (task.isInvoicedQuantityDiscounted()) {
						markRenderer.setMarked(true);
						markRenderer
								.setToolTipText("<html>" //$NON-NLS-1$
										+ I18nSupport
												.getStringWithFormat(
														"discount.pattern.enabled", //$NON-NLS-1$
														task.getRegularInvoicedQuantity().subtract(
																task.getInvoicedQuantity()),
														task.getRegularInvoicedQuantity(),
														task.getInvoicedQuantity()) + "</html>"); //$NON-NLS-1$
					}
				}
				if (columnId.equals("task.quantity")) { //$NON-NLS-1$
					if (task.isQuantityDiscounted()) {
						markRenderer.setMarked(true);
						markRenderer
								.setToolTipText("<html>" //$NON-NLS-1$
										+ I18nSupport
												.getStringWithFormat(
														"discount.pattern.enabled", //$NON-NLS-1$
														task.getRegularQuantity().subtract(
																task.getQuantity()),
														task.getRegularQuantity(),
														task.getQuantity()) + "</html>"); //$NON-NLS-1$
					}
				}
				if (columnId.equals("task.price")) { //$NON-NLS-1$
					if (task.isPriceDiscounted()) {
						markRenderer.setMarked(true);
						markRenderer
								.setToolTipText("<html>" //$NON-NLS-1$
										+ I18nSupport
												.getStringWithFormat(
														"discount.pattern.enabled", //$NON-NLS-1$
														task.getPriceDiscount(),
														task.getRegularPrice(),
														task.getPrice()) + "</html>"); //$NON-NLS-1$
					}
				}
				// Subtracting totals in different currencies throws MismatchedCurrenciesException;
				// the cell stays marked but gets no tooltip.
				if (columnId.equals("task.uninvoicedtotal")) { //$NON-NLS-1$
					if (task.isUninvoicedTotalDiscounted()) {
						markRenderer.setMarked(true);
						try {
							markRenderer
									.setToolTipText("<html>" //$NON-NLS-1$
											+ I18nSupport
													.getStringWithFormat(
															"discount.pattern.enabled", //$NON-NLS-1$
															task.getRegularUninvoicedTotal()
																	.subtract(
																			task.getUninvoicedTotal()),
															task.getRegularUninvoicedTotal(),
															task.getUninvoicedTotal()) + "</html>"); //$NON-NLS-1$
						}
						catch (MismatchedCurrenciesException ex) {
							// leave the tooltip unset
						}
					}
				}
				// The invoiced and full totals pass three values to the pattern: a discount value
				// taken from the regular total, the regular total and the actual total.
				if (columnId.equals("task.invoicedtotal")) { //$NON-NLS-1$
					if (task.isInvoicedTotalDiscounted()) {
						markRenderer.setMarked(true);
						MoneyBag discount = task.getRegularInvoicedTotal();
						discount.subtract(task.getInvoicedTotal());
						markRenderer
								.setToolTipText("<html>" //$NON-NLS-1$
										+ I18nSupport
												.getStringWithFormat(
														"discount.pattern.enabled", //$NON-NLS-1$
														discount,
														task.getRegularInvoicedTotal(),
														task.getInvoicedTotal()) + "</html>"); //$NON-NLS-1$
					}
				}
				if (columnId.equals("task.total")) { //$NON-NLS-1$
					if (task.isTotalDiscounted()) {
						markRenderer.setMarked(true);
						MoneyBag discount = task.getRegularTotal();
						discount.subtract(task.getTotal());
						markRenderer.setToolTipText("<html>" //$NON-NLS-1$
								+ I18nSupport.getStringWithFormat("discount.pattern.enabled", //$NON-NLS-1$
										discount, task.getRegularTotal(), task.getTotal())
								+ "</html>"); //$NON-NLS-1$
					}
				}
			}
		}
		// The returned component is the one prepared by the superclass, so only the mark and
		// tooltip set above are added.
		return c;
	}
}
