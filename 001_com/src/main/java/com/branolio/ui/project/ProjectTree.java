/*
 * Tree of clients and their projects under a hidden root, with selection driven by a
 * CheckTreeSelectionHandler. setBusiness stores the business and builds the model. rebuildModel
 * can then be called again with client and project filters; it replaces the model, clears the
 * selection and expands everything. getSelectedProjects reads the handler's selected paths, and
 * the inner renderer picks the text colour and icon from client activity and project status.
 */
package com.branolio.ui.project;

import com.branolio.common.filter.Filter2;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.tree.CheckTreeSelectionHandler;
import com.branolio.common.swing.IconFactory;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.util.sort.ClientNameComparator;
import com.branolio.util.sort.ProjectNameComparator;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class ProjectTree extends JTree {

   /**
    * Icons are loaded once per class; the inactive person and folder variants reuse the same
    * images at 40% opacity.
    */
   static final Icon personIcon = IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-person-20dp.svg", 20);
   static final Icon inactivePersonIcon = IconFactory.getInstance().loadIconWithOpacity("com/branolio/ui/images/branolio-icons-person-20dp.svg", 20, 0.4f);
   static final Icon folderIcon = IconFactory.getInstance().loadIconColors(
		   "com/branolio/ui/images/branolio-icons-folder-20dp.svg", 20, Color.decode("#dab979"), Color.LIGHT_GRAY);
   static final Icon inactiveFolderIcon = IconFactory.getInstance().loadIconWithOpacity("com/branolio/ui/images/branolio-icons-folder-20dp.svg", 20, 0.4f);
   static final Icon suspendedFolderIcon = IconFactory.getInstance().loadIconColors(
		   "com/branolio/ui/images/branolio-icons-folder-pause-20dp.svg", 20, Color.decode("#dab979"), Color.LIGHT_GRAY);
   static final Icon cancelledFolderIcon = IconFactory.getInstance().loadIconWithOpacity("com/branolio/ui/images/branolio-icons-folder-cancel-20dp.svg", 20, 0.4f);
   
   /**
    * Holds the selection state; selected projects are read from its paths rather than from the
    * JTree selection.
    */
   private CheckTreeSelectionHandler selectionHelper;
   private Business business;
   
   public ProjectTree() {
      super();
      setRootVisible(false);
      setShowsRootHandles(true);
      putClientProperty("JTree.lineStyle", "None");
      setVisibleRowCount(20);
      setCellRenderer(new ProjectTreeCellRenderer());
      selectionHelper = new CheckTreeSelectionHandler(this);
   }
   
   public CheckTreeSelectionHandler getSelectionHelper() {
      return selectionHelper;
   }
   
   /**
    * Disables selection states for disabled tree.
    */
   @Override
   protected void processMouseEvent(MouseEvent mouseevent) {
      // A disabled tree drops every mouse event, so clicks reach neither the tree nor its mouse
      // listeners.
      if (isEnabled()) super.processMouseEvent(mouseevent);
   }
   
   public List<Project> getSelectedProjects() {
      // Only nodes holding a Project are returned; selected client nodes are skipped.
      List<Project> selectedProjects = new ArrayList<Project>();
      for (TreePath path : selectionHelper.getAllSelectedPaths()) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) 
            path.getLastPathComponent();
         Object o = node.getUserObject();
         if (o instanceof Project) {
            Project project = (Project) o;
            selectedProjects.add(project);
         }
      }
      return selectedProjects;
   }
   
   public void setBusiness(Business business) {
      this.business = business;
      rebuildModel(Filter2.ANY, Filter2.ANY);      
   }
   
   /**
    * Requires setBusiness to have been called, since it reads the stored business. Clients and
    * projects are sorted by name, then filtered. A client whose projects all fail the filter, or
    * who has none, is left out. Example: with Filter2.ANY for both, a client with no projects
    * still gets no node.
    */
   public void rebuildModel(Filter2 clientFilter, Filter2 projectFilter) {
      DefaultMutableTreeNode top = new DefaultMutableTreeNode(I18nSupport.getString("projects"));
      List<Client> clients = business.getClientsAsList();
      Collections.sort(clients, new ClientNameComparator());
      for (Client client: clients) {
         if (!clientFilter.matches(client)) continue;
         DefaultMutableTreeNode clientNode = new DefaultMutableTreeNode(client);
         
         List<Project> projects = client.getProjectsAsList();
         Collections.sort(projects, new ProjectNameComparator());
         for (Project project: projects) {
            if (!projectFilter.matches(project)) continue;
            DefaultMutableTreeNode projectNode = new DefaultMutableTreeNode(project);
            clientNode.add(projectNode);
         }
         if (clientNode.getChildCount() != 0) top.add(clientNode);
      }
      
      // A new model makes the old selection paths stale, so the handler's selection is cleared to
      // match; then the whole tree is expanded from the root.
      setModel(new DefaultTreeModel(top));
      selectionHelper.getSelectionModel().clearSelection();
      setPathExpanded(new TreePath(getModel().getRoot()), true);  
   }
     
   /**
    * Applies to each client subtree; the hidden root itself is not collapsed.
    */
   public void setAllExpanded(boolean expanded) {
      TreeNode root = (TreeNode) getModel().getRoot();
      TreePath rootPath = new TreePath(root);
      for (Enumeration<?> e = root.children(); e.hasMoreElements();) {
         setPathExpanded(rootPath.pathByAddingChild((TreeNode) e.nextElement()), expanded);
      }
   }
   
   /**
    * Depth-first: children are handled before their parent, so a collapse closes every nested
    * level, not only the top one.
    */
   private void setPathExpanded(TreePath path, boolean expanded) {
      TreeNode o = (TreeNode) path.getLastPathComponent();      
      if(o.getChildCount() >=0) {
         for (Enumeration<?> e = o.children(); e.hasMoreElements();) {
            TreeNode n = (TreeNode) e.nextElement();
            setPathExpanded(path.pathByAddingChild(n), expanded);
         }
      }
      if (expanded) {
         expandPath(path);
      } else {
         collapsePath(path);
      }
   }
      
   class ProjectTreeCellRenderer extends DefaultTreeCellRenderer  {

      public ProjectTreeCellRenderer() {
         super();
         // Unselected cells use the tree's background as read when the renderer is created.
         setBackgroundNonSelectionColor(ProjectTree.this.getBackground());
      }
      
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object obj, 
            boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
         super.getTreeCellRendererComponent(tree, obj, sel, expanded, leaf, row, hasFocus);
         if (obj instanceof DefaultMutableTreeNode) {
            Object userObject = ((DefaultMutableTreeNode) obj).getUserObject();
            if (userObject != null) {
               // The renderer is reused for every row, so the foreground is reset before the
               // per-type colours are applied.
               setForeground(tree.getForeground());
               if (userObject instanceof Client) {
                  Client client = (Client) userObject;
                  setText(client.getName());
                  if (client.isActive()) {
                     setIcon(personIcon);
                  } else {
                     setForeground(UIManager.getColor("textInactiveText"));
                     setIcon(inactivePersonIcon);
                  }
               } else if (userObject instanceof Project) {
                  Project project = (Project) userObject;
                  // Status checks run in this order, so a project that reports more than one
                  // status takes the first match; suspended projects keep the normal text colour.
                  if (project.isFinished()) {
                     setForeground(UIManager.getColor("textInactiveText"));
                     setIcon(inactiveFolderIcon);
                  } else if (project.isSuspended()) {
                	  setIcon(suspendedFolderIcon);
                  } else if (project.isCancelled()) {
                	  setForeground(UIManager.getColor("textInactiveText"));
                	  setIcon(cancelledFolderIcon);
                  } else {
                     setIcon(folderIcon);
                  }
                  setText(project.getName());
               }
            }
            // Selected rows always use the selection text colour, overriding the inactive grey.
            if (sel) setForeground(getTextSelectionColor());
         }
         return this;
      }

   }
   
}
