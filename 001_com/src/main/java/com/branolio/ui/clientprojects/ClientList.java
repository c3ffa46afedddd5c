/*
 * Shows the clients of one business as a single-selection list with tall rows, and turns
 * double-clicks, right-clicks, the context-menu key and keyboard shortcuts into client actions.
 * setBusiness builds a fresh ClientListModel and registers a ClientListListener on the client and
 * project DAOs, so later data changes update that model; detachListeners or the next setBusiness
 * call removes the listener again. A selection listener and applyFilter both fall back to the
 * first row when the selection becomes empty. The edit dialog and the context menu are offered
 * only when the repository's current person is an admin.
 */
package com.branolio.ui.clientprojects;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.filter.Filter2;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Permissions;
import com.branolio.data.Person;
import com.branolio.repository.Repository;
import com.branolio.ui.client.ClientContextMenu;

import java.awt.Component;
import java.awt.FontMetrics;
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
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ClientList extends JList {
	private ClientListListener clientListener;

	public ClientList() {
		FontMetrics fm = getFontMetrics(UIManager.getFont("List.font"));
		// Rows are two and a half lines of the list font tall; for a font height of 16 pixels the
		// cast gives 40 pixels.
		int rowHeight = (int) (2.5f * fm.getHeight());

		setFixedCellHeight(rowHeight);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new ClientCellRenderer());

		// Open edit dialog when double-clicking on a client
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The edit action runs only for a left-button double-click with a row selected,
				// more than one row in the model and an admin person, so a list holding a single
				// client never opens the dialog this way.
				if (e.getClickCount() == 2) {
					if (getSelectedIndex() != -1) // something is selected
						if (getModel().getSize() > 1) // more than one client
							if (SwingUtilities.isLeftMouseButton(e)) {
								Client selected = getSelectedClient();
								Person p = Repository.getInstance().getPerson();
								if (selected != null && p.isAdmin()) {
									// The created action is fired directly with a null event, so
									// it must not rely on an ActionEvent.
									ActionManager.getInstance().create(ActionIds.CLIENT_EDIT, new Object[] { selected })
										.actionPerformed(null);
								}
							}
				}
			}
		});

		// Ensure selection is always set
		addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Adjusting events are skipped; once the selection settles with nothing chosen,
				// row 0 is reselected, and on an empty model JList ignores that index.
				if (!e.getValueIsAdjusting()) {
					if (getSelectedIndex() == -1) {
						setSelectedIndex(0);
					}
				}
			}
		});

		addPopupListeners();
		registerKeyBindings();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// The background is set after super.updateUI so a look-and-feel change does not replace it
		// with the default list background.
		setBackground(UIManager.getColor("Table.alternateRowColor"));
	}

	// =========================================================================
	
	private void registerKeyBindings() {
		// Assign keys to actions
		InputMap inputMap = getInputMap();
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-client");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "new-client");
		// Insert and the menu shortcut key with C both lead to the same new-client action name.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
			"new-client");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
			"new-invoice");

		// Assign actions to keys
		ActionMap actionMap = getActionMap();
		// Delete is always bound, because DeleteClientAction checks the selection and the delete
		// permission itself; the creation keys get an action only if creation or billing is
		// allowed when the list is built, otherwise they do nothing.
		actionMap.put("delete-client", new DeleteClientAction());
		if (Permissions.isAllowedToCreate(Client.class)) {
			actionMap.put("new-client", ActionManager.getInstance().create(ActionIds.CLIENT_NEW));
		}
		if (Repository.getInstance().getData().isBillingEnabled()) {
			actionMap.put("new-invoice", ActionManager.getInstance().create(ActionIds.INVOICE_NEW));
		}
	}

	// =========================================================================
	
	protected void addPopupListeners() {
		// Show when mouse-right-clicking on Client-list
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showPopupIfTriggered(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopupIfTriggered(e);
			}

			private void showPopupIfTriggered(MouseEvent e) {
				if (e.isPopupTrigger()) {
					// Both press and release are checked because platforms differ in which of the
					// two reports the popup trigger.
					showPopup((Component) e.getSource(), e.getX(), e.getY());
				}
			}
		});

		// Show when pressing context menu button
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_CONTEXT_MENU:
					int index = getSelectedIndex();
					if (index == -1) return;

					// With no mouse position, the menu opens 10 pixels inside the top-left corner
					// of the selected row.
					Rectangle rect = getCellBounds(index, index);
					showPopup((Component) e.getSource(), rect.x + 10, rect.y + 10);
					break;
				}
			}
		});
	}

	protected void showPopup(Component component, int x, int y) {
		// Find client at mouse location
		Point location = new Point(x, y);
		// locationToIndex returns the nearest row, so a right-click below the last row selects the
		// last row; it returns -1 only on an empty list.
		int index = locationToIndex(location);
		setSelectedIndex(index);
		
		// Check if client is selected and user is Admin+
		Client selected = getSelectedClient();
		Person p = Repository.getInstance().getPerson();
		// Non-admins still get the row selected but see no menu.
		if (selected != null && p.isAdmin()) {
			new ClientContextMenu(selected).show(component, x, y);
		}
	}

	// =========================================================================

	/**
	 * Refresh list when data set:
	 * - Selects and shows first entry
	 * - Unregisters from previous data source and then registers for events
	 */
	public void setBusiness(Business b) {
		// The old listener is removed before the new model is built, so events for the previous
		// business stop reaching a model that is no longer shown.
		if (clientListener != null) {
			Repository.getInstance().getDAOAccess().getClientDAO().removeClientDAOListener(clientListener);
			Repository.getInstance().getDAOAccess().getProjectDAO().removeProjectDAOListener(clientListener);
			clientListener = null;
		}

		ClientListModel model = new ClientListModel(b);
		setModel(model);

		// The listener is bound to this exact model instance, so it must always be replaced
		// together with the model.
		clientListener = new ClientListListener(this, model);
		Repository.getInstance().getDAOAccess().getClientDAO().addClientDAOListener(clientListener);
		Repository.getInstance().getDAOAccess().getProjectDAO().addProjectDAOListener(clientListener);

		// Select and show first entry
		setSelectedIndex(0);
	}

	public void detachListeners() {
		if (clientListener != null) {
			Repository.getInstance().getDAOAccess().getClientDAO().removeClientDAOListener(clientListener);
			Repository.getInstance().getDAOAccess().getProjectDAO().removeProjectDAOListener(clientListener);
			clientListener = null;
		}
	}

	public void applyFilter(Filter2 filter) {
		// Preserve list position
		ListModel model = getModel();
		if (model instanceof ClientListModel) {
			// The value rather than the index is kept across the filter change, because filtering
			// shifts row positions; setSelectedValue scrolls to it if it is still present.
			Object selectedValue = getSelectedValue();
			((ClientListModel)model).setFilter(filter);
			setSelectedValue(selectedValue, true);
			
			// If selection is now lost... reset to first item
			if (getSelectedIndex() == -1) {
				setSelectedIndex(0);
			}
		}
	}

	public Client getSelectedClient() {
		Object selectedValue = getSelectedValue();
		// Returns null both when nothing is selected and when the selected value is not a Client.
		return ((selectedValue != null) && (selectedValue instanceof Client)) ? (Client) selectedValue : null;
	}

}
