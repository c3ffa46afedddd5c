/*
 * A Swing tree whose hidden root holds clients, each with its projects as children, built from the
 * ClientProjectTreeModel that setBusiness creates. Pressing a row opens the selected project or
 * clears the panel for a client. Double-click and Enter edit, popup triggers and the context-menu
 * key show client or project menus, and Delete, Insert and shortcut keys map to actions.
 * setBusiness also registers a TreeSelectionUpdater with the client and project DAOs, and
 * detachListeners removes it. The onItem methods record which clients are expanded, change a
 * filter on the model, then expand those clients again.
 */
package com.branolio.ui.projecttree;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.actions.ActionIds;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.swing.tree2.ExpandTree;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Permissions;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.client.ClientContextMenu;
import com.branolio.ui.project.ProjectContainerPanel;
import com.branolio.ui.project.ProjectContextMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class BusinessTree extends ExpandTree {

	/**
	 * Package-visible and static so TreeNodeCellEditor can use the same icons; each faded variant
	 * reuses an SVG at 40% opacity.
	 */
	static final Icon personIcon = IconFactory.getInstance().loadIcon(
			"com/branolio/ui/images/branolio-icons-person-20dp.svg", 20);
	static final Icon inactivePersonIcon = IconFactory.getInstance().loadIconWithOpacity(
			"com/branolio/ui/images/branolio-icons-person-20dp.svg", 20, 0.4f);
	static final Icon folderIcon = IconFactory.getInstance().loadIconColors(
			"com/branolio/ui/images/branolio-icons-folder-20dp.svg", 20, Color.decode("#dab979"), Color.LIGHT_GRAY);
	static final Icon finishedFolderIcon = IconFactory.getInstance().loadIconWithOpacity(
			"com/branolio/ui/images/branolio-icons-folder-20dp.svg", 20, 0.4f);
	static final Icon pausedFolderIcon = IconFactory.getInstance().loadIconColors(
			"com/branolio/ui/images/branolio-icons-folder-pause-20dp.svg", 20, Color.decode("#dab979"), Color.LIGHT_GRAY);
	static final Icon cancelledFolderIcon = IconFactory.getInstance().loadIconWithOpacity(
			"com/branolio/ui/images/branolio-icons-folder-cancel-20dp.svg", 20, 0.4f);

	/**
	 * Panel that is cleared when a client row is pressed and that is handed to each
	 * TreeSelectionUpdater.
	 */
	private ProjectContainerPanel parentPanel;
	/**
	 * Listener currently registered with the DAOs, or null when none is attached.
	 */
	private TreeSelectionUpdater dataListener;

	/**
	 * Look-and-feel changes reset colours, so the background and the renderer's unselected
	 * background are set again; the instanceof check skips renderers of other types, such as the
	 * look-and-feel default installed before the constructor sets NodeRenderer.
	 */
	@Override
	public void updateUI() {
		super.updateUI();
		setBackground(UIManager.getColor("Table.alternateRowColor"));
		if (getCellRenderer() instanceof NodeRenderer) {
			((NodeRenderer) getCellRenderer()).setBackgroundNonSelectionColor(getBackground());
		}
	}

	public BusinessTree(ProjectContainerPanel pane) {
		super();
		this.parentPanel = pane;
		setBackground(UIManager.getColor("Table.alternateRowColor"));
		// Rows are 1.5 times the tree font's line height, so a 16-pixel line gives 24-pixel rows,
		// truncated by the int cast.
		setRowHeight((int) (getFontMetrics(UIManager.getFont("Tree.font")).getHeight() * 1.5f));
		// a click count that is never reached, so clicks do not toggle nodes
		setToggleClickCount(100);
		setRootVisible(false);
		setShowsRootHandles(true);
		setDragEnabled(true);
		NodeRenderer nodeRenderer = new NodeRenderer();
		// The editor shares this renderer instance, so icon setters the editor calls also change
		// this renderer's default open, closed and leaf icons.
		setCellEditor(new TreeNodeCellEditor(this, nodeRenderer));
		setCellRenderer(nodeRenderer);
		installKeyBindings();
		addInputListeners();
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				editClientOnDoubleClick(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				openSelection(e);
			}

			// Acts on the current selection rather than on the pressed point, and runs on every
			// press, including the first press of a double-click.
			private void openSelection(MouseEvent e) {
				if (getSelectionPath() != null) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) getSelectionPath().getLastPathComponent();
					Object uobj = node.getUserObject();
					if (uobj instanceof Project) {
						BaseAction act = ActionManager.getInstance().getAction(ActionIds.PROJECT_OPEN);
						act.setParameters(new Object[] { uobj });
						act.actionPerformed(null);
					} else if (uobj instanceof Client) {
						// Pressing a client row clears whatever project the panel shows.
						parentPanel.clearProject();
					}
				}
			}

			private void editClientOnDoubleClick(MouseEvent e) {
				if (getSelectionPath() != null) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) getSelectionPath().getLastPathComponent();
					Object uobj = node.getUserObject();
					Person signedInPerson = Repository.getInstance().getPerson();
					// Only an admin double-clicking a client row opens the client editor; project
					// rows are already opened by the press handler.
					if (signedInPerson.isAdmin() && uobj instanceof Client && e.getClickCount() == 2) {
						BaseAction act = ActionManager.getInstance().getAction(ActionIds.CLIENT_EDIT);
						act.setParameters(new Object[] { uobj });
						act.actionPerformed(null);
					}
				}
			}
		});
	}

	protected void addInputListeners() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				showPopupIfTriggered(me);
			}

			@Override
			public void mouseReleased(MouseEvent me) {
				showPopupIfTriggered(me);
			}

			// Checked on both press and release because platforms differ in which of the two
			// reports the popup trigger.
			private void showPopupIfTriggered(MouseEvent me) {
				if (me.isPopupTrigger()) {
					showPopup((Component) me.getSource(), me.getX(), me.getY());
				}
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				switch (event.getKeyCode()) {
				case KeyEvent.VK_CONTEXT_MENU:
					TreePath path = getSelectionPath();
					if (path == null)
						return;
					Rectangle bounds = getPathBounds(path);
					// The menu appears 10 pixels inside the selected row, so a row at (20, 48)
					// shows it at (30, 58).
					showPopup((Component) event.getSource(), bounds.x + 10, bounds.y + 10);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Resolves the row under the point, or the selection if there is none, and selects it before
	 * showing the menu. Client menus are shown only to admins; any other case shows nothing.
	 */
	protected void showPopup(Component source, int x, int y) {
		TreePath path = pathAt(x, y);
		if (path == null)
			return;
		Object o = userObjectOf(path);
		Person signedInPerson = Repository.getInstance().getPerson();
		if (o != null) {
			if (o instanceof Client && signedInPerson.isAdmin()) {
				setSelectionPath(path);
				ClientContextMenu clientContextMenu = new ClientContextMenu((Client) o);
				clientContextMenu.show(source, x, y);
			} else if (o instanceof Project) {
				setSelectionPath(path);
				ProjectContextMenu projectContextMenu = new ProjectContextMenu((Project) o, null);
				projectContextMenu.show(source, x, y);
			}
		}
	}

	private Object userObjectOf(TreePath path) {
		Object object = path.getLastPathComponent();
		if (object instanceof DefaultMutableTreeNode)
			return ((DefaultMutableTreeNode) object).getUserObject();
		return null;
	}

	/**
	 * Falling back to the selection covers points that hit no row, such as clicks on empty space
	 * below the last row.
	 */
	private TreePath pathAt(int x, int y) {
		TreePath path = getPathForLocation(x, y);
		if (path == null)
			path = getSelectionPath();
		return path;
	}

	/**
	 * For a project row this returns the project's client, so callers get a client with either
	 * kind of row selected. It returns null with no selection or another user object.
	 */
	public Client getSelectedClient() {
		if (getSelectionPath() == null)
			return null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) getSelectionPath().getLastPathComponent();
		Object uobj = node.getUserObject();
		if (uobj instanceof Project) {
			Project project = (Project) uobj;
			if (project != null) {
				return project.getClient();
			}
		} else if (uobj instanceof Client) {
			return (Client) uobj;
		}
		return null;
	}

	/**
	 * Only project rows yield a value; a selected client row gives null.
	 */
	public Project getSelectedProject() {
		if (getSelectionPath() == null)
			return null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) getSelectionPath().getLastPathComponent();
		Object uobj = node.getUserObject();
		if (uobj instanceof Project) {
			return (Project) uobj;
		}
		return null;
	}

	/**
	 * Delete, Enter and Insert go to local actions that find the tree through the event source.
	 * The two shortcut keys are always in the input map, but their actions are bound only if
	 * creating clients is allowed or billing is enabled. Both checks run once here, so without
	 * them the keys do nothing.
	 */
	private void installKeyBindings() {
		InputMap inputMap = getInputMap();
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-node");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "edit-node");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "new-node");
		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"new-client");
		inputMap.put(
				KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"new-invoice");

		ActionMap map = getActionMap();
		map.put("delete-node", new DeleteNodeAction());
		map.put("edit-node", new EditNodeAction());
		map.put("new-node", new NewItemAction());
		if (Permissions.isAllowedToCreate(Client.class))
			map.put("new-client", ActionManager.getInstance().getAction(ActionIds.CLIENT_NEW));
		if (Repository.getInstance().getData().isBillingEnabled())
			map.put("new-invoice", ActionManager.getInstance().getAction(ActionIds.INVOICE_NEW));
	}

	/**
	 * Detaching first stops the old listener from updating a model that is about to be replaced.
	 * JTree drops its expansion state when the model changes.
	 */
	public void setBusiness(Business business) {
		detachListeners();
		ClientProjectTreeModel model = new ClientProjectTreeModel(business);
		setModel(model);
		// A new listener tied to the new model is added to both DAOs; detachListeners removes this
		// same object.
		dataListener = new TreeSelectionUpdater(this, parentPanel, model);
		DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
		daoAccess.getClientDAO().addClientDAOListener(dataListener);
		daoAccess.getProjectDAO().addProjectDAOListener(dataListener);
	}

	/**
	 * The field is nulled after removal, so a second call does nothing.
	 */
	public void detachListeners() {
		if (dataListener != null) {
			Repository.getInstance().getDAOAccess().getClientDAO().removeClientDAOListener(dataListener);
			Repository.getInstance().getDAOAccess().getProjectDAO().removeProjectDAOListener(dataListener);
			dataListener = null;
		}
	}

	/**
	 * Searches two levels by id: first the client whose id matches the project's client, then the
	 * project under it. Nothing is selected if either is absent, for example when a filter hides
	 * it. Matching by id lets a different instance of the same project find its node.
	 */
	public void selectProject(Project project) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		DefaultMutableTreeNode clientNode = null;
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
			Client client = (Client) node.getUserObject();
			if (client.getId().equals(project.getClient().getId())) {
				clientNode = node;
				break;
			}
		}
		if (clientNode == null)
			return;
		for (int i = 0; i < clientNode.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) clientNode.getChildAt(i);
			Project p = (Project) node.getUserObject();
			if (p.getId().equals(project.getId())) {
				setSelectionPath(new TreePath(node.getPath()));
				break;
			}
		}
	}

	public void onItemAdded(Filter2 event) {
		if (getModel() instanceof ClientProjectTreeModel) {
			// Expanded client ids are taken before the filter changes the model and reapplied
			// after it. Matching by id rather than by node lets rebuilt nodes re-expand.
			List<Long> expandedClients = getExpandedClientIds();
			((ClientProjectTreeModel) getModel()).setClientStatusFilter(event);
			restoreExpanded(expandedClients);
		}
	}

	public void onItemChanged(Filter2 event) {
		if (getModel() instanceof ClientProjectTreeModel) {
			List<Long> expandedClients = getExpandedClientIds();
			((ClientProjectTreeModel) getModel()).setProjectStatusFilter(event);
			restoreExpanded(expandedClients);
		}
	}

	public void onItemRemoved(Filter2 event) {
		if (getModel() instanceof ClientProjectTreeModel) {
			List<Long> expandedClients = getExpandedClientIds();
			((ClientProjectTreeModel) getModel()).setProjectBillingFilter(event);
			restoreExpanded(expandedClients);
		}
	}

	/**
	 * Applies to every client subtree below the hidden root; the root's own state is not touched.
	 */
	public void setAllExpanded(boolean isExpanded) {
		TreeNode root = (TreeNode) getModel().getRoot();
		TreePath rootPath = new TreePath(root);
		Enumeration<?> children = root.children();
		while (children.hasMoreElements()) {
			TreeNode node = (TreeNode) children.nextElement();
			TreePath childPath = rootPath.pathByAddingChild(node);
			setSubtreeExpanded(childPath, isExpanded);
		}
	}

	/**
	 * Clients missing from the list are collapsed, not left as they were. With the list [3] and
	 * clients 3 and 5, client 3 expands and client 5 collapses.
	 */
	public void restoreExpanded(List<Long> expandedClients) {
		// restore after changed data
		TreeNode root = (TreeNode) getModel().getRoot();
		TreePath rootPath = new TreePath(root);
		Enumeration<?> children = root.children();
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) children.nextElement();
			TreePath childPath = rootPath.pathByAddingChild(node);
			boolean shouldExpand = expandedClients.contains(((Client) node.getUserObject()).getId());
			setSubtreeExpanded(childPath, shouldExpand);
		}
	}

	/**
	 * Only client rows are checked; expansion inside a client subtree is not recorded.
	 */
	public List<Long> getExpandedClientIds() {
		List<Long> cIds = new ArrayList<>();
		TreeNode root = (TreeNode) getModel().getRoot();
		TreePath rootPath = new TreePath(root);
		Enumeration<?> children = root.children();
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) children.nextElement();
			TreePath childPath = rootPath.pathByAddingChild(node);
			if (isExpanded(childPath)) {
				cIds.add(((Client) node.getUserObject()).getId());
			}
		}
		return cIds;
	}

	/**
	 * An inner class so it can read the enclosing tree's background.
	 */
	class NodeRenderer extends DefaultTreeCellRenderer {

		public NodeRenderer() {
			super();
		}

		@Override
		public void updateUI() {
			super.updateUI();
			setBackgroundNonSelectionColor(BusinessTree.this.getBackground());
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			// The superclass sets selection colours, default text and icon; the code below
			// replaces text and icon by node type.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			if (value instanceof DefaultMutableTreeNode) {
				Object uobj = ((DefaultMutableTreeNode) value).getUserObject();
				if (uobj != null) {
					// The foreground is reset for every row because one renderer component paints
					// all rows; otherwise a grey from an inactive row would carry to the next.
					setForeground(tree.getForeground());
					if (uobj instanceof Client) {
						Client client = (Client) uobj;
						setText(client.getName());
						if (client.isActive()) {
							setIcon(personIcon);
						} else {
							setForeground(UIManager.getColor("textInactiveText"));
							setIcon(inactivePersonIcon);
						}
					} else if (uobj instanceof Project) {
						Project project = (Project) uobj;
						// Finished takes precedence over suspended and cancelled. Suspended
						// projects keep the normal text colour and only change the icon.
						if (project.isFinished()) {
							setForeground(UIManager.getColor("textInactiveText"));
							setIcon(finishedFolderIcon);
						} else if (project.isSuspended()) {
							setIcon(pausedFolderIcon);
						} else if (project.isCancelled()) {
							setForeground(UIManager.getColor("textInactiveText"));
							setIcon(cancelledFolderIcon);
						} else {
							setIcon(folderIcon);
						}
						setText(project.getName());
					}
					// The selection colour is applied last so selected rows with grey text stay
					// readable.
					if (sel) {
						setForeground(getTextSelectionColor());
					}
				}
			}
			return this;
		}
	}
}
