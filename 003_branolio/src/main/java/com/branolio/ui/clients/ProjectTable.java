/*
 * Shows the projects of the chosen clients in a striped, sortable table and colors rows by project
 * status. setClients loads the ProjectTableModel. On its first use it also creates the column
 * manager and one ProjectRefreshListener, registers that listener with eight DAOs and restores the
 * saved sort. removeListeners undoes both, so a later setClients sets them up again. Renderers are
 * chosen by column class, string columns are aligned by column id, and the total getters read from
 * the model.
 */
package com.branolio.ui.clients;

import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.lang.DistanceTotal;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.settings.PreferenceKeys;
import com.branolio.timing.Interval;
import com.branolio.ui.project.ProjectPopupMenu;
import com.branolio.util.widgets.TableSortSync;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ProjectTable extends StripedTable {

    /**
     * Finished rows are drawn gray and overdue rows in a brownish red. Finished is checked first,
     * so an overdue project that is finished shows gray.
     */
    private static final Color FINISHED_ROW_COLOR = Color.GRAY;
    private static final Color OVERDUE_ROW_COLOR = new Color(180, 90, 60);

    private ProjectTableModel model;
    /**
     * A single listener shared by all eight DAOs. It is null until the first setClients and after
     * removeListeners.
     */
    private ProjectRefreshListener dataListener;

    /**
     * Created on the first setClients; until then isColumnVisible reports false.
     */
    private TableColumnManager columnChooser;

    public ProjectTable() {
        // The preferred width is the saved window width minus the saved client-pane width minus 48
        // pixels; a 1200-pixel window with a 300-pixel client pane gives 852.
        int width = (int) Settings.getInstance().getRectangle(PreferenceKeys.uiWindowBounds).getWidth()
                - Settings.getInstance().getInt(PreferenceKeys.uiClientsWidth) - 48;
        setPreferredScrollableViewportSize(new Dimension(width, 100));
        setRowHeight((int) (getFontMetrics(UIManager.getFont("Table.font")).getHeight() * 2.5f));

        installRenderers();

        setShowHorizontalLines(true);
        setGridColor(new Color(223, 229, 241));
        setFont(getFont().deriveFont(Font.BOLD));
        setForeground(Color.DARK_GRAY);

        registerKeyboardActions();
        registerPopupMenu();

        // The model is installed last, after the renderers and key bindings are in place.
        model = new ProjectTableModel();
        setModel(model);
    }

    /**
     * Uninstalls the column manager and detaches the data listener from every DAO it was added to.
     * The next setClients recreates both and reapplies the column visibility and saved settings.
     */
    public void removeListeners() {
        if (columnChooser != null) {
            columnChooser.uninstall();
            columnChooser = null;
        }
        if (dataListener != null) {
            DAOAccess access = Repository.getInstance().getDAOAccess();
            access.getBusinessDAO().removeBusinessDAOListener(dataListener);
            access.getClientDAO().removeClientDAOListener(dataListener);
            access.getProjectDAO().removeProjectDAOListener(dataListener);
            access.getTaskDAO().removeTaskDAOListener(dataListener);
            access.getTimeEntryDAO().removeTimeEntryDAOListener(dataListener);
            access.getExpenseDAO().removeExpenseDAOListener(dataListener);
            access.getTripDAO().removeTripDAOListener(dataListener);
            access.getProductDAO().removeProductDAOListener(dataListener);
            dataListener = null;
        }
    }

    /**
     * Only the new-client and new-invoice shortcuts are bound here; this table has no delete or
     * insert keys.
     */
    private void registerKeyboardActions() {
        InputMap input = getInputMap();
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "new-client");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "new-invoice");
        ActionMap actions = getActionMap();
        actions.put("new-client", ActionManager.getInstance().getAction(ActionKeys.CLIENT_NEW));
        actions.put("new-invoice", ActionManager.getInstance().getAction(ActionKeys.INVOICE_NEW));
    }

    @Override
    protected void showPopup(Component component, int x, int y) {
        // The row under the pointer is selected before the selection is read, so the menu acts on
        // the project that was clicked. If no project is selected, no menu appears.
        int row = rowAtPoint(new Point(x, y));
        getSelectionModel().setSelectionInterval(row, row);

        Project project = (Project) getSelectedRowValue();
        if (project == null)
            return;

        JPopupMenu popup = new ProjectPopupMenu(project);
        popup.show(component, x, y);
    }

    private void installRenderers() {
        setDefaultRenderer(Client.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // Null clients show as N/A; otherwise the client's name is shown.
                setText(value == null ? "N/A" : ((Client) value).getName());
            }
        });
        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // Booleans become the localized yes or no, centered; null shows as empty.
                setText(value == null ? "" : toYesNo(((Boolean) value)));
                setHorizontalAlignment(SwingConstants.CENTER);
            }

            private String toYesNo(boolean val) {
                return val ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
            }
        });
        setDefaultRenderer(Interval.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // The elapsed value is divided by 1000 before formatting, so 5,400,000 is passed
                // on as 5400. Null shows as N/A.
                setText(value == null ? "N/A" : DurationFormat.formatClock(((Interval) value).getElapsedTime() / 1000, false));
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        setDefaultRenderer(MoneyBag.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "" : value.toString());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        setDefaultRenderer(DistanceTotal.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                if (value == null)
                    return;
                setText(value.toString());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
    }

    /**
     * The model is reloaded on every call, while the column and listener setup below runs only
     * when it is missing.
     */
    public void setClients(List<Client> clients) {
        model.setClients(clients);
        if (columnChooser == null) {
            columnChooser = new TableColumnManager(this);
            Business data = Repository.getInstance().getData();
            // Column groups follow the business settings: distance columns need trips, expense
            // columns need expenses, billing columns need billing, and the profit column needs
            // both billing and expenses.
            columnChooser.setColumnsVisible(model.getDistanceColumnId(), data.isTripsEnabled());
            columnChooser.setColumnsVisible(model.getExpensesColumnId(), data.isExpensesEnabled());
            columnChooser.setColumnsVisible(model.getBillingColumnIds(), data.isBillingEnabled());
            columnChooser.setColumnsVisible(model.getProfitColumnId(), data.isBillingEnabled() && data.isExpensesEnabled());

            // Defaults are applied before the saved layout is loaded, so saved settings override
            // them. Later layout changes are stored back into Settings as a string.
            columnChooser.resetToDefault();
            columnChooser.loadSettings(Settings.getInstance().getString(PreferenceKeys.uiProjectsColumnsSettings));
            columnChooser.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    Settings.getInstance().setValue(PreferenceKeys.uiProjectsColumnsSettings, columnChooser.saveSettings());
                }
            });
        }
        if (dataListener == null) {
            dataListener = new ProjectRefreshListener(this, model, columnChooser);
            DAOAccess access = Repository.getInstance().getDAOAccess();
            access.getBusinessDAO().addBusinessDAOListener(dataListener);
            access.getClientDAO().addClientDAOListener(dataListener);
            access.getProjectDAO().addProjectDAOListener(dataListener);
            access.getTaskDAO().addTaskDAOListener(dataListener);
            access.getTimeEntryDAO().addTimeEntryDAOListener(dataListener);
            access.getExpenseDAO().addExpenseDAOListener(dataListener);
            access.getTripDAO().addTripDAOListener(dataListener);
            access.getProductDAO().addProductDAOListener(dataListener);

            // The sort is restored before the sort listener is bound, so restoring it does not
            // itself trigger the listener.
            TableSortSync.restoreSortState(this, PreferenceKeys.uiProjectsSortingColumn, PreferenceKeys.uiProjectsSortingOrder);
            TableSortSync.bindSortListener(this, PreferenceKeys.uiProjectsSortingColumn, PreferenceKeys.uiProjectsSortingOrder);
        }
        // With exactly one client, the status filter accepts only projects whose client has that
        // client's UUID and rejects anything that is not a Project. With zero or several clients,
        // any value passes. The filter is replaced on each call.
        if (clients.size() == 1) {
            final Client client = clients.get(0);
            dataListener.setStatusFilter(new Filter(0, "") {
                @Override
                public boolean matches(Object obj) {
                    if (!(obj instanceof Project))
                        return false;
                    return ((Project) obj).getClient().getUuid().equals(client.getUuid());
                }
            });
        }
        else {
            dataListener.setStatusFilter(Filter.ANY);
        }
        // Selects the first row whenever the reloaded model has rows.
        if (getRowCount() > 0)
            getSelectionModel().setSelectionInterval(0, 0);
    }

    public boolean isColumnVisible(Object columnId) {
        if (columnChooser != null)
            return columnChooser.isColumnVisible(columnId);
        return false;
    }

    /**
     * Each total getter returns the model's figure, or a zero clock, empty DistanceTotal or empty
     * MoneyBag when there is no model.
     */
    public String getTotalDuration() {
        if (model != null)
            return model.getTotalTime();
        return DurationFormat.formatClock(0L, false);
    }

    public DistanceTotal getTotalElapsed() {
        if (model != null)
            return model.getTotalDistance();
        return new DistanceTotal();
    }

    public MoneyBag getTotalAmount() {
        if (model != null)
            return model.getTotalExpenses();
        return new MoneyBag();
    }

    public MoneyBag getTotalExpenses() {
        if (model != null)
            return model.getTotalBillable();
        return new MoneyBag();
    }

    public MoneyBag getTotalBilled() {
        if (model != null)
            return model.getTotalBilled();
        return new MoneyBag();
    }

    public MoneyBag getTotalUnbilled() {
        if (model != null)
            return model.getTotalBilling();
        return new MoneyBag();
    }

    public MoneyBag getTotalProfit() {
        if (model != null)
            return model.getTotalProfit();
        return new MoneyBag();
    }

    /**
     * Row -1 keeps the default color.
     */
    @Override
    protected Color getRowColor(int row, Color defaultColor) {
        if (row == -1)
            return defaultColor;

        Project project = (Project) getRowValue(row);
        if (project.isFinished())
            return FINISHED_ROW_COLOR;
        if (project.isOverdue())
            return OVERDUE_ROW_COLOR;
        return defaultColor;
    }

    /**
     * Runs after the normal renderer setup and changes only JLabel cells in columns whose model
     * class is String. The view column is mapped to its model column before the class and id are
     * looked up.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component component = super.prepareRenderer(renderer, row, column);
        if (row == -1 || !(component instanceof JLabel))
            return component;

        int modelColumn = getModelColumn(this, column);
        if (!model.getColumnClass(modelColumn).equals(String.class))
            return component;

        String columnId = model.getColumnId(modelColumn);
        // Number and reference columns are right-aligned. Every other string column is set back to
        // left explicitly, because a shared renderer component would otherwise keep the right
        // alignment from the last cell it drew.
        if (columnId.equals("project.number")
                || columnId.equals("project.reference")) {
            ((JLabel) component).setHorizontalAlignment(SwingConstants.RIGHT);
        }
        else {
            ((JLabel) component).setHorizontalAlignment(SwingConstants.LEFT);
        }
        return component;
    }
}
