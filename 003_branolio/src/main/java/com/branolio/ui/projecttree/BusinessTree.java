/*
 * A Swing tree that shows clients as top-level nodes under a hidden root and their projects as
 * children, built from a Business through ProjectTreeModel. Mouse presses, double-clicks, popup
 * triggers and key bindings read the selected node's user object and pass it as the argument to
 * shared actions fetched from ActionManager. setBusiness must run before the filter, selection and
 * expansion methods, since they read the model's root and expect Client and Project user objects
 * at those two levels. A TreeSyncListener registered on the client and project DAOs keeps the
 * model in step with repository changes until unbindListeners removes it.
 */
package com.branolio.ui.projecttree;

import com.branolio.action.ActionKeys;
import com.branolio.common.filter.Filter;
import com.branolio.common.swing.tree2.ExpandTree;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.client.ClientPopupMenu;
import com.branolio.ui.project.ProjectDetailPanel;
import com.branolio.ui.project.ProjectPopupMenu;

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
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class BusinessTree extends ExpandTree {

    static final ImageIcon CLIENT_ICON  //
    = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/client-16.png"));

    /**
     * Built from CLIENT_ICON's image, so it must stay declared after CLIENT_ICON; static fields
     * initialise in text order, and moving it up would read a null field.
     */
    static final ImageIcon CLIENT_INACTIVE_ICON = new ImageIcon(IconCache.rotateImage(CLIENT_ICON.getImage(), true));

    static final ImageIcon PROJECT_ICON  //
    = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/project-16.png"));

    /**
     * Depends on PROJECT_ICON being initialised first, for the same reason as
     * CLIENT_INACTIVE_ICON.
     */
    static final ImageIcon PROJECT_FINISHED_ICON = new ImageIcon(IconCache.rotateImage(PROJECT_ICON.getImage(), false));

    static final ImageIcon PROJECT_INVOICED_ICON  //
    = IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/project-invoiced-16.png"));

    /**
     * Read by NodeRenderer on every paint; it only decides the icon for invoiced projects that are
     * not finished.
     */
    private boolean invoicedHighlight = false;

    /**
     * The listener currently registered with the DAOs, or null when none is; setBusiness and
     * unbindListeners keep this field and the registrations in step.
     */
    private TreeSyncListener daoListener;

    private ProjectDetailPanel controller;

    public BusinessTree(final ProjectDetailPanel controller) {
        super();
        this.controller = controller;

        setBackground(StripedTable.ALTERNATING_ROW_BACKGROUND_COLOR);

        // Rows are one and a half text lines tall; for example, a font height of 15 gives 22.5,
        // which the cast truncates to 22 pixels.
        final int rowHeight = (int)(getFontMetrics(UIManager.getFont("Tree.font")).getHeight() * 1.5F);
        setRowHeight(rowHeight);

        // a click count that is never reached keeps clicks from toggling nodes
        setToggleClickCount(100);
        setRootVisible(false);
        setShowsRootHandles(true);
        setDragEnabled(true);

        final NodeRenderer nodeRenderer = new NodeRenderer();
        // The editor and the renderer share one NodeRenderer instance, so edited cells and painted
        // cells look the same.
        setCellEditor(new ProjectTreeCellEditor(this, nodeRenderer));
        setCellRenderer(nodeRenderer);

        // Key bindings are installed before the mouse and key listeners; the two sets are
        // independent, so this order has no effect on behaviour.
        bindActions();

        installListeners();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent evt) {
                editOnDoubleClick(evt);
            }

            @Override
            public void mousePressed(final MouseEvent evt) {
                // A project opens on the press itself, not on click, so a single press is enough;
                // a press on a client only asks the detail panel to refresh.
                openSelection(evt);
            }

            private void openSelection(final MouseEvent evt) {
                if(getSelectionPath() != null) {
                    final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)getSelectionPath().getLastPathComponent();
                    final Object userObject = selectedNode.getUserObject();
                    if(userObject instanceof Project) {
                        BaseAction showProjectsAction = ActionManager.getInstance().getAction(ActionKeys.PROJECT_OPEN);
                        showProjectsAction.setArguments(new Object[] {userObject});
                        showProjectsAction.actionPerformed(null);
                    }
                    else if(userObject instanceof Client) {
                        controller.refresh();
                    }
                }
            }

            private void editOnDoubleClick(final MouseEvent evt) {
                if(getSelectionPath() != null) {
                    final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)getSelectionPath().getLastPathComponent();
                    final Object userObject = selectedNode.getUserObject();
                    // Only a client is edited on double-click; a double-click on a project does
                    // nothing here, because its first press already opened it.
                    if(userObject instanceof Client && evt.getClickCount() == 2) {
                        BaseAction showProjectsAction = ActionManager.getInstance().getAction(ActionKeys.CLIENT_EDIT);
                        showProjectsAction.setArguments(new Object[] {userObject});
                        showProjectsAction.actionPerformed(null);
                    }
                }
            }
        });
    }

    protected void installListeners() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent evt) {
                showPopup(evt);
            }

            @Override
            public void mouseReleased(final MouseEvent evt) {
                showPopup(evt);
            }

            private void showPopup(final MouseEvent evt) {
                if(evt.isPopupTrigger()) {
                    showPopupAt((Component)evt.getSource(), evt.getX(), evt.getY());
                }
            }
        });

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent evt) {
                switch(evt.getKeyCode()) {
                case KeyEvent.VK_CONTEXT_MENU:
                    final TreePath selectionPath = getSelectionPath();
                    if(selectionPath == null) {
                        return;
                    }
                    final Rectangle bounds = getPathBounds(selectionPath);
                    // There is no mouse position for the context-menu key, so the menu is placed
                    // 10 pixels inside the selected row's bounds, a point that pathAt resolves
                    // back to that row.
                    showPopupAt((Component)evt.getSource(), bounds.x + 10, bounds.y + 10);
                    break;
                }
            }
        });
    }

    protected void showPopupAt(final Component component, final int x, final int y) {
        // A null path means the point is over no row and nothing is selected, so no menu is shown.
        final TreePath path = pathAt(x, y);
        if(path == null) {
            return;
        }
        final Object userObject = userObjectOf(path);
        if(userObject != null) {
            if(userObject instanceof Client) {
                // The row is selected before the menu opens, so the selection matches the node the
                // menu acts on, even when the user right-clicked an unselected row.
                setSelectionPath(path);
                new ClientPopupMenu((Client)userObject).show(component, x, y);
            }
            else if(userObject instanceof Project) {
                setSelectionPath(path);
                new ProjectPopupMenu((Project)userObject).show(component, x, y);
            }
        }
    }

    private Object userObjectOf(final TreePath path) {
        final Object lastPathComponent = path.getLastPathComponent();
        // Nodes of other TreeNode types yield null, and showPopupAt then shows no menu.
        if(lastPathComponent instanceof DefaultMutableTreeNode) {
            return ((DefaultMutableTreeNode)lastPathComponent).getUserObject();
        }
        return null;
    }

    private TreePath pathAt(final int x, final int y) {
        // Falls back to the current selection when the point is over no row, so a right-click on
        // empty space opens the menu for the selected node.
        TreePath path = getPathForLocation(x, y);
        if(path == null) {
            path = getSelectionPath();
        }
        return path;
    }

    class NodeRenderer extends DefaultTreeCellRenderer {

        public NodeRenderer() {
            // Unselected rows take the tree's striped-table background, so cells do not paint a
            // different colour over it.
            setBackgroundNonSelectionColor(BusinessTree.this.getBackground());
        }

        @Override
        public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded,
                final boolean leaf, final int row, final boolean hasFocus) {
            // The superclass sets selection colours, a default icon and toString text first; only
            // Client and Project nodes get their text and icon replaced after that.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

            if(value instanceof DefaultMutableTreeNode) {
                final Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
                if(userObject != null) {
                    if(userObject instanceof Client) {
                        final Client client = (Client)userObject;

                        setText(client.getName());
                        if(client.isActive()) {
                            setIcon(CLIENT_ICON);
                        }
                        else {
                            setIcon(CLIENT_INACTIVE_ICON);
                        }
                    }
                    else if(userObject instanceof Project) {
                        final Project project = (Project)userObject;
                        // Finished outranks invoiced: a project that is finished and invoiced
                        // shows the finished icon even with highlighting on.
                        if(project.isFinished()) {
                            setIcon(PROJECT_FINISHED_ICON);
                        }
                        else if(project.isInvoiced() && invoicedHighlight) {
                            setIcon(PROJECT_INVOICED_ICON);
                        }
                        else {
                            setIcon(PROJECT_ICON);
                        }
                        setText(project.getName());
                    }
                }
            }
            return this;
        }

    }

    public Client getSelectedClient() {
        if(getSelectionPath() == null) {
            return null;
        }

        final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)getSelectionPath().getLastPathComponent();
        final Object userObject = selectedNode.getUserObject();
        // A selected project resolves to its owning client, so callers get a client whichever
        // level is selected; any other user object gives null.
        if(userObject instanceof Project) {
            final Project project = (Project)userObject;
            if(project != null) {
                return project.getClient();
            }
        }
        else if(userObject instanceof Client) {
            return (Client)userObject;
        }
        return null;
    }

    public Project getSelectedProject() {
        if(getSelectionPath() == null) {
            return null;
        }

        final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)getSelectionPath().getLastPathComponent();
        final Object userObject = selectedNode.getUserObject();
        if(userObject instanceof Project) {
            return (Project)userObject;
        }
        return null;
    }

    public void setInvoicedHighlight(final boolean invoicedHighlight) {
        this.invoicedHighlight = invoicedHighlight;
        // Repainting makes the renderer draw every visible row again with the new flag, without
        // rebuilding the model.
        repaint();
    }

    public boolean isInvoicedHighlight() {
        return invoicedHighlight;
    }

    private void bindActions() {
        initInputMap();

        initActionMap();
    }

    private void initInputMap() {
        final InputMap map = getInputMap();
        // Each keystroke maps to a string key that initActionMap must register under the same
        // name; a key with no matching action does nothing.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-node");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "edit-node");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "new-node");
        // The platform's menu shortcut modifier is used, so these bindings follow that platform's
        // usual shortcut key.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "new-client");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "new-invoice");
    }

    private void initActionMap() {
        final ActionMap map = getActionMap();
        map.put("delete-node", new DeleteNodeAction());
        map.put("edit-node", new OpenNodeAction());
        map.put("new-node", new EditNodeAction());
        map.put("new-client", ActionManager.getInstance().getAction(ActionKeys.CLIENT_NEW));
        map.put("new-invoice", ActionManager.getInstance().getAction(ActionKeys.INVOICE_NEW));
    }

    public void setBusiness(final Business business) {
        // The old listener is removed first so it does not keep applying DAO events to a model
        // that is no longer shown.
        unbindListeners();

        final ProjectTreeModel model = new ProjectTreeModel(business);
        setModel(model);

        // The listener receives this tree, the detail panel and the new model, and the same
        // instance is registered with both the client and project DAOs.
        daoListener = new TreeSyncListener(this, controller, model);

        final DAOAccess access = Repository.getInstance().getDAOAccess();
        access.getClientDAO().addClientDAOListener(daoListener);
        access.getProjectDAO().addProjectDAOListener(daoListener);
    }

    public void unbindListeners() {
        if(daoListener != null) {
            Repository.getInstance().getDAOAccess().getClientDAO().removeClientDAOListener(daoListener);
            Repository.getInstance().getDAOAccess().getProjectDAO().removeProjectDAOListener(daoListener);
            // Clearing the field makes a second call a no-op and lets setBusiness tell whether
            // anything is registered.
            daoListener = null;
        }
    }

    public void selectProject(final Project project) {
        // The search runs in two levels, clients under the root and then projects under the
        // matching client; ids are compared with equals, so a separate instance of the same
        // project still matches.
        final DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)getModel().getRoot();
        DefaultMutableTreeNode clientNode = null;
        for(int i = 0; i < rootNode.getChildCount(); i++) {
            final DefaultMutableTreeNode nextClientNode = (DefaultMutableTreeNode)rootNode.getChildAt(i);
            if(((Client)nextClientNode.getUserObject()).getId().equals(project.getClient().getId())) {
                clientNode = nextClientNode;
                break;
            }
        }
        // If the project's client is not in the tree, for example because a filter hides it, the
        // selection is left unchanged.
        if(clientNode == null) {
            return;
        }

        for(int j = 0; j < clientNode.getChildCount(); j++) {
            final DefaultMutableTreeNode projectNode = (DefaultMutableTreeNode)clientNode.getChildAt(j);
            if(((Project)projectNode.getUserObject()).getId().equals(project.getId())) {
                setSelectionPath(new TreePath(projectNode.getPath()));
                break;
            }
        }
    }

    public void addNode(final Filter filter) {
        // Does nothing until setBusiness has installed a ProjectTreeModel.
        if(getModel() instanceof ProjectTreeModel) {
            // Expansion is captured as client ids before the filter is applied and reapplied
            // afterwards, so open clients stay open across the change.
            final List<Long> expandedClientIds = getExpandedClientIds();

            final ProjectTreeModel model = (ProjectTreeModel)getModel();
            model.setClientFilter(filter);

            restoreExpansion(expandedClientIds);
        }
    }

    public void removeNode(final Filter filter) {
        if(getModel() instanceof ProjectTreeModel) {
            final List<Long> expandedClientIds = getExpandedClientIds();

            final ProjectTreeModel model = (ProjectTreeModel)getModel();
            // Here the project filter is changed, but expansion is preserved by the same
            // capture-and-restore steps as in addNode.
            model.setProjectFilter(filter);

            restoreExpansion(expandedClientIds);
        }
    }

    public void setAllExpanded(final boolean expand) {
        final TreeNode root = (TreeNode)getModel().getRoot();
        final TreePath rootPath = new TreePath(root);
        // The hidden root is not expanded itself; each of its client children is expanded or
        // collapsed together with its subtree.
        for(final Enumeration<?> i = root.children(); i.hasMoreElements();) {
            final TreeNode treeNode = (TreeNode)i.nextElement();
            setSubtreeExpanded(rootPath.pathByAddingChild(treeNode), expand);
        }
    }

    public void restoreExpansion(final List<Long> expandedClientIds) {
        final TreeNode root = (TreeNode)getModel().getRoot();
        final TreePath rootPath = new TreePath(root);
        for(final Enumeration<?> i = root.children(); i.hasMoreElements();) {
            final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)i.nextElement();
            final Client userObject = (Client)treeNode.getUserObject();
            // Clients whose id is absent from the list are collapsed: with ids [3], client 3 is
            // expanded and client 5 collapsed. Matching uses Long.equals through contains.
            setSubtreeExpanded(rootPath.pathByAddingChild(treeNode), expandedClientIds.contains(userObject.getId()));
        }
    }

    public List<Long> getExpandedClientIds() {
        final List<Long> expandedPathIds = new ArrayList<Long>();
        final TreeNode root = (TreeNode)getModel().getRoot();
        final TreePath rootPath = new TreePath(root);
        for(final Enumeration<?> i = root.children(); i.hasMoreElements();) {
            final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)i.nextElement();
            // Only the top-level client rows are checked; expanded state below a client is not
            // recorded.
            if(isExpanded(rootPath.pathByAddingChild(treeNode))) {
                final Client client = (Client)treeNode.getUserObject();
                expandedPathIds.add(client.getId());
            }
        }
        return expandedPathIds;
    }

}
