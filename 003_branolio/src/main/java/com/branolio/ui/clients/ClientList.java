/*
 * Shows the clients of one business in a single-selection list and opens client actions from the
 * mouse and keyboard. setBusiness swaps in a new ClientListModel and registers a
 * ClientProjectListener with the client and project DAOs, so changes in the data reach the list.
 * releaseBusiness, or the next setBusiness call, detaches that listener. A double-click runs the
 * shared client-edit action, and the popup trigger or the context-menu key opens a ClientPopupMenu
 * for a row. applyFilter narrows the model while trying to keep the current client selected.
 */
package com.branolio.ui.clients;

import com.branolio.action.ActionKeys;
import com.branolio.common.filter.Filter;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.repository.Repository;
import com.branolio.ui.client.ClientPopupMenu;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * List of the clients of a business.
 */
public class ClientList extends JList {

    /**
     * The listener registered with both DAOs for the current model. It is kept so it can be
     * removed before a new model replaces it, or on release.
     */
    private ClientProjectListener listener;

    public ClientList() {
        setBackground(StripedTable.ALTERNATING_ROW_BACKGROUND_COLOR);
        // Each row is 2.5 times the list font's line height; a 16-pixel line gives 40-pixel rows.
        setFixedCellHeight((int) (getFontMetrics(UIManager.getFont("List.font")).getHeight() * 2.5f));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellRenderer(new ClientCellRenderer());

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double-click on a selected row counts, and only when the model has more
                // than one entry; a list with a single entry ignores double-clicks.
                if (e.getClickCount() != 2 || getSelectedIndex() == -1 || getModel().getSize() <= 1)
                    return;
                if (!SwingUtilities.isLeftMouseButton(e))
                    return;
                Client client = getSelectedClient();
                // The edit action is looked up with the client as its argument and fired with a
                // null event, so it must not rely on the event.
                if (client != null)
                    ActionManager.getInstance().getAction(ActionKeys.CLIENT_EDIT, new Object[] { client })
                            .actionPerformed(null);
            }
        });

        addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Once a change has settled and nothing is selected, the first row is selected
                // again, so the list tries never to stay without a selection.
                if (e.getValueIsAdjusting()) return;
                if (getSelectedIndex() == -1) setSelectedIndex(0);
            }
        });

        installListeners();
        registerKeyboardActions();
    }

    /**
     * Binds Delete to client deletion, Insert and the platform menu key plus C to a new client,
     * and the menu key plus V to a new invoice, all in the focused-component input map.
     */
    private void registerKeyboardActions() {
        InputMap input = getInputMap();
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-client");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "new-client");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "new-client");
        input.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "new-invoice");
        ActionMap actions = getActionMap();
        // DeleteClientAction reads the selection from the event source, which is this list when
        // the key binding fires it.
        actions.put("delete-client", new DeleteClientAction());
        actions.put("new-client", ActionManager.getInstance().getAction(ActionKeys.CLIENT_NEW));
        actions.put("new-invoice", ActionManager.getInstance().getAction(ActionKeys.INVOICE_NEW));
    }

    protected void installListeners() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent e) {
                // The trigger is checked on both press and release because platforms differ on
                // which of the two events marks the popup trigger.
                if (e.isPopupTrigger())
                    showPopup((Component) e.getSource(), e.getX(), e.getY());
            }
        });

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                case KeyEvent.VK_CONTEXT_MENU:
                    // The context-menu key opens the menu 10 pixels inside the selected cell.
                    // showPopup then maps that point back to the same row.
                    int row = getSelectedIndex();
                    if (row == -1) return;
                    Rectangle rect = getCellBounds(row, row);
                    showPopup((Component) e.getSource(), rect.x + 10, rect.y + 10);
                    break;
                }
            }
        });
    }

    /**
     * Selects the cell nearest the point before reading the selection, so the menu always acts on
     * the row that was clicked. If the row holds no Client, no menu is shown.
     */
    protected void showPopup(Component component, int x, int y) {
        int index = locationToIndex(new Point(x, y));
        setSelectedIndex(index);

        Client client = getSelectedClient();
        if (client == null)
            return;

        JPopupMenu popup = new ClientPopupMenu(client);
        popup.show(component, x, y);
    }

    public void setBusiness(Business generalData) {
        // The old listener is detached first so it stops updating the model being discarded.
        if (listener != null) {
            Repository.getInstance().getDAOAccess().getClientDAO().removeClientDAOListener(listener);
            Repository.getInstance().getDAOAccess().getProjectDAO().removeProjectDAOListener(listener);
            listener = null;
        }

        ClientListModel model = new ClientListModel(generalData);
        setModel(model);

        listener = new ClientProjectListener(this, model);
        Repository.getInstance().getDAOAccess().getClientDAO().addClientDAOListener(listener);
        Repository.getInstance().getDAOAccess().getProjectDAO().addProjectDAOListener(listener);

        // Starts with the first client selected, which in turn drives whatever listens to the
        // selection.
        setSelectedIndex(0);
    }

    /**
     * Stops DAO updates but leaves the current model in place; calling it twice is harmless
     * because the field is cleared.
     */
    public void releaseBusiness() {
        if (listener != null) {
            Repository.getInstance().getDAOAccess().getClientDAO().removeClientDAOListener(listener);
            Repository.getInstance().getDAOAccess().getProjectDAO().removeProjectDAOListener(listener);
            listener = null;
        }
    }

    /**
     * Has no effect unless the model is a ClientListModel.
     */
    public void applyFilter(Filter filter) {
        ListModel model = getModel();
        if (!(model instanceof ClientListModel))
            return;

        // The selected client is remembered across the filter change and selected again if it
        // still appears. Otherwise the first row is selected.
        Object selectedValue = getSelectedValue();
        ((ClientListModel) model).setClientFilter(filter);
        setSelectedValue(selectedValue, true);
        if (getSelectedIndex() == -1)
            setSelectedIndex(0);
    }

    /**
     * Returns null when nothing is selected or the selected entry is not a Client.
     */
    public Client getSelectedClient() {
        Object value = getSelectedValue();
        if (value == null || !(value instanceof Client))
            return null;
        return (Client) value;
    }
}
